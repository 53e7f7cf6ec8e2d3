<%@ page contentType="text/html; charset=UTF-8" import="com.hp.ov.activator.mwfm.servlet.LoginServlet" %>
<%-- The login form. It posts to a URL of login_urls, where HPSAFilter logs the user in. --%>
<% String redirect = request.getParameter("redirect"); %>
<html>
<head><title><%= LoginServlet.getMainTitle(request.getParameter("custom_ui_id")) %></title></head>
<body>
<h1><%= LoginServlet.getMainTitle(request.getParameter("custom_ui_id")) %></h1>
<form method="post" action="/activator/login">
  <label>User <input type="text" name="user"/></label>
  <label>Password <input type="password" name="password"/></label>
  <% if (redirect != null) { %>
  <input type="hidden" name="redirect" value="<%= redirect.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") %>"/>
  <% } %>
  <input type="submit" value="Log in"/>
</form>
</body>
</html>
