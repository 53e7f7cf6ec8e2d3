<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://displaytag.sf.net" prefix="display" %>
<%-- success of AdvancedSearchCommitAction: the found beans (session <tabname>) with the searched
     columns (session <tabname>colnames). --%>
<%
    String tab = request.getParameter("tabname");
    String[] cols = (String[]) session.getAttribute(tab + "colnames");
    pageContext.setAttribute("rows", session.getAttribute(tab));
%>
<html><head><title>Search results</title></head><body>
<display:table name="pageScope.rows" id="results" decorator="com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.taglib.displaytag.decorator.InventoryGUITableDecorator">
<% for (int i = 0; cols != null && i < cols.length; i++) { %><display:column property="<%= cols[i] %>" title="<%= cols[i] %>"/><% } %>
</display:table>
</body></html>
