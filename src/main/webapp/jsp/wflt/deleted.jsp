<%@ include file="common.jspf" %>
<%-- finish of DeleteMessages: the job's messages that were deleted. --%>
<html><head><title>Messages deleted</title></head><body>
<h1>Deleted messages of job <%= esc(request.getParameter("__wfJobId")) %></h1>
<%@ include file="messages.jspf" %>
</body></html>
