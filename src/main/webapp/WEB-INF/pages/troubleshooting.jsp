<%@ taglib prefix="s" uri="/struts-tags" %>
<ul><s:iterator value="validationErrors"><li class="error"><s:property value="message"/></li></s:iterator></ul>
<s:iterator value="#{'cancel': 'Cancel the pending workflow runs', 'remove': 'Remove all workflow runs',
    'suspend': 'Suspend the scheduled tasks', 'clean': 'Delete the server temporary files',
    'reinstall': 'Reinstall the plug-ins at the next server start'}">
<s:form action="TroubleShooting_execute" method="post">
  <s:hidden name="mode" value="%{key}"/><s:submit value="%{value}"/>
</s:form>
</s:iterator>
