<%@ include file="../wflt/common.jspf" %>
<%@ page import="java.sql.*,javax.sql.DataSource" %>
<%-- The parameters of a service instance (serviceID), from the classic tree's instance view. --%>
<html><head><title>Service instance</title></head><body>
<h1>Service instance <%= esc(request.getParameter("serviceID")) %></h1>
<table id="parameters" border="1"><tr><th>Parameter</th><th>Value</th></tr>
<% try (Connection c = ((DataSource) session.getAttribute("dataSource")).getConnection();
        PreparedStatement ps = c.prepareStatement("SELECT PARAM_NAME, PARAM_VALUE FROM SERVICE_INSTANCE_PARAMETERS WHERE SERVICE_ID = ? ORDER BY PARAM_NAME")) {
       ps.setString(1, request.getParameter("serviceID"));
       try (ResultSet rs = ps.executeQuery()) { while (rs.next()) { %>
<tr><td><%= esc(rs.getString(1)) %></td><td><%= esc(rs.getString(2)) %></td></tr>
<% } } } %>
</table>
</body></html>
