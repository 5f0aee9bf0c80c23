<%@ taglib prefix="s" uri="/struts-tags" %>
<table>
  <tr><th align="left">Install path</th><td><s:property value="installPath"/></td></tr>
  <tr><th align="left">Version</th><td><s:property value="versionNumber"/></td></tr>
  <tr><th align="left">Server name</th><td><s:property value="serverName"/></td></tr>
</table>
<jsp:include page="/WEB-INF/pages/footer.jsp"/>
