<%@ page contentType="text/html; charset=UTF-8"
    import="java.util.*,com.hp.ov.activator.mwfm.servlet.LoginServlet,com.hp.ov.activator.mwfm.servlet.menus.MenuBean" %>
<%-- login_success: the WorkArea and Tools menus that LoginServlet put in the session, under the
     status bar (which also keeps the session's online cluster nodes for the queues page). --%>
<%!
    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static void entry(javax.servlet.jsp.JspWriter out, MenuBean bean) throws java.io.IOException {
        if (bean.getURL() != null) {
            out.print("<li><a href=\"" + esc(bean.getURL()) + "\"" + (bean.isPopup() ? " target=\"_blank\"" : "") + ">" + esc(bean.getLabel()) + "</a>");
        } else {
            out.print("<li>" + esc(bean.getLabel()));
        }
        if (!bean.getSubMenus().isEmpty()) {
            out.print("<ul>");
            for (MenuBean sub : bean.getSubMenus().values()) {
                entry(out, sub);
            }
            out.print("</ul>");
        }
        out.println("</li>");
    }

    private static void menu(javax.servlet.jsp.JspWriter out, String id, Object menu) throws java.io.IOException {
        out.println("<ul id=\"" + id + "\">");
        if (menu != null) {
            for (ArrayList<MenuBean> beans : ((TreeMap<Integer, ArrayList<MenuBean>>) menu).values()) {
                for (MenuBean bean : beans) {
                    entry(out, bean);
                }
            }
        }
        out.println("</ul>");
    }
%>
<html>
<head><title><%= esc(LoginServlet.getMainTitle((String) session.getAttribute("custom_ui_id"))) %></title></head>
<body>
<h1><%= esc(LoginServlet.getMainTitle((String) session.getAttribute("custom_ui_id"))) %></h1>
<% if (Boolean.TRUE.equals(session.getAttribute("display_user"))) { %>
<p id="user"><%= esc((String) session.getAttribute("user")) %></p>
<% } %>
<iframe id="statusBar" src="<%= request.getContextPath() %>/jsf/misc/statusBar.jsf" width="100%" height="40" frameborder="0"></iframe>
<h2>Work area</h2>
<% menu(out, "WorkArea", session.getAttribute("WorkArea_Menus")); %>
<h2>Tools</h2>
<% menu(out, "Tools", session.getAttribute("Tools_Menus")); %>
</body>
</html>
