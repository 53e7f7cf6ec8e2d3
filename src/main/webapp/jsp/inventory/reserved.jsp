<%@ page contentType="text/html; charset=UTF-8" %>
<%-- success of InstanceReserveCommitAction and InstanceReleaseCommitAction. --%>
<html><head><title>Done</title></head><body>
<p>Done. Available: <span id="count"><%= request.getAttribute("__Current_Count") %></span></p>
</body></html>
