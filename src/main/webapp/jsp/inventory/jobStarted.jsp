<%@ page contentType="text/html; charset=UTF-8" import="com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action.*" %>
<%-- startjob_success: the job is started. --%>
<%
    StringWorkflow sw = ((WorkflowList) session.getAttribute("_workflow_config_in_inventory_tree")).workflowlist.get((Integer) session.getAttribute("_current_operation_workflow_id"));
%>
<html><head><title>Job started</title></head><body>
<p>Job <span id="job"><%= sw.jobid %></span> of <%= sw.wkf.name %> <span id="status"><%= sw.jobstatus %></span>.</p>
</body></html>
