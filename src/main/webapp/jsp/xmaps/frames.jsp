<%@ page contentType="text/html;charset=UTF-8" %>
<%-- The diagram (diagram.jsp) above, and below a frame with a link that loads update.jsp there,
     which redraws the diagram above. --%>
<% String query = request.getQueryString() == null ? "" : request.getQueryString().replace("\"", "%22").replace("<", "%3C");
   if ("link".equals(request.getParameter("xpart"))) { %>
<html><body><a href="update.jsp?<%= query %>">Update the diagram</a></body></html>
<% } else { %>
<html><head><title>Diagram</title></head>
<frameset rows="*,40">
  <frame name="diagram" src="diagram.jsp?<%= query %>"/>
  <frame name="update" src="frames.jsp?xpart=link&amp;<%= query %>"/>
</frameset></html>
<% } %>
