<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,javax.sql.DataSource,com.hp.ov.activator.mwfm.UserManagementManager,com.hp.ov.activator.inventory.views.TreeViewStructure,com.hp.ov.activator.mwfm.inventory.TreeViewStructureFactory,com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.TreeViewStructureCodeWriter" %>
<%-- The inventory menu: the user's views (class and instance views), stored searches and stored
     filters, written by TreeViewStructureCodeWriter for FutureMenu (js/inventory/futuremenu.js). --%>
<%
    UserManagementManager umm = (UserManagementManager) session.getAttribute("umm");
    String user = (String) session.getAttribute("user");
    TreeViewStructure structure;
    if (umm != null) {
        Map<String, Boolean> options = new HashMap<String, Boolean>();
        boolean sso = Boolean.TRUE.equals(session.getAttribute("sso_session"));
        options.put("is_superuser", Boolean.TRUE.equals(session.getAttribute("super_user")));
        options.put("enable_searches", !sso);
        options.put("enable_filters", !sso);
        structure = TreeViewStructureFactory.getTreeViewStructure(user, umm, options);
    } else {
        structure = TreeViewStructureFactory.getTreeViewStructure(user, (DataSource) session.getAttribute("dataSourceInventory"));
    }
    session.setAttribute("treeView_structure", structure);
%>
<html><head><title>Inventory</title>
<script src="/activator/js/inventory/futuremenu.js"></script></head>
<body>
<div id="menu0"></div>
<script>
var defaultTrees = [], defaultTreesLabel = [];
<%= TreeViewStructureCodeWriter.writeMenus(structure, "/activator/inventory/default", true, false, 0) %>
<%= TreeViewStructureCodeWriter.writeDefaultViews(structure) %>
</script>
</body></html>
