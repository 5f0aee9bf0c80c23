<%@ taglib prefix="s" uri="/struts-tags" %>
<p id="footer">Server status: <span id="status" class="status<s:property value="serverStatusCode"/>"><s:property value="serverStatus"/></span>
  <a href="<s:url value="/config_general/General_footer.action"/>">Refresh</a></p>
