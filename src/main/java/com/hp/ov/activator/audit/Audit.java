/*
 * Reads audit records and their parameters through JDBC for a paged, filtered view.
 * findAllFiltered and countFiltered both build their WHERE clause with where(), which appends each
 * bound value to a shared argument list in the same order as its placeholder; prepare() then binds
 * that list by position. Each record row becomes an Audit through read(), which runs a second
 * query for that record's parameters on the same connection. Statements and result sets are closed
 * here, but the connection belongs to the caller and is never closed.
 */
package com.hp.ov.activator.audit;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One record of the audit trail, with its parameters, read from the AUDIT_RECORD and
 * AUDIT_PARAMETER tables of the UI database that the engine writes.
 */
public class Audit implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The columns a page may be sorted by. */
    private static final List<String> SORT_COLUMNS = Arrays.asList("audit_id", "job_id", "identifier", "order_id",
            "hostname", "workflow_name", "date_time", "workflow_type", "workflow_state", "step_name", "message",
            "user_name", "event_type", "clazz");

    private long auditId;
    /**
     * Null when the row's JOB_ID is NULL; read() tells this apart from job 0.
     */
    private Long jobId;
    private String hostName, eventType, userName, workflowName, stepName, message, identifier, orderId,
            workflowType, workflowState, clazz;
    private Date dateTime;
    /**
     * Filled only by read(), in the POSITION order of the parameter rows.
     */
    private final LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();

    /**
     * One page of the records the filter (null: all) selects: max records from the 1-based row
     * startRow, sorted by orderBy (a column name; null: audit_id), descending when asked.
     */
    public static Audit[] findAllFiltered(Connection c, int max, int startRow, String orderBy, boolean descending,
            AuditFilterContent filter) throws SQLException {
        // The name is checked case-insensitively against SORT_COLUMNS but used as given, so
        // "Job_ID" sorts by job_id. Anything unlisted, or null, falls back to audit_id, so only
        // names that match a listed column in some case reach the ORDER BY text.
        String column = orderBy != null && SORT_COLUMNS.contains(orderBy.toLowerCase()) ? orderBy : "audit_id";
        String direction = descending ? " DESC" : " ASC";
        List<Object> args = new ArrayList<Object>();
        // AUDIT_ID in the same direction breaks ties, so rows with equal sort values keep one
        // order from page to page. The filter's arguments go into args first and OFFSET and FETCH
        // after them, matching the placeholder order.
        String sql = "SELECT * FROM AUDIT_RECORD" + where(filter, args) + " ORDER BY " + column + direction
                + ", AUDIT_ID" + direction + " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";
        // Rows are 1-based for the caller and 0-based for OFFSET: startRow 41 with max 20 gives
        // OFFSET 40, FETCH 20, that is rows 41 to 60. A startRow of 0 or below clamps to OFFSET 0.
        args.add(Math.max(startRow - 1, 0));
        args.add(max);
        List<Audit> audits = new ArrayList<Audit>();
        try (PreparedStatement ps = prepare(c, sql, args); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                audits.add(read(c, rs));
            }
        }
        // A page with no rows gives an empty array, not null.
        return audits.toArray(new Audit[0]);
    }

    /** The number of records the filter (null: all) selects. */
    public static int countFiltered(Connection c, AuditFilterContent filter) throws SQLException {
        List<Object> args = new ArrayList<Object>();
        try (PreparedStatement ps = prepare(c, "SELECT COUNT(*) FROM AUDIT_RECORD" + where(filter, args), args);
             ResultSet rs = ps.executeQuery()) {
            // COUNT(*) always returns exactly one row, so the result of next() needs no check.
            rs.next();
            return rs.getInt(1);
        }
    }

    /** The record with this id, or null. */
    public static Audit findById(Connection c, long auditId) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("SELECT * FROM AUDIT_RECORD WHERE AUDIT_ID = ?")) {
            ps.setLong(1, auditId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? read(c, rs) : null;
            }
        }
    }

    /** Text criteria match as SQL LIKE patterns; the date/time range includes its bounds. */
    private static String where(AuditFilterContent f, List<Object> args) {
        // The always-true 1 = 1 lets every criterion start with AND whether or not one came before
        // it; with a null or empty filter the clause selects all rows.
        StringBuilder sql = new StringBuilder(" WHERE 1 = 1");
        if (f != null) {
            // Each pair maps a filter key to the column it matches. The value is bound as a LIKE
            // pattern exactly as stored, so it needs % or _ to match anything but the whole text;
            // JOB_ID is cast to text so a number can be matched this way.
            String[][] criteria = {{"HostName", "HOSTNAME"}, {"JobId", "CAST(JOB_ID AS VARCHAR(20))"},
                {"WorkflowName", "WORKFLOW_NAME"}, {"UserName", "USER_NAME"}, {"Identifier", "IDENTIFIER"},
                {"OrderId", "ORDER_ID"}, {"WorkflowType", "WORKFLOW_TYPE"}, {"WorkflowState", "WORKFLOW_STATE"},
                {"StepName", "STEP_NAME"}, {"Message", "MESSAGE"}, {"ClassName", "CLAZZ"}};
            for (String[] criterion : criteria) {
                if (f.get(criterion[0]) != null) {
                    sql.append(" AND ").append(criterion[1]).append(" LIKE ?");
                    args.add(f.get(criterion[0]));
                }
            }
            // One placeholder per event type: three types give EVENT_TYPE IN (?, ?, ?) and three
            // more arguments, in the order getEventTypes returns them.
            if (f.hasEventTypes()) {
                sql.append(" AND EVENT_TYPE IN (").append(String.join(", ", Collections.nCopies(f.getEventTypes().length, "?"))).append(")");
                args.addAll(Arrays.asList(f.getEventTypes()));
            }
            // Both bounds are inclusive, and begin() and end() have already filled in any missing
            // date or time of day.
            if (f.begin() != null) {
                sql.append(" AND DATE_TIME >= ?");
                args.add(new Timestamp(f.begin().getTime()));
            }
            if (f.end() != null) {
                sql.append(" AND DATE_TIME <= ?");
                args.add(new Timestamp(f.end().getTime()));
            }
        }
        return sql.toString();
    }

    private static PreparedStatement prepare(Connection c, String sql, List<Object> args) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        // JDBC parameters are numbered from 1, so argument i goes to placeholder i + 1.
        for (int i = 0; i < args.size(); i++) {
            ps.setObject(i + 1, args.get(i));
        }
        return ps;
    }

    private static Audit read(Connection c, ResultSet rs) throws SQLException {
        Audit a = new Audit();
        a.auditId = rs.getLong("AUDIT_ID");
        // getLong returns 0 for SQL NULL; wasNull must be checked right after it to tell a missing
        // job id from job 0.
        long jobId = rs.getLong("JOB_ID");
        a.jobId = rs.wasNull() ? null : jobId;
        a.hostName = rs.getString("HOSTNAME");
        a.eventType = rs.getString("EVENT_TYPE");
        a.dateTime = rs.getTimestamp("DATE_TIME");
        a.userName = rs.getString("USER_NAME");
        a.workflowName = rs.getString("WORKFLOW_NAME");
        a.stepName = rs.getString("STEP_NAME");
        a.message = rs.getString("MESSAGE");
        a.identifier = rs.getString("IDENTIFIER");
        a.orderId = rs.getString("ORDER_ID");
        a.workflowType = rs.getString("WORKFLOW_TYPE");
        a.workflowState = rs.getString("WORKFLOW_STATE");
        a.clazz = rs.getString("CLAZZ");
        // One extra query per record, run on the same connection while the caller's result set is
        // still open. A repeated NAME keeps its first position in the map but takes the later
        // value.
        try (PreparedStatement ps = c.prepareStatement("SELECT NAME, VAL FROM AUDIT_PARAMETER WHERE AUDIT_ID = ? ORDER BY POSITION")) {
            ps.setLong(1, a.auditId);
            try (ResultSet params = ps.executeQuery()) {
                while (params.next()) {
                    a.parameters.put(params.getString(1), params.getString(2));
                }
            }
        }
        return a;
    }

    public long getAuditId() { return auditId; }
    /**
     * False when JOB_ID was NULL; getJobId then returns null.
     */
    public boolean hasJobId() { return jobId != null; }
    public Long getJobId() { return jobId; }
    public String getHostName() { return hostName; }
    public String getEventType() { return eventType; }
    public Date getDateTime() { return dateTime; }
    public String getUserName() { return userName; }
    public String getWorkflowName() { return workflowName; }
    public String getStepName() { return stepName; }
    public String getMessage() { return message; }
    public String getIdentifier() { return identifier; }
    public String getOrderId() { return orderId; }
    public String getWorkflowType() { return workflowType; }
    public String getWorkflowState() { return workflowState; }
    public String getClazz() { return clazz; }
    public boolean hasParameters() { return !parameters.isEmpty(); }
    /**
     * Names in parameter order, copied into a new array on each call.
     */
    public String[] getParameterNames() { return parameters.keySet().toArray(new String[0]); }
    /**
     * Null for a name the record has no parameter for.
     */
    public String getParameter(String name) { return parameters.get(name); }
    /** The parameters by name, in the order they were written. */
    public Map<String, String> getParameters() { return parameters; }
}
