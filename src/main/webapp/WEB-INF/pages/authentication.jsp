<%@ taglib prefix="s" uri="/struts-tags" %>
<s:iterator value="validationErrors"><p class="error"><s:property value="message"/></p></s:iterator>
<s:form action="Authentication_execute" method="post">
  <s:textfield name="primaryLdapHost" label="Primary host"/>
  <s:textfield name="secondaryLdapHost" label="Secondary host"/>
  <s:textfield name="ldapPort" label="Port"/>
  <s:checkbox name="sslBox" label="Use SSL" onclick="this.form.action='Authentication_sslBoxChanged.action';this.form.submit()"/>
  <s:checkbox name="gcBox" label="Global catalog" onclick="this.form.action='Authentication_gcBoxChanged.action';this.form.submit()"/>
  <tr><td>URL:</td><td><s:property value="ldapUrl"/></td></tr>
  <s:textfield name="ldapRoot" label="Root"/>
  <s:textfield name="ldapUsername" label="User name"/>
  <s:password name="ldapPassword" label="Password" onchange="this.form.encPassword.value=''"/>
  <s:hidden name="encPassword"/>
  <s:textfield name="ldapUserLookupBase" label="User lookup base"/>
  <tr><td></td><td><button type="submit" formaction="LdapBrowser_execute.action?paramNameToSet=ldapUserLookupBase&amp;objectType=<s:property value="domainOrOuType"/>">Browse</button></td></tr>
  <s:textfield name="ldapGroupLookupBase" label="Group lookup base"/>
  <tr><td></td><td><button type="submit" formaction="LdapBrowser_execute.action?paramNameToSet=ldapGroupLookupBase&amp;objectType=<s:property value="domainOrOuType"/>">Browse</button></td></tr>
  <s:textfield name="VSOAdmin" label="Administrator group"/>
  <tr><td></td><td><button type="submit" formaction="LdapBrowser_execute.action?paramNameToSet=vSOAdmin&amp;objectType=<s:property value="groupType"/>">Browse</button></td></tr>
  <s:select name="ldapSoftware" label="LDAP software" list="#{'OpenLDAP':'OpenLDAP', 'ActiveDirectory':'Active Directory'}"/>
  <s:textfield name="ldapTimeout" label="Timeout (s)"/>
  <s:checkbox name="derefBox" label="Dereference aliases"/>
  <s:checkbox name="filterBox" label="Browse only domains, OUs and the wanted type"/>
  <s:submit value="Save"/>
</s:form>
<a href="LdapLookup_input.action">Lookup settings</a>
