<%@ page contentType="text/html; charset=UTF-8" %>
<%-- notFound: a search among the loaded children matched none. --%>
<html><head><title>Not found</title></head><body>
<p>Not found.</p>
<p><a href="/activator/jsp/inventory/tree.jsp?instance=<%= java.net.URLEncoder.encode(String.valueOf(request.getParameter("instance")), "UTF-8") %>">Back to the tree</a></p>
</body></html>
