<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Ends the session and returns to the login page. --%>
<%
    session.invalidate();
    response.sendRedirect("/activator/jsp/login.jsp");
%>
