<%@ taglib prefix="s" uri="/struts-tags" %>
<p>Server status: <span id="status"><s:property value="serverStatus"/></span></p>
<form action="Server_startServer.action" method="post"><input type="submit" value="Start"/></form>
<form action="Server_stopServer.action" method="post"><input type="submit" value="Stop"/></form>
<form action="Server_restartServer.action" method="post"><input type="submit" value="Restart"/></form>
<form action="Server_installService.action" method="post"><input type="submit" value="Install as a service"/></form>
<form action="Server_uninstallService.action" method="post"><input type="submit" value="Uninstall the service"/></form>
<form action="Server_refreshServer.action" method="post"><input type="submit" value="Refresh"/></form>
<form action="Server_webServerRestart.action" method="post"><input type="submit" value="Restart the web server"/></form>
