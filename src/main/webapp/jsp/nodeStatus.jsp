<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.hp.ov.activator.mwfm.engine.module.ClusterNodeBean"
%><jsp:include page="/nodeInformation" flush="false"/><%-- stores the cluster state in the session, as the picture below does --%>
<%!
    private static String esc(Object o) {
        return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
%>
<html>
<head><title>Cluster status</title></head>
<body>
<h1>Cluster status</h1>
<img id="picture" src="/activator/nodeInformation?nodeType=nodeimage&amp;framewidth=800&amp;frameheight=800" alt="Cluster status"/>
<% if (session.getAttribute("dbFailure") != null) { %><p id="dbFailure"><%= esc(session.getAttribute("dbFailure")) %></p><% } %>
<table id="nodes">
<tr><th>Site</th><th>Site state</th><th>Node</th><th>Online</th><th>Suspended</th><th>Locked</th><th>Internal suspend</th>
<th>Running jobs</th><th>Activations</th><th>Virtual IP</th><th>Virtual IPs taken over</th></tr>
<%  Map sites = (Map) session.getAttribute("sitestatusinformation");
    Map vips = (Map) session.getAttribute("virtualipsetup");
    for (Object o : (Vector) session.getAttribute("nodeinformation")) {
        ClusterNodeBean n = (ClusterNodeBean) o; %>
<tr><td><%= esc(n.getSiteName()) %></td><td><%= Integer.valueOf(1).equals(sites.get(n.getSiteName())) ? "primary" : "standby" %></td>
<td><%= esc(n.getHostName()) %></td><td><%= n.getOnlineState() %></td><td><%= n.getSuspendState() %></td><td><%= n.getLockState() %></td>
<td><%= esc(n.getInternalSuspendStatus()) %></td><td><%= n.getRunningJobs() %></td><td><%= n.getActivations() %></td>
<td><%= esc(n.getVirtualIP()) %></td><td><%= esc(vips.get(n.getHostName())) %></td></tr>
<%  } %>
</table>
</body>
</html>
