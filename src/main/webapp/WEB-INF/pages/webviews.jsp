<%@ taglib prefix="s" uri="/struts-tags" %>
<s:if test="serverRunning"><p><a href="<s:property value="webviewsUrl"/>"><s:property value="webviewsUrl"/></a></p></s:if>
<s:else><p>The server is not running.</p></s:else>
