<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%-- The page is the one the action chose, or else the one its result names; an exception is always shown. --%>
<%
    String tpl = (String) ((com.opensymphony.xwork2.util.ValueStack) request.getAttribute("struts.valueStack")).findValue("templatePath");
    if (tpl == null || "exception.jsp".equals(request.getParameter("page")))
    {
        tpl = "/WEB-INF/pages/" + request.getParameter("page");
    }
    request.setAttribute("pageName", tpl.substring(tpl.lastIndexOf('/') + 1, tpl.length() - 4));
%>
<s:set var="section" value="sectionName"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Configuration - <s:text name="%{'title.' + #attr.pageName}"/></title>
<style>
body { font-family: sans-serif; margin: 0; }
#menu { float: left; width: 13em; padding: 1em; background: #eee; min-height: 40em; }
#menu a, #tabs a { display: block; padding: .2em 0; }
#tabs a { display: inline; margin-right: 1em; }
#content { margin-left: 16em; padding: 1em; }
.selected { font-weight: bold; }
.error { color: #b00; } .warning { color: #a60; } .notice, .info { color: #060; }
</style>
</head>
<body>
<div id="menu">
  <s:iterator value="{'general:General_execute', 'network:Network_input', 'authentication:AuthenticationFacade_execute',
      'database:Database_execute', 'certificate:KeyStore_execute', 'log:Log_execute', 'plugins:Plugin_execute',
      'server:Server_execute', 'troubleshooting:TroubleShooting_execute', 'availability:Availability_input'}" var="m">
    <s:set var="tab" value="#m.substring(0, #m.indexOf(':'))"/>
    <a href="<s:url value="%{'/config_' + #tab + '/' + #m.substring(#m.indexOf(':') + 1) + '.action'}"/>"
       class="<s:property value="#tab == #section ? 'selected' : ''"/>"><s:text name="%{'menu.' + #tab}"/></a>
  </s:iterator>
</div>
<div id="content">
<s:if test="hasTabs"><div id="tabs"><jsp:include page="/WEB-INF/pages/tabs.jsp"/></div></s:if>
<h2><s:if test="titleKey != null"><s:text name="%{titleKey}"/></s:if><s:else><s:text name="%{'title.' + #attr.pageName}"/></s:else></h2>
<div id="messages">
  <s:iterator value="messages"><p class="<s:property value="levelName"/>"><s:property value="text"/></p></s:iterator>
  <s:iterator value="actionErrors"><p class="error"><s:property/></p></s:iterator>
  <s:iterator value="actionMessages"><p class="notice"><s:property/></p></s:iterator>
  <s:iterator value="fieldErrors"><s:iterator value="value"><p class="error"><s:property/></p></s:iterator></s:iterator>
</div>
<jsp:include page="<%= tpl %>"/>
</div>
</body>
</html>
