<%@ page contentType="text/html;charset=UTF-8" %><%@ taglib uri="urn:xmaps" prefix="x" %>
<%-- Draws a diagram: scope database (default; name, solution), file (file) or session_manager
     (identifier), with an optional layout (sort ring or sugiyama, gap) and animation. The diagram
     is kept in the session under session_key (default xmaps), where the save button updates it. --%>
<html><head><title>Diagram</title></head><body>
<x:draw scope="${empty param.scope ? 'database' : param.scope}" name="${param.name}" solution="${param.solution}"
  file="${param.file}" identifier="${param.identifier}" sort="${param.sort}" gap="${empty param.gap ? '40' : param.gap}" animate="${param.animate}"
  store_in_session="true" session_key="${empty param.session_key ? 'xmaps' : param.session_key}"/>
</body></html>
