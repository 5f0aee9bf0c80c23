<%@ taglib prefix="s" uri="/struts-tags" %>
<s:iterator value="validationErrors"><p class="error"><s:property value="message"/></p></s:iterator>
<s:if test="ssoMode == 'new'">
<s:form action="SSOAuthentication_registerSSO" method="post">
  <s:textfield name="tokenServiceUrl" label="Token service URL"/>
  <s:textfield name="adminUrl" label="Admin service URL"/>
  <s:textfield name="ssoUsername" label="Admin user name"/>
  <s:password name="ssoPassword" label="Admin password"/>
  <s:submit value="Register"/>
</s:form>
</s:if>
<s:else>
<table>
  <tr><th align="left">Token service URL</th><td><s:property value="tokenServiceUrl"/></td></tr>
  <tr><th align="left">Admin service URL</th><td><s:property value="adminUrl"/></td></tr>
  <tr><th align="left">Admin user name</th><td><s:property value="ssoUsername"/></td></tr>
  <tr><th align="left">Administrator group</th><td><s:property value="adminGroup"/></td></tr>
</table>
<s:if test="ssoMode == 'registered'">
<s:form action="SSOAuthentication_filterSSOGroups" method="post">
  <s:textfield name="groupFilter" label="Group filter"/>
  <s:submit value="Filter"/>
</s:form>
<s:form action="SSOAuthentication_approveSSO" method="post">
  <s:select name="adminGroup" list="groupList" label="Administrator group"/>
  <s:if test="advancedSSOMode"><s:textfield name="ssoClockTolerance" label="Clock tolerance (seconds)"/></s:if>
  <s:submit value="Approve"/>
</s:form>
</s:if>
<s:else>
<s:form action="SSOAuthentication_execute" method="post">
  <s:if test="advancedSSOMode"><s:textfield name="ssoClockTolerance" label="Clock tolerance (seconds)"/></s:if>
  <s:submit value="Save"/>
</s:form>
</s:else>
<s:form action="SSOAuthentication_unregisterSSO" method="post">
  <s:password name="ssoPassword" label="Admin password"/>
  <s:submit value="Unregister"/>
</s:form>
<s:if test="unregisterSSOFailed">
<s:form action="SSOAuthentication_deleteSSOConfiguration" method="post"><s:submit value="Delete the local SSO configuration"/></s:form>
</s:if>
</s:else>
<s:if test="advancedSSOMode">
<s:form action="SSOAuthentication_submitShowBasic" method="post"><s:submit value="Basic"/></s:form>
</s:if>
<s:else>
<s:form action="SSOAuthentication_submitShowAdvanced" method="post"><s:submit value="Advanced"/></s:form>
</s:else>
<s:form action="SSOAuthentication_input" method="post"><s:submit value="Validate"/></s:form>
<s:form action="SSOAuthentication_inputNoValidation" method="post"><s:submit value="Reload"/></s:form>
