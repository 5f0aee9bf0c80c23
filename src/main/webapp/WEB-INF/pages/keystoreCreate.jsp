<%@ taglib prefix="s" uri="/struts-tags" %>
<s:form action="KeyStoreCreate_execute" method="post">
  <s:textfield name="commonName" label="Common name (CN)"/>
  <s:textfield name="organization" label="Organization (O)"/>
  <s:textfield name="organizationalUnit" label="Organizational unit (OU)"/>
  <s:select name="selectedCountry" label="Country (C)" list="countries" listKey="code" listValue="name"
      headerKey="" headerValue=""/>
  <s:submit value="Create"/>
</s:form>
<p><a href="KeyStore_execute.action">Back to the server certificate</a></p>
