<%@ include file="common.jspf" %>
<%-- finish of GenericCheckJobAction: the job is done; its messages. --%>
<html><head><title>Job finished</title></head><body>
<h1>Job <%= esc(request.getAttribute("__wfJobId")) %> finished</h1>
<%@ include file="messages.jspf" %>
<form method="post" action="/activator/wflt/DeleteMessages.do">
<%= hidden("__wfJobId", request.getAttribute("__wfJobId")) %>
<input type="submit" value="Delete the messages">
</form>
</body></html>
