<%@ page contentType="text/html; charset=UTF-8"
    import="com.hp.ov.activator.mwfm.*,com.hp.ov.activator.mwfm.servlet.scheduledJobBean,java.text.DateFormat,java.util.Date" %>
<%-- The schedule form of ScheduleJobServlet (?workflow&operation=new, or ?jobId&operation=edit; Msg
     is the refusal of the last post). With Msg it shows the entries of the refused post (session
     "scheduledJob"), else those of the scheduled job being edited. --%>
<%!
    private static String esc(Object o) {
        return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
%>
<%
    DateFormat format = DateFormat.getDateTimeInstance();
    String operation = request.getParameter("operation") == null ? "new" : request.getParameter("operation");
    String jobId = request.getParameter("jobId") == null ? "" : request.getParameter("jobId");
    String workflow = request.getParameter("workflow");
    scheduledJobBean b = request.getParameter("Msg") == null ? null : (scheduledJobBean) session.getAttribute("scheduledJob");
    if (b == null) {
        b = new scheduledJobBean();
        b.setHandlePastSchedulings("false");
        b.setRepeatingType("1");
        if (operation.equals("edit") && !jobId.isEmpty()) {
            ScheduledJobDescriptor d = ((WFManager) session.getAttribute("mwfm_session")).getScheduledJobDescriptor(Long.parseLong(jobId));
            ScheduleInfo i = d.getScheduleInfo();
            workflow = d.getName();
            b.setScheduleTime(format.format(new Date(i.getScheduleTime())));
            b.setRepeatingPeriod(i.getRepeatingPeriod() == 0 ? "" : String.valueOf(i.getRepeatingPeriod()));
            b.setRepeatingPeriodUnit(String.valueOf(i.getRepeatingPeriodUnit()));
            b.setEndRepeating(i.getEndRepeating() == 0 ? "" : format.format(new Date(i.getEndRepeating())));
            b.setGroupId(i.getGroupId());
            b.setDescription(i.getDescription());
            b.setStatus(i.getStatus());
            b.setServiceId(i.getServiceId());
            b.setRepeatingType(String.valueOf(i.getRepeatingType()));
            b.setHandlePastSchedulings(String.valueOf(i.isHandlePastSchedulings()));
        }
    }
%>
<html>
<head><title>Schedule <%= esc(workflow) %></title></head>
<body>
<h1>Schedule <%= esc(workflow) %></h1>
<% if (request.getParameter("Msg") != null) { %><p id="msg"><%= esc(request.getParameter("Msg")) %></p><% } %>
<form method="post" action="<%= request.getContextPath() %>/scheduleJob">
  <input type="hidden" name="workflow" value="<%= esc(workflow) %>">
  <input type="hidden" name="id" value="<%= esc(jobId) %>">
  <input type="hidden" name="operation" value="<%= esc(operation) %>">
  <input type="hidden" name="current" value="<%= System.currentTimeMillis() %>">
  <table>
    <tr><td>Time (<%= esc(((java.text.SimpleDateFormat) format).toPattern()) %>)</td><td><input name="schedule_time" value="<%= esc(b.getScheduleTime()) %>"></td></tr>
    <tr><td>Repeating period</td><td><input name="reoccurrence_period" value="<%= esc(b.getRepeatingPeriod()) %>"></td></tr>
    <tr><td>Unit (1 second, 2 minute, 3 hour, 4 day, 5 week, 6 month)</td><td><input name="reoccurrence_period_unit" value="<%= esc(b.getRepeatingPeriodUnit()) %>"></td></tr>
    <tr><td>End</td><td><input name="reoccurrence_end" value="<%= esc(b.getEndRepeating()) %>"></td></tr>
    <tr><td>Type (1 relative, 2 absolute)</td><td><input name="reoccurrence_type" value="<%= esc(b.getRepeatingType()) %>"></td></tr>
    <tr><td>Start missed (true/false)</td><td><input name="handle_past_schedulings" value="<%= esc(b.getHandlePastSchedulings()) %>"></td></tr>
    <tr><td>Group</td><td><input name="group_id" value="<%= esc(b.getGroupId()) %>"></td></tr>
    <tr><td>Description</td><td><input name="description" value="<%= esc(b.getDescription()) %>"></td></tr>
    <tr><td>Status</td><td><input name="status" value="<%= esc(b.getStatus()) %>"></td></tr>
    <tr><td>Service id</td><td><input name="service_id" value="<%= esc(b.getServiceId()) %>"></td></tr>
  </table>
  <input type="submit" value="Schedule">
</form>
</body>
</html>
