<%@ taglib prefix="s" uri="/struts-tags" %>
<% String modules = ch.dunes.vso.configuration.web.filters.DeploymentController.getInstance().getModulesPrefix(request.getContextPath()); %>
<s:iterator value="validationErrors"><p class="<s:property value="error ? 'error' : 'warning'"/>"><s:property value="message"/></p></s:iterator>
<s:form action="PluginSave_execute" method="post">
  <s:iterator value="plugins" status="p">
    <tr><th colspan="2" align="left"><s:property value="name"/> <s:property value="version"/>
      <s:if test="module != null"><a href="<%= modules %>/<s:property value="module"/>/">Configuration module</a></s:if></th></tr>
    <s:iterator value="settings" status="v"><s:textfield name="plugins[%{#p.index}].settings[%{#v.index}].value" label="%{key}"/></s:iterator>
  </s:iterator>
  <s:submit value="Save"/>
</s:form>
<s:form action="PluginInstall_accept" method="post" enctype="multipart/form-data">
  <s:file name="fileToInstall" label="Plug-in (.dar) or application (.vmoapp)"/>
  <s:submit value="Install"/>
</s:form>
<s:form action="PluginReload_execute" method="post"><s:submit value="Reload the plug-ins"/></s:form>
