<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,java.text.*,java.sql.*,java.net.URLEncoder,javax.sql.DataSource,
    org.apache.commons.beanutils.BeanUtils,com.hp.ov.activator.stats.*,
    com.hp.ov.activator.mwfm.servlet.operatorFilterBean,com.hp.ov.activator.mwfm.servlet.administratorFilterBean" %>
<%-- Operator (type=operator) and administrator (type=admin) statistics: the filter form, then
     action=show (chart producer started, tables), poll (until the producer is done), chart (image
     map and PNG from ChartRenderer) or purge (the range's records deleted). --%>
<%!
    private static String esc(Object s) {
        return s == null ? "" : s.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static void box(JspWriter out, String name, String label, String value) throws java.io.IOException {
        out.println("<label><input type=\"checkbox\" name=\"" + name + "\" value=\"on\"" + ("".equals(value) ? "" : " checked")
                + "/>" + esc(label) + "</label>");
    }

    private static void select(JspWriter out, String name, Map<?, String> options, Collection<String> chosen) throws java.io.IOException {
        out.println("<select name=\"" + name + "\" multiple size=\"6\">");
        for (Map.Entry<?, String> o : options.entrySet()) {
            out.println("<option value=\"" + esc(o.getKey()) + "\"" + (chosen.contains(o.getKey().toString()) ? " selected" : "") + ">"
                    + esc(o.getValue()) + "</option>");
        }
        out.println("</select>");
    }
%>
<%
    boolean admin = "admin".equals(request.getParameter("type"));
    String type = admin ? "admin" : "operator";
    String key = type + "Stats";
    String page_ = "/activator/jsp/stats/stats.jsp?type=" + type;
    String action = request.getParameter("action");
    DataSource ds = (DataSource) session.getAttribute("dataSource");
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd"), tf = new SimpleDateFormat("HH:mm");
    Object filter = session.getAttribute(key);
    String message = null;
    if ("show".equals(action) || "purge".equals(action)) {
        filter = admin ? new administratorFilterBean() : new operatorFilterBean();
        BeanUtils.populate(filter, request.getParameterMap());
        String begin = request.getParameter("beginDate"), end = request.getParameter("endDate");
        boolean beginOk = admin ? ((administratorFilterBean) filter).parseBeginDate(df, tf) : ((operatorFilterBean) filter).parseBeginDate(df, tf);
        boolean endOk = admin ? ((administratorFilterBean) filter).parseEndDate(df, tf) : ((operatorFilterBean) filter).parseEndDate(df, tf);
        if (!beginOk && begin != null && !begin.isEmpty() || !endOk && end != null && !end.isEmpty()) {
            message = "Invalid date or time (dates yyyy-MM-dd, times HH:mm)";
        } else if (!admin && "show".equals(action) && ((operatorFilterBean) filter).getSelectedWorkflows().length == 0) {
            message = "Choose at least one workflow";
        } else {
            Connection c = ds.getConnection();
            try {
                if (admin) ((administratorFilterBean) filter).prepareParsedDates(c); else ((operatorFilterBean) filter).prepareParsedDates(c);
            } finally {
                c.close();
            }
            session.setAttribute(key, filter);
            session.setAttribute("statExpFilter", filter);
            DatasetProducer old = (DatasetProducer) session.getAttribute(key + "_producer");
            if (old != null) old.stopProducer();
            session.removeAttribute(key + DatasetProducer.BEAN_EXTENSION);
            if ("purge".equals(action)) {
                try (Connection pc = ds.getConnection(); Statement st = pc.createStatement()) {
                    int n = admin ? AdministratorDataProducer.cleanUp(st, ((administratorFilterBean) filter).getParsedBeginDate(), ((administratorFilterBean) filter).getParsedEndDate(), ((administratorFilterBean) filter).getHostName())
                            : OperatorDataProducer.cleanUp(st, ((operatorFilterBean) filter).getParsedBeginDate(), ((operatorFilterBean) filter).getParsedEndDate(), ((operatorFilterBean) filter).getHostName());
                    message = n + " records deleted";
                }
            } else if (admin ? ((administratorFilterBean) filter).isDisplayChartChecked() : ((operatorFilterBean) filter).isDisplayChartChecked()) {
                DatasetProducer producer = admin ? new AdministratorDataProducer(key) : new OperatorDataProducer(key);
                producer.setSession(session);
                producer.setBeanName(key);
                producer.start();
                session.setAttribute(key + "_producer", producer);
                action = "poll";
            }
        }
    }
    DatasetProducer producer = (DatasetProducer) session.getAttribute(key + "_producer");
    boolean ready = session.getAttribute(key + DatasetProducer.BEAN_EXTENSION) != null;
    administratorFilterBean afb = admin && filter != null ? (administratorFilterBean) filter : new administratorFilterBean();
    operatorFilterBean ofb = !admin && filter != null ? (operatorFilterBean) filter : new operatorFilterBean();
%>
<html>
<head><title><%= admin ? "Administrator" : "Operator" %> statistics</title>
<% if ("poll".equals(action) && producer != null && !ready && producer.isAlive()) { %>
<meta http-equiv="refresh" content="1;url=<%= page_ %>&amp;action=poll"/>
<% } %>
</head>
<body>
<h1><%= admin ? "Administrator" : "Operator" %> statistics</h1>
<% if (message != null) { %><p id="message"><%= esc(message) %></p><% } %>
<% if ("poll".equals(action) && producer != null) {
       if (ready) { %>
<script type="text/javascript" src="/activator/stats/ChartRenderer?bean=<%= key %>&amp;prepare=1&amp;width=800&amp;height=400&amp;redirect=<%= URLEncoder.encode(page_ + "&action=chart", "UTF-8") %>"></script>
<%     } else if (producer.isAlive()) { %>
<p id="progress">Preparing the chart, about <%= producer.getLeftTime() / 1000 %> s left...</p>
<%     } else { %>
<p id="progress">No chart data.</p>
<%     }
   }
   if ("chart".equals(action) && ready) { %>
<%= session.getAttribute(key + "_tooltips") %>
<img id="chart" src="/activator/stats/ChartRenderer?bean=<%= key %>&amp;t=<%= System.currentTimeMillis() %>" usemap="#chart" alt="chart"/>
<% }
   String[] headers = admin ? afb.getSelectedTableHeader() : ofb.getSelectedTableHeader();
   if (filter != null && message == null && headers.length > 0 && ("show".equals(action) || "chart".equals(action))) {
       HashMap<Integer, String> names = admin ? AdministratorTableDataProducer.getTableHeaders() : OperatorTableDataProducer.getTableHeaders(); %>
<table id="table" border="1"><tr><% if (!admin) { %><th>Workflow</th><% } %><% for (String h : headers) { %><th><%= esc(names.get(Integer.valueOf(h))) %></th><% } %></tr>
<%     try (Connection c = ds.getConnection(); Statement st = c.createStatement()) {
           AdministratorTableDataProducer atp = new AdministratorTableDataProducer();
           OperatorTableDataProducer otp = new OperatorTableDataProducer();
           atp.setFilterBean(afb);
           otp.setFilterBean(ofb);
           ResultSet rs = admin ? atp.produceResultSet(st) : otp.produceResultSet(st);
           while (rs.next()) { %>
<tr><% if (!admin) { %><td><%= esc(rs.getString(OperatorTableDataProducer.WORKFLOWNAME_SQL)) %></td><% } %><% for (String h : headers) { %><td><%= esc(admin ? AdministratorTableDataProducer.getPreparedData(rs, h) : otp.getPreparedData(rs, h)) %> <%= admin ? atp.getPreparedUnit(h) : otp.getPreparedUnit(h) %></td><% } %></tr>
<%         }
       } %>
</table>
<% }
   if (filter != null) { %>
<p><a id="export" href="/activator/stats/Exporter?formType=<%= type %>">Export as CSV</a></p>
<% } %>
<form method="post" action="<%= page_ %>">
<p>Host (empty: all) <input type="text" name="hostName" value="<%= esc(admin ? afb.getHostName() : ofb.getHostName()) %>"/></p>
<p>From <input type="text" name="beginDate" value="<%= esc(admin ? afb.getBeginDate() : ofb.getBeginDate()) %>"/> <input type="text" name="beginTime" value="<%= esc(admin ? afb.getBeginTime() : ofb.getBeginTime()) %>"/>
 to <input type="text" name="endDate" value="<%= esc(admin ? afb.getEndDate() : ofb.getEndDate()) %>"/> <input type="text" name="endTime" value="<%= esc(admin ? afb.getEndTime() : ofb.getEndTime()) %>"/> (yyyy-MM-dd HH:mm; empty: all records)</p>
<p>Time unit <select name="timeUnit">
<% int unit = admin ? afb.getTimeUnit() : ofb.getTimeUnit();
   int[] units = { Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR };
   String[] unitNames = { Constants.MINUTES_LABEL, Constants.HOURS_LABEL, Constants.DAYS_LABEL, Constants.MONT_HLABEL, Constants.YEAR_SLABEL };
   for (int i = 0; i < units.length; i++) { %><option value="<%= units[i] %>"<%= units[i] == unit ? " selected" : "" %>><%= esc(unitNames[i]) %></option><% } %>
</select></p>
<p><% box(out, "displayChart", "Chart", admin ? afb.getDisplayChart() : ofb.getDisplayChart());
      box(out, "multiAxis", "One axis a measure", admin ? afb.getMultiAxis() : ofb.getMultiAxis());
      if (admin) {
          box(out, "workerThreadsInUse", "Worker threads", afb.getWorkerThreadsInUse());
          box(out, "activationThreadsInUse", "Activation threads", afb.getActivationThreadsInUse());
          box(out, "runningWF", "Running jobs", afb.getRunningWF());
          box(out, "activations", "Completed jobs", afb.getActivations());
          box(out, "logedInUsers", "Logged-in users", afb.getLogedInUsers());
      } else {
          box(out, "workflowActivations", Constants.WF_ACTIVATION, ofb.getWorkflowActivations());
          box(out, "durationTime", "Duration", ofb.getDurationTime());
          box(out, "activationTime", "Activation", ofb.getActivationTime());
          box(out, "processingTime", "Processing", ofb.getProcessingTime());
          box(out, "waitTime", "Wait", ofb.getWaitTime());
          box(out, "idleTime", "Idle", ofb.getIdleTime());
          box(out, "persistenceTime", "Persistence", ofb.getPersistenceTime());
      } %></p>
<% if (!admin) {
       TreeMap<String, String> workflows = new TreeMap<String, String>();
       try (Connection c = ds.getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT DISTINCT workflow_name FROM workflow_stats")) {
           while (rs.next()) workflows.put(rs.getString(1), rs.getString(1));
       } %>
<p>Workflows <% select(out, "selectedWorkflows", workflows, Arrays.asList(ofb.getSelectedWorkflows())); %></p>
<% } %>
<p>Table columns <% select(out, "selectedTableHeader", new TreeMap<Integer, String>(admin ? AdministratorTableDataProducer.getTableHeaders() : OperatorTableDataProducer.getTableHeaders()),
       Arrays.asList(admin ? afb.getSelectedTableHeader() : ofb.getSelectedTableHeader())); %></p>
<p><button type="submit" name="action" value="show">Show</button> <button type="submit" name="action" value="purge">Purge the range</button></p>
</form>
</body>
</html>
