<%@ taglib prefix="s" uri="/struts-tags" %>
<s:if test="eulaText != null">
<pre><s:property value="eulaText"/></pre>
<s:form action="Install_execute" method="post">
  <s:hidden name="tempFile"/><s:hidden name="tempFileName"/>
  <s:submit value="Accept"/><s:submit type="button" name="cancel" value="true" label="Cancel"/>
</s:form>
</s:if>
<a href="Install_input.action">Install another file</a>
