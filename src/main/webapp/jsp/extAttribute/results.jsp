<%@ include file="common.jspf" %>
<%@ page import="com.hp.ov.activator.extAttribute.ExtAttributeClass" %>
<%-- success of SearchCommitExtAttributeClassAction: the list in session tab_name. --%>
<html><head><title>Extended attributes</title></head><body>
<h1>Extended attributes of <%= esc(bean) %></h1>
<table id="attributes" border="1"><tr><th>Name</th><th>Description</th><th></th></tr>
<% for (Object o : (java.util.List) session.getAttribute("tab_name")) { ExtAttributeClass a = (ExtAttributeClass) o; %>
<tr><td><%= esc(a.getName()) %></td><td><%= esc(a.getDescription()) %></td><td>
<form method="post" action="/activator/extAttribute/DeleteCommitExtAttributeClassAction.do?<%= keys %>">
<input type="hidden" name="_pk_" value="<%= esc(a.getName()) %>"><input type="submit" value="Delete"></form></td></tr>
<% } %>
</table>
<p><a href="/activator/extAttribute/CreationFormExtAttributeClassAction.do?<%= keys %>">New extended attribute</a></p>
</body></html>
