<%@ page contentType="text/html; charset=UTF-8" import="java.net.URLEncoder" %>
<%@ taglib uri="http://displaytag.sf.net" prefix="display" %>
<%-- success of AdvancedSearchCommitAction: the found beans (session <tabname>) with the searched
     columns (session <tabname>colnames); a row opens in the tree. --%>
<%
    String tab = request.getParameter("tabname");
    String[] cols = (String[]) session.getAttribute(tab + "colnames");
    pageContext.setAttribute("rows", session.getAttribute(tab));
    String vi = URLEncoder.encode(request.getParameter("vi"), "UTF-8");
%>
<html><head><title>Search results</title>
<script>
// A clicked row (id "results_"+primary key) opens its item in a partial tree of the searched view.
function onClickedRow(id) {
  window.location = "/activator/inventory/default/GetPartialTreeInstanceAction.do?vi=<%= vi %>&instance=p<%= vi %>"
      + "&ndid=<%= URLEncoder.encode(request.getParameter("ndid"), "UTF-8") %>&pk=" + encodeURIComponent(id.substring("results_".length));
}
</script></head><body>
<display:table name="pageScope.rows" id="results" decorator="com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.taglib.displaytag.decorator.InventoryGUITableDecorator">
<% for (int i = 0; cols != null && i < cols.length; i++) { %><display:column property="<%= cols[i] %>" title="<%= cols[i] %>"/><% } %>
</display:table>
</body></html>
