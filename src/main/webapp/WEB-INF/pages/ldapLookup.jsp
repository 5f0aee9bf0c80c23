<%@ taglib prefix="s" uri="/struts-tags" %>
<s:iterator value="validationErrors"><p class="error"><s:property value="message"/></p></s:iterator>
<s:form action="LdapLookup_execute" method="post">
  <s:textfield name="ldapUserLookupBase" label="User lookup base"/>
  <s:textfield name="ldapGroupLookupBase" label="Group lookup base"/>
  <s:textfield name="VSOAdmin" label="Administrator group"/>
  <s:submit value="Save"/>
</s:form>
