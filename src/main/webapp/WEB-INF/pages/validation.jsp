<%@ taglib prefix="s" uri="/struts-tags" %>
<s:iterator value="validationErrors"><p class="<s:property value="error ? 'error' : 'warning'"/>"><s:property value="message"/></p></s:iterator>
