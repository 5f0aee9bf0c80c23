<%@ taglib prefix="s" uri="/struts-tags" %>
<s:form action="Miscellaneous_execute" method="post">
  <s:textfield name="serverName" label="Server name"/>
  <s:checkbox name="safeMode" label="Start the server in safe mode"/>
  <s:submit value="Save"/>
</s:form>
