<%@ page contentType="text/html; charset=UTF-8" import="com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action.*,com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.*" %>
<%-- success of startworkflowFormAction (and input of startworkflowSubmitAction): the parameters of
     the workflow about to start. --%>
<%! static String esc(Object o) { return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); } %>
<%
    Integer id = (Integer) session.getAttribute("_current_operation_workflow_id");
    StringWorkflow sw = ((WorkflowList) session.getAttribute("_workflow_config_in_inventory_tree")).workflowlist.get(id);
%>
<html><head><title><%= esc(sw.wkf.label) %></title></head><body>
<h1><%= esc(sw.wkf.label) %></h1>
<p id="message"><%= esc(request.getAttribute("Inventory_JSP_Exception_Message")) %></p>
<form method="post" action="/activator/inventory/startworkflowSubmitAction.do">
<input type="hidden" name="_current_operation_workflow_id" value="<%= id %>">
<% for (int i = 0; sw.wkf.paramext != null && i < sw.wkf.paramext.length; i++) { ParameterExt p = sw.wkf.paramext[i];
       String v = "";
       for (int j = 0; p.value != null && j < p.value.length; j++) if (p.value[j] != null && (p.value[j].isDefault || j == 0)) v = p.value[j].value; %>
<p><%= esc(p.displayName) %> <input name="ParameterExt<%= i %>value" value="<%= esc(v) %>"<%= p.editable ? "" : " readonly" %>></p>
<% } %>
<input type="submit" value="Start"></form>
</body></html>
