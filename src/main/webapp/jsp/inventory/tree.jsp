<%@ page contentType="text/html; charset=UTF-8" import="java.net.URLEncoder,java.net.URLDecoder,com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance,com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.*" %>
<%-- The tree page of every tree action: the tree instance "view"+instance of the session, each node
     with its image, label, expand/collapse link and operations, and paging, filter and search
     controls on the expanded branches that page their children. Only a node the tree instance
     knows by its name gets controls: a partial tree's ancestors of the found node are shown as
     labels, their children never read. The selected node (request
     selectedNode) is named by its branch name or by its type and primary key. --%>
<%!
    static String esc(Object o) {
        return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    static String enc(String s) throws java.io.IOException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    static void node(JspWriter out, TreeInstance ti, Node n, String inst, String selected) throws java.io.IOException {
        String base = "/activator/inventory/default/";
        String q = "?instance=" + enc(inst) + "&name=" + enc(n.getBranchName());
        String label = n.getResolvedShowField() != null ? n.getResolvedShowField()[0].getFullLocalizedText() : n.getBranchName();
        out.print("<li id=\"" + esc(n.getBranchName()) + "\"" + (n.getBranchName().equals(selected) || (n.getType() + n.getPrimaryKey()).equals(selected) ? " class=\"selected\"" : "") + ">");
        if (n.getResolvedImage() != null) out.print("<img src=\"/activator/images/inventory/" + esc(n.getResolvedImage().getImage()) + "\" alt=\"\"> ");
        Branch def = ti.getTd().getBranch(n.getType());
        boolean known = ti.getBranch(n.getBranchName()) == n;
        if (known && def != null && def.getChildren() != null && def.getChildren().length > 0) {
            out.print("<a class=\"toggle\" href=\"" + base + "OpenBranchAction.do" + q + "&expand=" + !n.isExpanded() + "\">" + (n.isExpanded() ? "[-]" : "[+]") + "</a> ");
        }
        out.print("<span class=\"label\">" + esc(label) + "</span>");
        Operation[] ops = n.getResolvedOperations();
        for (int i = 0; known && ops != null && i < ops.length; i++) {
            String page = ops[i].action.page;
            out.print(" <a class=\"operation\" href=\"" + esc(page + (page.indexOf('?') < 0 ? "?" : "&") + "vi=" + enc(inst) + "&ndid=" + enc(n.getBranchName()))
                    + "\">" + esc(URLDecoder.decode(ops[i].getName(), "UTF-8").trim()) + "</a>");
        }
        if (known && n.isExpanded() && n.getScroll() > 0) {
            out.print(" <span class=\"paging\">");
            for (String s : new String[] { "top", "previous", "next", "bottom" }) {
                out.print("<a href=\"" + base + "ScrollBranchAction.do" + q + "&scroll=" + s + "\">" + s + "</a> ");
            }
            out.print("(" + n.getFindbycount() + ")</span>");
            out.print("<form action=\"" + base + "ScrollBranchAction.do\"><input type=\"hidden\" name=\"instance\" value=\"" + esc(inst) + "\">"
                    + "<input type=\"hidden\" name=\"name\" value=\"" + esc(n.getBranchName()) + "\">"
                    + "<input type=\"hidden\" name=\"scroll\" value=\"top\"><input name=\"filterText\" value=\"" + esc(n.getFiltertext()) + "\"><input type=\"submit\" value=\"Filter\"></form>");
            out.print("<form action=\"" + base + "SearchBranchAction.do\"><input type=\"hidden\" name=\"instance\" value=\"" + esc(inst) + "\">"
                    + "<input type=\"hidden\" name=\"name\" value=\"" + esc(n.getBranchName()) + "\">"
                    + "<input name=\"search\"><select name=\"way\"><option>down</option><option>up</option></select><input type=\"submit\" value=\"Search\"></form>");
        }
        Node[] children = n.getChildrenInstances();
        if (n.isExpanded() && children != null) {
            out.print("<ul>");
            for (Node c : children) {
                if (c != null) node(out, ti, c, inst, selected);
            }
            out.print("</ul>");
        }
        out.println("</li>");
    }
%>
<%
    String inst = request.getParameter("instance") != null ? request.getParameter("instance") : request.getParameter("vi");
    TreeInstance ti = (TreeInstance) session.getAttribute("view" + inst);
    // A partial tree shows its node under the chain of its ancestors.
    for (Node p = ti.isPartialTree() ? ((Node) ti.getFirstShown()).getParentNode() : null; p != null; p = p.getParentNode()) {
        p.setExpanded(true);
    }
%>
<html>
<head><title><%= esc(ti.getTd().getTreeName()) %></title>
<script>
function addRimToMenu(kind, label, refresh, url, popup) { window.location = url; }
<%= request.getAttribute("openSearchFunction") == null ? "" : request.getAttribute("openSearchFunction") %>
</script>
</head>
<body>
<h1><%= esc(ti.getTd().getTreeName()) %></h1>
<p id="message"><%= esc(request.getAttribute("Inventory_JSP_Error_Message")) %></p>
<p>
<a href="/activator/inventory/default/RefreshTreeAction.do?instance=<%= enc(inst) %>&view=<%= enc(ti.getTd().name) %>&isFiltered=<%= ti.isFiltered() %>&refresh=true">Refresh</a>
<a href="/activator/inventory/default/RefreshTreeAction.do?instance=<%= enc(inst) %>&view=<%= enc(ti.getTd().name) %>&isFiltered=<%= ti.isFiltered() %>&reload=true">Reload</a>
<% if (ti.mayBeFiltered()) { %><a href="/activator/inventory/default/GetFilterAction.do?instance=<%= enc(inst) %>">Filter</a><% } %>
<a href="/activator/inventory/default/CleanSessionAction.do?sessionAttribute0=view<%= enc(inst) %>">Close</a>
</p>
<ul id="tree"><% node(out, ti, (Node) ti.getRoot(), inst, (String) request.getAttribute("selectedNode")); %></ul>
</body>
</html>
