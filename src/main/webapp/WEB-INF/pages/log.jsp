<%@ taglib prefix="s" uri="/struts-tags" %>
<s:iterator value="validationErrors"><p class="error"><s:property value="message"/></p></s:iterator>
<s:form action="LogSave_execute" method="post">
  <s:select name="level" list="levels" label="Server log level"/>
  <s:submit value="Save"/>
</s:form>
<p><s:property value="logFileSize"/> lines.
  <a href="Log_previous.action?startPos=<s:property value="startPos"/>">Previous</a>
  <a href="Log_next.action?pos=<s:property value="pos"/>">Next</a>
  <a href="Log_execute.action">Last lines</a>
  <a href="LogReport_execute.action">Download the log report</a></p>
<pre><s:property value="theLog"/></pre>
