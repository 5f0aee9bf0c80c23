<%@ taglib prefix="s" uri="/struts-tags" %>
<s:iterator value="validationErrors"><p class="error"><s:property value="message"/></p></s:iterator>
<s:form action="LdapBrowser_execute" method="post" theme="simple">
  <s:iterator value="{'primaryLdapHost', 'secondaryLdapHost', 'ldapPort', 'sslBox', 'gcBox', 'ldapRoot', 'ldapUsername', 'encPassword',
      'ldapUserLookupBase', 'ldapGroupLookupBase', 'VSOAdmin', 'ldapSoftware', 'ldapTimeout', 'derefBox', 'filterBox'}" var="f">
    <s:hidden name="%{#f}"/>
  </s:iterator>
  <s:hidden name="paramNameToSet"/><s:hidden name="objectType"/><input type="hidden" name="sub" value="false">
  <p>Entries under <s:property value="query"/> <button name="query" value="<s:property value="ldapRoot"/>">Go to the root</button></p>
  <table>
    <s:if test="query != null"><s:iterator value="ldapElementList"><tr>
      <td><s:property value="name"/></td><td><s:property value="dn"/></td>
      <td><s:if test="type == 12"><button name="query" value="<s:property value="dn"/>">Open</button></s:if></td>
      <td><s:if test="type == objectType"><button name="chosenValue" value="<s:property value="dn"/>"
        onclick="this.form.sub.value='true'">Choose</button></s:if></td>
    </tr></s:iterator></s:if>
  </table>
</s:form>
