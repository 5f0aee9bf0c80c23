<%@ taglib prefix="s" uri="/struts-tags" %>
<h3>Export</h3>
<s:form action="ExportConfig_execute" method="post">
  <s:password name="password" label="Password protecting the file"/>
  <s:submit value="Export"/>
</s:form>
<h3>Import</h3>
<s:form action="ImportConfig_execute" method="post" enctype="multipart/form-data">
  <s:file name="fileToImport" label="Exported file (.vmoconfig)"/>
  <s:password name="password" label="Its password"/>
  <s:checkbox name="importIdentity" label="Import the server certificate too" value="true"/>
  <s:submit value="Import"/>
</s:form>
