<%@ taglib prefix="s" uri="/struts-tags" %>
<table>
  <tr><th align="left">IP address</th><td><s:property value="adresseIp"/></td></tr>
  <tr><th align="left">DNS name</th><td><s:property value="DNSName"/></td></tr>
  <tr><th align="left">HTTP port</th><td><s:property value="httpPort"/></td></tr>
  <tr><th align="left">HTTPS port</th><td><s:property value="httpsPort"/></td></tr>
</table>
<jsp:include page="/WEB-INF/pages/validation.jsp"/>
