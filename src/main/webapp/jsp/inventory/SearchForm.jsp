<%@ include file="../wflt/common.jspf" %>
<%-- Search for a service instance by its id, from the classic tree's instance view. --%>
<html><head><title>Search for a service instance</title></head><body>
<form method="get" action="QueryInstallation.jsp">
<p>Service id <input name="serviceID"></p>
<input type="submit" value="Search">
</form>
</body></html>
