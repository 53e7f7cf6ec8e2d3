<%@ page contentType="text/html;charset=UTF-8" %><%@ taglib uri="urn:xmaps" prefix="x" %>
<%-- Redraws the diagram shown in another frame (found by locator.js) from the same sources as
     diagram.jsp; with animate (default true) nodes move from where they are to their new places. --%>
<html><head><title>Diagram update</title></head><body>
<x:update scope="${empty param.scope ? 'database' : param.scope}" name="${param.name}" solution="${param.solution}"
  file="${param.file}" identifier="${param.identifier}" sort="${param.sort}" gap="${empty param.gap ? '40' : param.gap}" animate="${empty param.animate ? 'true' : param.animate}"
  store_in_session="true" session_key="${empty param.session_key ? 'xmaps' : param.session_key}"/>
Diagram updated. <a href="update.jsp?${pageContext.request.queryString}">Update again</a>
</body></html>
