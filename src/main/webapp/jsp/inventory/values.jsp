<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" %>
<%-- success of AdvancedSearchGetValuesAction: the list of values of a field. --%>
<%! static String esc(Object o) { return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;"); } %>
<html><head><title>Values</title></head><body><ul id="values">
<% List values = (List) request.getAttribute("asvalues"); if (values != null) for (Object v : values) { %><li><%= esc(v) %></li><% } %>
</ul></body></html>
