<%@ taglib prefix="s" uri="/struts-tags" %>
<s:form action="Install_accept" method="post" enctype="multipart/form-data">
  <s:file name="fileToInstall" label="Plug-in (.dar) or application (.vmoapp)"/>
  <s:submit value="Install"/>
</s:form>
