<%@ include file="common.jspf" %>
<%-- success of CreationCommitExtAttributeClassAction. --%>
<html><head><title>Extended attribute created</title></head><body>
<h1>Extended attribute <span id="name"><%= esc(request.getAttribute("name")) %></span> created</h1>
<p><a href="/activator/extAttribute/SearchCommitExtAttributeClassAction.do?<%= keys %>">Extended attributes</a></p>
</body></html>
