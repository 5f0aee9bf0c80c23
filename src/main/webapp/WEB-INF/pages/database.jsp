<%@ taglib prefix="s" uri="/struts-tags" %>
<s:if test="dbTypes != null">
<s:form action="DatabaseChange_execute" method="post">
  <s:select name="currentDB" list="dbTypes" label="Database type"/>
  <s:submit value="Change"/>
</s:form>
</s:if>
<p><s:property value="dbMessage"/></p>
<s:if test="model != null"><s:push value="model">
<s:form action="DatabaseSave_execute" method="post">
  <s:if test="!embedded">
  <s:textfield name="host" label="Host"/>
  <s:textfield name="port" label="Port"/>
  <s:textfield name="database" label="Database"/>
  <s:textfield name="username" label="User name"/>
  <s:password name="password" label="Password" showPassword="true"/>
  </s:if>
  <s:submit value="Save"/>
</s:form>
<s:if test="!embedded">
<s:form action="DatabaseInstall_execute" method="post">
  <s:hidden name="currentDB" value="%{databaseName}"/><s:submit value="Install the database tables"/>
</s:form>
<s:form action="DatabaseUpdate_execute" method="post">
  <s:hidden name="currentDB" value="%{databaseName}"/><s:submit value="Update the database tables"/>
</s:form>
</s:if>
</s:push></s:if>
<ul><s:iterator value="validationErrors"><li class="error"><s:property value="message"/></li></s:iterator></ul>
