<%@ page contentType="text/html; charset=UTF-8" %>
<%-- The classic tree (servicetree, displayType=instance for the instance view) within the frames its
     links and scripts name: the tree beside invMain, whose frame invSubmit shows the operations'
     pages, and messageLine. With frame=invMain: the page of invMain. --%>
<html><head><title>Service tree</title></head>
<% if ("invMain".equals(request.getParameter("frame"))) { %>
<frameset rows="*"><frame name="invSubmit" src="/activator/blank.html"></frameset>
<% } else { %>
<frameset cols="40%,*">
  <frame name="invTree" src="/activator/servicetree<%= "instance".equals(request.getParameter("displayType")) ? "?displayType=instance" : "" %>">
  <frameset rows="*,40">
    <frame name="invMain" src="/activator/jsp/inventory/serviceTree.jsp?frame=invMain">
    <frame name="messageLine" src="/activator/blank.html">
  </frameset>
</frameset>
<% } %>
</html>
