<%@ taglib prefix="s" uri="/struts-tags" %>
<s:if test="#section == 'general'">
  <a href="General_execute.action">General</a> <a href="Miscellaneous_input.action">Miscellaneous</a>
  <a href="ChangePassword_input.action">Change password</a> <a href="ExportConfig_input.action">Export / import</a>
  <a href="Install_input.action">Install application</a> <a href="Webviews_execute.action">Web views</a>
</s:if>
<s:if test="#section == 'network'">
  <a href="Network_input.action">Network</a> <a href="NetworkImportFileCertificate_input.action">SSL trust</a>
  <a href="NetworkLicense_execute.action">License</a>
</s:if>
<s:if test="#section == 'authentication'">
  <a href="AuthenticationFacade_execute.action" class="<s:property value="selectedTabName == 'authentication' ? 'selected' : ''"/>">Authentication</a>
  <a href="Authentication_input.action">LDAP settings</a> <a href="SSOAuthentication_input.action">SSO</a>
  <a href="LdapTestLogin_input.action" class="<s:property value="selectedTabName == 'authentication_test_login' ? 'selected' : ''"/>">Test login</a>
</s:if>
