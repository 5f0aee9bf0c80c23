<%@ taglib prefix="s" uri="/struts-tags" %>
<table>
  <tr><th align="left">Component registry URL</th><td><s:property value="registryUrl"/></td></tr>
  <tr><th align="left">Tenant</th><td><s:property value="tenant"/></td></tr>
  <tr><th align="left">Administrator group</th><td><s:property value="adminGroup"/></td></tr>
</table>
