<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.actions.*" %>
<%-- success of AdvancedSearchAction: one condition row per searchable field of the beans from the
     node up (the node's own bean, the one searched, gives the result columns); a stored search
     fills the rows through storedSearchJS (as.addSearchOption) and runs (search()). --%>
<%! static String esc(Object o) { return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); } %>
<%
    Vector<DefinitionSearchBean> beans = (Vector<DefinitionSearchBean>) request.getAttribute("asbeans");
%>
<html><head><title>Advanced Search</title>
<script>
var as = { options: [], addSearchOption: function() { this.options.push(arguments); } };
</script></head><body>
<h1>Advanced Search <%= esc(request.getAttribute("storedSearchName")) %></h1>
<form id="search" method="post" action="/activator/AdvancedSearchCommitAction.do">
<input type="hidden" name="ndid" value="<%= esc(request.getParameter("ndid")) %>">
<input type="hidden" name="vi" value="<%= esc(request.getParameter("vi")) %>">
<input type="hidden" name="tabname" value="search<%= esc(request.getParameter("vi")) %>">
<table>
<% for (DefinitionSearchBean b : beans) for (DefinitionSearchMethod m : b.methods) { %>
<tr><td><%= esc(b.name) %> <%= esc(m.alias) %><% if (b == beans.lastElement()) { %><input type="hidden" name="allfsattributes" value="<%= esc(m.name) %>"><% } %></td>
<td><select name="op_<%= b.position %>_<%= esc(m.name) %>"><option>==</option><option>!=</option><option>%LIKE%</option><option>LIKE%</option><option>IN</option></select></td>
<td><input name="value_<%= b.position %>_<%= esc(m.name) %>">
<% if (m.islistofvalues) { %><a href="/activator/AdvancedSearchGetValuesAction.do?beanclass=<%= esc(b.beanclass) %>&listofvalues=<%= esc(m.listofvalues) %>&dsn=<%= esc(request.getAttribute("asdsn")) %>">values</a><% } %>
<input type="hidden" name="cond" value="<%= b.position %>|<%= esc(b.beanclass) %>|<%= esc(b.name) %>|<%= esc(m.name) %>|<%= esc(m.type) %>"></td></tr>
<% } %>
</table>
<p>Store as <input name="store_search_name"> <input name="store_search_description">
<input type="hidden" name="storeSearch" value="true"></p>
<input type="submit" value="Search">
<input type="submit" value="Save" formaction="/activator/SaveAdvancedSearchCommitAction.do">
</form>
<script>
// Each filled row becomes one condition of the form's parallel fs* arrays.
document.getElementById("search").onsubmit = function() {
  var f = this, conds = f.querySelectorAll("input[name=cond]");
  for (var i = 0; i < conds.length; i++) {
    var c = conds[i].value.split("|"), key = c[0] + "_" + c[3], v = f.elements["value_" + key].value;
    if (v == "") continue;
    var vals = { fsbeanpositions: c[0], fsbeanclasses: c[1], fsbeans: c[2], fsattributes: c[3], fstype: c[4],
                 fsoperators: f.elements["op_" + key].value, fsvalues: v };
    for (var n in vals) { var h = document.createElement("input"); h.type = "hidden"; h.name = n; h.value = vals[n]; f.appendChild(h); }
  }
};
// Fills the rows of the stored conditions (as.addSearchOption: bean, class, attribute, ..., value,
// operator, type, position) and runs the search.
function search() {
  var f = document.getElementById("search");
  for (var i = 0; i < as.options.length; i++) {
    var o = as.options[i], key = o[10] + "_" + o[2];
    f.elements["op_" + key].value = o[8];
    f.elements["value_" + key].value = o[7];
  }
  f.onsubmit();
  f.submit();
}
<%= request.getAttribute("storedSearchJS") == null ? "" : request.getAttribute("storedSearchJS") %>
</script>
</body></html>
