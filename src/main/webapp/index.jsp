<% response.sendRedirect(request.getContextPath() + "/config_general/General_execute.action"); %>
