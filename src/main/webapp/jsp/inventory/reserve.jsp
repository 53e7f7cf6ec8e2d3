<%@ page contentType="text/html; charset=UTF-8" %>
<%-- success of InstanceReserveAction: confirm the reservation; the hash guards against a change in between. --%>
<%! static String esc(Object o) { return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); } %>
<html><head><title>Reserve</title></head><body>
<h1>Reserve <%= esc(request.getAttribute("PrimaryKey")) %></h1>
<p>Available: <span id="count"><%= esc(request.getAttribute("__Current_Count")) %></span></p>
<form method="post" action="/activator/inventory/InstanceReserveCommitAction.do">
<% for (String p : new String[] { "vi", "ndid", "datasource" }) { %><input type="hidden" name="<%= p %>" value="<%= esc(request.getParameter(p)) %>"><% } %>
<input type="hidden" name="PrimaryKey" value="<%= esc(request.getAttribute("PrimaryKey")) %>">
<input type="hidden" name="__HASH_CODE" value="<%= esc(request.getAttribute("__HASH_CODE")) %>">
<input type="submit" value="Reserve"></form>
</body></html>
