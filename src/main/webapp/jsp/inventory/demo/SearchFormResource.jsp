<%@ page contentType="text/html; charset=UTF-8" import="com.hp.ov.activator.inventory.standin.Resource" %>
<%-- success of the demo solution's SearchFormResourceAction: the search form of its bean's resources
     (a field's value may hold % for any text), posted to the action again, and the resources found
     (request results). --%>
<%! static String esc(Object o) { return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); } %>
<% String[] fields = Resource.getFieldNames(), labels = Resource.getFieldOrAliasNames();
   Resource[] results = (Resource[]) request.getAttribute("results"); %>
<html><head><title>Search resources</title></head><body>
<h1>Search resources</h1>
<form id="search">
<% for (int i = 0; i < fields.length; i++) { %><p><%= labels[i] %> <input name="<%= fields[i] %>" value="<%= esc(request.getParameter(fields[i])) %>"></p>
<% } %><input type="submit" value="Search">
</form>
<% if (results != null) { %>
<table id="results" border="1"><tr><% for (String l : labels) { %><th><%= l %></th><% } %></tr>
<% for (Resource r : results) { %><tr><td><%= esc(r.getId()) %></td><td><%= esc(r.getName()) %></td><td><%= esc(r.getType()) %></td><td><%= esc(r.getStatus()) %></td><td><%= esc(r.getParent()) %></td></tr>
<% } %></table>
<p><%= results.length %> found.</p>
<% } %>
</body></html>
