<%@ include file="common.jspf" %>
<%@ page import="org.apache.struts.Globals,org.apache.struts.action.ActionMessages,org.apache.struts.action.ActionMessage" %>
<%-- success of CreationFormExtAttributeClassAction, and the input of the creation commit when the form is refused. --%>
<html><head><title>New extended attribute</title></head><body>
<h1>New extended attribute of <%= esc(bean) %></h1>
<% ActionMessages errors = (ActionMessages) request.getAttribute(Globals.ERROR_KEY);
   if (errors != null) for (java.util.Iterator i = errors.get(); i.hasNext();) { %>
<p class="error"><%= esc(text(((ActionMessage) i.next()).getKey())) %></p>
<% } %>
<form method="post" action="/activator/extAttribute/CreationCommitExtAttributeClassAction.do?<%= keys %>">
<p>Name <input name="name" value="<%= esc(request.getParameter("name")) %>"></p>
<p>Description <input name="description" value="<%= esc(request.getParameter("description")) %>"></p>
<input type="submit" value="Create">
</form>
</body></html>
