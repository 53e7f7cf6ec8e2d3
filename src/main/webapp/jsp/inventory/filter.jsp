<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,java.net.URLEncoder,com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance,com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Field" %>
<%-- success of GetFilterAction: the filter dialog. Apply posts to RefreshTreeAction, save to SaveFilterAction. --%>
<%! static String esc(Object o) { return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); } %>
<%
    String inst = request.getParameter("instance");
    Field[] fields = (Field[]) request.getAttribute("filterFields");
    Map values = (Map) request.getAttribute("fieldsValues");
    Map userFilters = (Map) request.getAttribute("userFilters");
%>
<html><head><title>Filter</title></head><body>
<h1>Filter</h1>
<form id="stored" action="/activator/inventory/default/GetFilterAction.do">
<input type="hidden" name="instance" value="<%= esc(inst) %>">
<select name="filterName"><option value=""></option>
<% if (userFilters != null) for (Object n : new TreeSet(userFilters.keySet())) { %><option<%= n.equals(request.getAttribute("filterName")) ? " selected" : "" %>><%= esc(n) %></option><% } %>
</select><input type="submit" value="Open"></form>
<form id="filter" method="post" action="/activator/inventory/default/RefreshTreeAction.do">
<input type="hidden" name="instance" value="<%= esc(inst) %>">
<input type="hidden" name="view" value="<%= esc(URLEncoder.encode(((TreeInstance) session.getAttribute("view" + inst)).getTd().name, "UTF-8")) %>">
<input type="hidden" name="isFiltered" value="true">
<input type="hidden" name="refresh" value="true">
<p>Name <input name="filterName" value="<%= esc(request.getAttribute("filterName")) %>">
Description <input name="filterDescription" value="<%= esc(request.getAttribute("filterDescription")) %>">
Criteria <input name="selectedGroup" value=""></p>
<% for (int i = 0; fields != null && i < fields.length; i++) {
       Object v = values == null ? null : values.get(fields[i].getVariable()); %>
<p><input type="hidden" name="fieldName<%= i %>" value="<%= esc(fields[i].getVariable()) %>"><%= esc(fields[i].getVariable()) %>
<% if (fields[i].getListOfValues() != null) { %><select name="fieldValue<%= i %>">
<% for (Object k : new TreeSet(fields[i].getListOfValues().keySet())) { Object val = fields[i].getListOfValues().get(k); %><option value="<%= esc(val) %>"<%= String.valueOf(val).equals(v) ? " selected" : "" %>><%= esc(k) %></option><% } %>
</select><% } else { %><input name="fieldValue<%= i %>" value="<%= esc(v) %>"><% } %></p>
<% } %>
<input type="submit" value="Apply">
<input type="submit" value="Save" formaction="/activator/inventory/default/SaveFilterAction.do">
</form>
</body></html>
