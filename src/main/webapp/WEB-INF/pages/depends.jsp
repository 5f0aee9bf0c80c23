<%@ taglib prefix="s" uri="/struts-tags" %>
<p>This page needs these settings to be valid first:</p>
<ul>
<s:iterator value="dependencyErrors">
  <li><s:text name="%{'menu.' + name}"/>
    <ul><s:iterator value="validationErrors"><li class="error"><s:property value="message"/></li></s:iterator></ul></li>
</s:iterator>
</ul>
