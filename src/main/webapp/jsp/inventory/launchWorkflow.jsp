<%@ include file="../wflt/common.jspf" %>
<%-- Launch a workflow from an operation of the catalog tree: wfvar__X fields are case packet
     variables (editable), the others (__wfname, __wfServiceName, __wfServicePk) pass as they are. --%>
<html><head><title>Launch a workflow</title></head><body>
<h1>Launch <%= esc(request.getParameter("__wfname")) %></h1>
<form method="post" action="/activator/wflt/CasePacketComposerAction.do">
<% for (java.util.Enumeration<String> e = request.getParameterNames(); e.hasMoreElements();) {
       String n = e.nextElement();
       if (n.startsWith("wfvar__")) { %>
<p><%= esc(n.substring(7)) %> <input name="<%= esc(n) %>" value="<%= esc(request.getParameter(n)) %>"></p>
<%     } else { %><%= hidden(n, request.getParameter(n)) %><% }
   } %>
<%= hidden("datasource", "dataSourceInventory") %>
<input type="submit" value="Launch">
</form>
</body></html>
