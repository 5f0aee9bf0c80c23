<%@ taglib prefix="s" uri="/struts-tags" %>
<s:form action="NetworkImportFileCertificate_execute" method="post" enctype="multipart/form-data">
  <s:file name="certificateFile" label="Certificate file (PEM or DER)"/>
  <s:submit value="Import"/>
</s:form>
<s:form action="NetworkImportRemoteCertificate_execute" method="post">
  <s:textfield name="remoteServerUrl" label="HTTPS server (https://host:port or host:port)"/>
  <s:submit value="Get its certificate"/>
</s:form>
<s:if test="newRemoteUrl != null && pendingCertificate != null">
  <h3>Certificate of <s:property value="newRemoteUrl"/></h3>
  <table>
    <tr><th align="left">Subject</th><td><s:property value="pendingCertificate.subject"/></td></tr>
    <tr><th align="left">Issuer</th><td><s:property value="pendingCertificate.issuer"/></td></tr>
    <tr><th align="left">SHA-256 fingerprint</th><td><s:property value="pendingCertificate.fingerprint"/></td></tr>
  </table>
  <s:form action="NetworkApproveRemoteCertificate_execute" method="post" theme="simple"><s:submit value="Trust it"/></s:form>
  <s:form action="NetworkRejectRemoteCertificate_execute" method="post" theme="simple"><s:submit value="Reject it"/></s:form>
</s:if>
<h3>Trusted certificates</h3>
<table>
  <tr><th>Alias</th><th>Subject</th><th>Issuer</th><th>SHA-256 fingerprint</th><th></th></tr>
  <s:iterator value="trustedCertificates">
    <tr><td><s:property value="alias"/></td><td><s:property value="subject"/></td><td><s:property value="issuer"/></td>
      <td><s:property value="fingerprint"/></td>
      <td><s:form action="NetworkCertificateRemove_execute" method="post" theme="simple"><s:hidden name="certificate" value="%{alias}"/><s:submit value="Remove"/></s:form></td></tr>
  </s:iterator>
</table>
<jsp:include page="/WEB-INF/pages/validation.jsp"/>
