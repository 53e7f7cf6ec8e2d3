<%@ page contentType="text/html; charset=UTF-8" import="com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action.*" %>
<%-- startandwaitjob_success, and the polling page: reloads itself until the job's thread is done. --%>
<%! static String esc(Object o) { return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;"); } %>
<%
    Integer id = request.getParameter("id") != null ? Integer.valueOf(request.getParameter("id")) : (Integer) session.getAttribute("_current_operation_workflow_id");
    StringWorkflow sw = ((WorkflowList) session.getAttribute("_workflow_config_in_inventory_tree")).workflowlist.get(id);
    boolean running = "started".equals(sw.jobstatus);
%>
<html><head><title><%= esc(sw.wkf.name) %></title>
<% if (running) { %><meta http-equiv="refresh" content="2;url=/activator/jsp/inventory/jobWait.jsp?id=<%= id %>"><% } %>
</head><body>
<p><%= esc(sw.wkf.name) %>: <span id="status"><%= esc(sw.jobstatus) %></span></p>
<% if (sw.jobResult != null) { %><p id="result"><%= esc(sw.jobResult) %></p><% } %>
<% if (sw.jobexc != null) { %><p id="exception"><%= esc(sw.jobexc.getMessage()) %></p><% } %>
</body></html>
