<%@ page contentType="text/html; charset=UTF-8" %>
<%-- failure: the error that an inventory action reported. --%>
<%! static String esc(Object o) { return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;"); } %>
<html><head><title>Inventory error</title></head><body>
<h1>Inventory error</h1>
<p id="action"><%= esc(request.getAttribute("Inventory_JSP_Error_Action")) %></p>
<p id="message"><%= esc(request.getAttribute("Inventory_JSP_Error_Message")) %></p>
<p id="exception"><%= esc(request.getAttribute("Inventory_JSP_Exception_Message")) %></p>
</body></html>
