<%@ taglib prefix="s" uri="/struts-tags" %>
<p class="error"><s:property value="exception"/></p>
