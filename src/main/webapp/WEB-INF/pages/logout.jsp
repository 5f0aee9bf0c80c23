<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Configuration</title></head>
<body><p>Your session has ended.</p><p><a href="<%= request.getContextPath() %>/config_general/General_execute.action">Open the configuration again</a></p></body>
</html>
