<%@ page contentType="text/html; charset=UTF-8" %>
<%-- login_failure: errorType is user, mwfm, ssoUser, noSSOUserFoundInContext, coreMenuException or a message. --%>
<%
    String errorType = request.getParameter("errorType");
    String message;
    if ("user".equals(errorType)) {
        message = "Invalid user name or password.";
    } else if ("mwfm".equals(errorType)) {
        message = "The engine cannot be reached.";
    } else if ("ssoUser".equals(errorType) || "noSSOUserFoundInContext".equals(errorType)) {
        message = "The single sign-on user cannot be logged in.";
    } else if ("coreMenuException".equals(errorType)) {
        message = "The menu configuration has no WorkArea entries.";
    } else {
        message = "Login failed: " + String.valueOf(errorType).replace("&", "&amp;").replace("<", "&lt;");
    }
    String redirect = request.getParameter("redirect");
%>
<html>
<head><title>Login failed</title></head>
<body>
<p class="error" id="errorType"><%= message %></p>
<a href="/activator/jsp/login.jsp<%= redirect == null ? "" : "?redirect=" + java.net.URLEncoder.encode(redirect, "UTF-8") %>">Log in again</a>
</body>
</html>
