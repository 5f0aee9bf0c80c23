<%@ taglib prefix="s" uri="/struts-tags" %>
<%-- The export and import actions show this page too: without details when they have no model. --%>
<s:if test="exportResult != null"><p><s:property value="exportResult"/></p></s:if>
<s:iterator value="validationErrors"><p class="error"><s:property value="message"/></p></s:iterator>
<s:if test="subject != null">
<table>
  <tr><th align="left">Subject</th><td><s:property value="subject"/></td></tr>
  <tr><th align="left">Issuer</th><td><s:property value="issuer"/></td></tr>
  <tr><th align="left">Valid from</th><td><s:date name="validFrom"/></td></tr>
  <tr><th align="left">Valid until</th><td><s:date name="validTo"/></td></tr>
  <tr><th align="left">SHA-256 fingerprint</th><td><s:property value="fingerprint"/></td></tr>
</table>
</s:if>
<p><a href="KeyStoreCreate_input.action">Create a self-signed certificate</a></p>
<s:form action="KeyStoreExport_execute" method="post">
  <s:password name="password" label="Password"/>
  <s:submit value="Export the key store"/>
</s:form>
<p><a href="KeyStoreExportCSR_execute.action">Export a certificate signing request</a></p>
<s:form action="KeyStoreImport_execute" method="post" enctype="multipart/form-data">
  <s:file name="importFile" label="Key store (.vmokeystore)"/>
  <s:password name="importCertPassword" label="Password"/>
  <s:submit value="Import the key store"/>
</s:form>
<s:form action="KeyStoreImportCertificateChain_execute" method="post" enctype="multipart/form-data">
  <s:file name="importFile" label="Signed reply of the CA"/>
  <s:submit value="Import the signed certificate"/>
</s:form>
