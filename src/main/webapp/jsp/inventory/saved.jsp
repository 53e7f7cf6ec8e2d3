<%@ page contentType="text/html; charset=UTF-8" %>
<%-- success of SaveFilterAction and SaveAdvancedSearchCommitAction. --%>
<html><head><title>Saved</title></head><body><p>Saved.</p>
<p><a href="/activator/jsp/inventory/menu.jsp">Inventory</a></p></body></html>
