<%@ include file="common.jspf" %>
<%-- statusUpdate of GenericCheckJobAction: the job runs. --%>
<html><head><title>Job status</title><meta http-equiv="refresh" content="10"></head><body>
<h1>Job <%= esc(request.getAttribute("__wfJobId")) %></h1>
<p>Status <span id="status"><%= esc(request.getAttribute("__wfJobStatus")) %></span>, step <span id="step"><%= esc(request.getAttribute("__wfJobQueue")) %></span></p>
<%@ include file="checkForm.jspf" %>
</body></html>
