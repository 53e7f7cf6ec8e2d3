<%@ include file="common.jspf" %>
<%-- success of ExecuteWFAction: the job started. --%>
<html><head><title>Job started</title></head><body>
<h1>Job <span id="jobId"><%= esc(request.getAttribute("__wfJobId")) %></span> started</h1>
<p>Workflow <%= esc(request.getParameter("__wfname")) %></p>
<%@ include file="checkForm.jspf" %>
</body></html>
