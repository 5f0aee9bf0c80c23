<%@ taglib prefix="s" uri="/struts-tags" %>
<p>No database is set: choose the type of database the server uses.</p>
<s:form action="DatabaseChange_execute" method="post">
  <s:select name="currentDB" list="dbTypes" label="Database type"/>
  <s:submit value="Change"/>
</s:form>
