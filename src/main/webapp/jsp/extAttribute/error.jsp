<%@ include file="common.jspf" %>
<%-- failure or error of an extended attribute action. --%>
<html><head><title>Extended attributes: error</title></head><body>
<h1>Extended attributes: error</h1>
<p id="message"><%= esc(text((String) request.getAttribute("ERROR_MESSAGE"))) %></p>
<p id="exception"><%= esc(request.getAttribute("EXCEPTION_MESSAGE")) %></p>
<p><a href="/activator/extAttribute/SearchCommitExtAttributeClassAction.do?<%= keys %>">Extended attributes</a></p>
</body></html>
