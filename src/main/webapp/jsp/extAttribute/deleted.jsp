<%@ include file="common.jspf" %>
<%-- success of DeleteCommitExtAttributeClassAction. --%>
<html><head><title>Extended attribute deleted</title></head><body>
<h1>Extended attribute <%= esc(request.getParameter("_pk_")) %> deleted</h1>
<p><a href="/activator/extAttribute/SearchCommitExtAttributeClassAction.do?<%= keys %>">Extended attributes</a></p>
</body></html>
