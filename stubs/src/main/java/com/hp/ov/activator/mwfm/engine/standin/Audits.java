package com.hp.ov.activator.mwfm.engine.standin;

import com.hp.ov.activator.audit.Audit;
import com.hp.ov.activator.audit.AuditFilter;
import com.hp.ov.activator.audit.AuditFilterContent;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in engine: the audit trail and the stored audit filters. Events are written to the
 * AUDIT_RECORD and AUDIT_PARAMETER tables of the UI database, which the web console also reads
 * (Audit.findAllFiltered); filters are kept in AUDIT_FILTER.
 */
final class Audits {

    /** Matches a stored filter by name and solution, a null solution matching a null one. */
    private static final String KEY = " WHERE NAME = ? AND (SOLUTION = ? OR SOLUTION IS NULL AND ? IS NULL)";

    private Audits() {
    }

    /**
     * Writes an audit record of an event on this host, with its parameters in order (may be null);
     * returns its id. Login calls it; the job engine calls it for the events of a job.
     */
    static long record(String eventType, String user, Long jobId, String workflowName, String stepName, String identifier,
            String orderId, String type, String state, String clazz, String message, Map<String, String> parameters)
            throws RemoteException {
        try (Connection c = Engine.connection();
             PreparedStatement ps = c.prepareStatement("INSERT INTO AUDIT_RECORD (HOSTNAME, EVENT_TYPE, JOB_ID, USER_NAME,"
                     + " WORKFLOW_NAME, STEP_NAME, IDENTIFIER, ORDER_ID, WORKFLOW_TYPE, WORKFLOW_STATE, CLAZZ, MESSAGE)"
                     + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[] {"AUDIT_ID"});
             PreparedStatement param = c.prepareStatement("INSERT INTO AUDIT_PARAMETER (AUDIT_ID, POSITION, NAME, VAL) VALUES (?, ?, ?, ?)")) {
            set(ps, Engine.hostName(), eventType, jobId, user, workflowName, stepName, identifier, orderId, type, state, clazz, message);
            ps.executeUpdate();
            long id;
            try (ResultSet key = ps.getGeneratedKeys()) {
                key.next();
                id = key.getLong(1);
            }
            if (parameters != null) {
                int position = 0;
                for (Map.Entry<String, String> p : parameters.entrySet()) {
                    set(param, id, position++, p.getKey(), p.getValue());
                    param.executeUpdate();
                }
            }
            return id;
        } catch (SQLException e) {
            throw Engine.remote(e);
        }
    }

    static Audit[] page(int pageSize, int first, String sortColumn, boolean descending, AuditFilterContent filter) throws SQLException {
        try (Connection c = Engine.connection()) {
            return Audit.findAllFiltered(c, pageSize, first + 1, sortColumn, descending, filter);
        }
    }

    static int count(AuditFilterContent filter) throws SQLException {
        try (Connection c = Engine.connection()) {
            return Audit.countFiltered(c, filter);
        }
    }

    static Audit get(long auditId) throws SQLException {
        try (Connection c = Engine.connection()) {
            return Audit.findById(c, auditId);
        }
    }

    static Map<String, String> parameters(long auditId) throws SQLException {
        Audit audit = get(auditId);
        return audit == null ? null : new LinkedHashMap<String, String>(audit.getParameters());
    }

    static AuditFilter[] filters(String[] roles) throws SQLException {
        List<AuditFilter> filters = new ArrayList<AuditFilter>();
        for (AuditFilter filter : select("", new Object[0])) {
            if (roles == null || Arrays.asList(roles).contains(filter.getRole())) {
                filters.add(filter);
            }
        }
        return filters.toArray(new AuditFilter[0]);
    }

    static AuditFilter filter(String name, String solution) throws SQLException {
        List<AuditFilter> found = select(KEY, new Object[] {name, solution, solution});
        return found.isEmpty() ? null : found.get(0);
    }

    static void deleteFilter(String name, String solution) throws SQLException {
        update("DELETE FROM AUDIT_FILTER" + KEY, name, solution, solution);
    }

    /** Creates the filter, or replaces the content of the one of that name and solution. */
    static void saveFilter(boolean create, String name, String solution, String hostName, String creator, String role,
            String fileName, String checksum, Date timestamp, String afData) throws SQLException {
        Timestamp time = timestamp == null ? null : new Timestamp(timestamp.getTime());
        if (create) {
            update("INSERT INTO AUDIT_FILTER (HOSTNAME, CREATOR, ROLENAME, FILENAME, CHECKSUM, TIMESTAMP, AFDATA, NAME, SOLUTION)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", hostName, creator, role, fileName, checksum, time, afData, name, solution);
        } else {
            update("UPDATE AUDIT_FILTER SET HOSTNAME = ?, CREATOR = ?, ROLENAME = ?, FILENAME = ?, CHECKSUM = ?, TIMESTAMP = ?,"
                    + " AFDATA = ?" + KEY, hostName, creator, role, fileName, checksum, time, afData, name, solution, solution);
        }
    }

    private static List<AuditFilter> select(String where, Object[] args) throws SQLException {
        List<AuditFilter> filters = new ArrayList<AuditFilter>();
        try (Connection c = Engine.connection();
             PreparedStatement ps = c.prepareStatement("SELECT * FROM AUDIT_FILTER" + where + " ORDER BY NAME, SOLUTION")) {
            set(ps, args);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    AuditFilter f = new AuditFilter();
                    f.setName(rs.getString("NAME"));
                    f.setSolution(rs.getString("SOLUTION"));
                    f.setHostName(rs.getString("HOSTNAME"));
                    f.setCreator(rs.getString("CREATOR"));
                    f.setRole(rs.getString("ROLENAME"));
                    f.setFileName(rs.getString("FILENAME"));
                    f.setChecksum(rs.getString("CHECKSUM"));
                    f.setTimestamp(rs.getTimestamp("TIMESTAMP"));
                    f.setAfData(rs.getString("AFDATA"));
                    filters.add(f);
                }
            }
        }
        return filters;
    }

    private static void update(String sql, Object... args) throws SQLException {
        try (Connection c = Engine.connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            set(ps, args);
            ps.executeUpdate();
        }
    }

    private static void set(PreparedStatement ps, Object... args) throws SQLException {
        for (int i = 0; i < args.length; i++) {
            ps.setObject(i + 1, args[i]);
        }
    }
}
