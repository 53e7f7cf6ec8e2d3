<%@ include file="common.jspf" %>
<%-- failure of a workflow launch action. --%>
<html><head><title>Workflow error</title></head><body>
<h1>Workflow error</h1>
<p id="error"><%= esc(request.getAttribute("__wfError")) %></p>
</body></html>
