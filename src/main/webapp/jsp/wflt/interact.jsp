<%@ include file="common.jspf" %>
<%@ page import="com.hp.ov.activator.mwfm.*" %>
<%-- interact of GenericCheckJobAction: the job waits in a queue for an answer (its asked-for fields,
     or the options of its dialog), sent to wfltSendCasePacket. --%>
<%
    String id = (String) request.getAttribute("__wfJobId"), queue = (String) request.getAttribute("__wfJobQueue");
    JobRequestDescriptor job = ((WFManager) session.getAttribute("mwfm_session")).getJobDescriptor(Long.parseLong(id), queue);
%>
<html><head><title>Answer the job</title></head><body>
<h1>Job <%= esc(id) %> waits in queue <span id="queue"><%= esc(queue) %></span></h1>
<form method="post" action="/activator/wfltSendCasePacket">
<%= hidden("id", id) %><%= hidden("queue", queue) %>
<% if (job.attributes != null) for (AttributeDescriptor a : job.attributes) { %>
<p><%= esc(a.label != null ? a.label : a.name) %> <input name="<%= esc(a.name) %>" value="<%= esc(a.value) %>"></p>
<% } %>
<% if (job.optionTypeAttributes != null) for (AttributeDescriptor a : job.optionTypeAttributes) { %>
<p><label><input type="radio" name="<%= esc(a.name) %>" value="<%= esc(a.value) %>"<%= a == job.optionTypeAttributes[0] ? " checked" : "" %>> <%= esc(a.label) %></label></p>
<% } %>
<input type="submit" value="Send">
</form>
</body></html>
