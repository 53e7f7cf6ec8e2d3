<%@ include file="../wflt/common.jspf" %>
<%@ page import="java.sql.*,javax.sql.DataSource" %>
<%-- Removes a service instance (serviceID) from the database, from the classic tree's instance view. --%>
<% int removed = 0;
   try (Connection c = ((DataSource) session.getAttribute("dataSource")).getConnection()) {
       for (String table : new String[] {"SERVICE_INSTANCE_PARAMETERS", "SERVICE_INSTANCE_BINPARAMS"}) {
           try (PreparedStatement ps = c.prepareStatement("DELETE FROM " + table + " WHERE SERVICE_ID = ?")) {
               ps.setString(1, request.getParameter("serviceID"));
               removed += ps.executeUpdate();
           }
       }
   } %>
<html><head><title>Service instance removed</title></head><body>
<h1>Service instance <%= esc(request.getParameter("serviceID")) %> <%= removed > 0 ? "removed" : "not found" %></h1>
</body></html>
