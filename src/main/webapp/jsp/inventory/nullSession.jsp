<%@ page contentType="text/html; charset=UTF-8" %>
<%-- nullSession: the session has no user. --%>
<html><head><title>Session expired</title></head><body>
<p>Your session has expired. <a href="/activator/jsp/login.jsp">Log in</a></p>
</body></html>
