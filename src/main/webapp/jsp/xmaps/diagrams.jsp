<%@ page contentType="text/html;charset=UTF-8" import="java.sql.*,com.hp.ov.activator.db.DBUtils" %>
<%-- The diagrams of the database, each opened in frames.jsp. --%>
<html><head><title>Diagrams</title></head><body>
<h3>Diagrams</h3>
<ul>
<% Connection c = DBUtils.getSystemDBConnection(false);
   try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT NAME, SOLUTION FROM XMAPS_DIAGRAM ORDER BY SOLUTION, NAME")) {
     while (rs.next()) {
       String name = rs.getString(1), solution = rs.getString(2) == null ? "" : rs.getString(2);
       String query = "name=" + java.net.URLEncoder.encode(name, "UTF-8") + "&solution=" + java.net.URLEncoder.encode(solution, "UTF-8"); %>
  <li><a href="frames.jsp?<%= query %>"><%= name.replace("<", "&lt;") %></a> <%= solution.replace("<", "&lt;") %>
    (<a href="diagram.jsp?<%= query %>&sort=ring">ring</a>, <a href="diagram.jsp?<%= query %>&sort=sugiyama">layered</a>)</li>
<%   }
   } finally { DBUtils.releaseSystemDBConnection(c); } %>
</ul></body></html>
