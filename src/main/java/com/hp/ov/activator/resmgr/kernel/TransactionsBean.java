/*
 * Queries the ongoing activations through a caller's JDBC connection. trackOngoingActivations
 * builds a filtered SELECT and maps each row to an ActivationQueueBean. retrieveByJobId and
 * trackOngoingTransactions instead return XID handles, which read a transaction and its operations
 * later through the same connection. Statements and result sets are closed here; the connection
 * stays open and belongs to the caller.
 */
package com.hp.ov.activator.resmgr.kernel;

import com.hp.ov.activator.resmgr.TrackDescriptor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Reads the ongoing activation transactions the engine records in ACTIVATION_TRANSACTION (one a
 * transaction) and ACTIVATION_OPERATION (its operations).
 */
public final class TransactionsBean {

    /** Criteria keys, which are also the column names. */
    private static final List<String> CRITERIA = Arrays.asList("JOB_ID", "SERVICE_ID", "WORKFLOW_ORDER_ID",
            "WORKFLOW_TYPE", "WORKFLOW_STATE");

    /**
     * The class has only static methods, and the private constructor prevents instances.
     */
    private TransactionsBean() {
    }

    public static ArrayList<ActivationQueueBean> trackOngoingActivations(Connection c, Map<String, String> criteria)
            throws SQLException {
        // Defaults to all activations, locked or not.
        return trackOngoingActivations(c, criteria, false);
    }

    /** The ongoing activations whose columns equal the criteria (null: all); lockedOnly: those holding a lock. */
    public static ArrayList<ActivationQueueBean> trackOngoingActivations(Connection c, Map<String, String> criteria,
            boolean lockedOnly) throws SQLException {
        // Starting with an always-true condition lets every filter be appended with the same " AND
        // " prefix.
        StringBuilder sql = new StringBuilder("SELECT * FROM ACTIVATION_TRANSACTION WHERE 1 = 1");
        List<Object> args = new ArrayList<Object>();
        if (criteria != null) {
            for (Map.Entry<String, String> e : criteria.entrySet()) {
                // Keys go into the SQL text, so only listed column names are accepted; values are
                // bound as parameters. Null or empty values are dropped: {JOB_ID=42, SERVICE_ID=,
                // FOO=x} yields " AND JOB_ID = ?" with the single argument 42.
                if (CRITERIA.contains(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty()) {
                    sql.append(" AND ").append(e.getKey()).append(" = ?");
                    args.add(e.getValue());
                }
            }
        }
        if (lockedOnly) {
            sql.append(" AND LOCK_STATUS <> 0");
        }
        ArrayList<ActivationQueueBean> list = new ArrayList<ActivationQueueBean>();
        // Rows come back in transaction sequence order.
        try (PreparedStatement ps = c.prepareStatement(sql + " ORDER BY TRANSACTION_SEQ_ID")) {
            for (int i = 0; i < args.size(); i++) {
                // JDBC parameters count from 1, and args was filled in the same order as the
                // placeholders.
                ps.setObject(i + 1, args.get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ActivationQueueBean b = new ActivationQueueBean();
                    b.jobId = rs.getString("JOB_ID");
                    b.hostName = rs.getString("HOSTNAME");
                    b.workflowName = rs.getString("WORKFLOW_NAME");
                    b.workflowOrderId = rs.getString("WORKFLOW_ORDER_ID");
                    b.serviceId = rs.getString("SERVICE_ID");
                    b.priority = rs.getInt("PRIORITY");
                    b.activationStartTime = rs.getTimestamp("START_TIME");
                    b.atomicTask = rs.getString("ATOMIC_TASK");
                    b.lockStatus = rs.getInt("LOCK_STATUS");
                    b.lockParams = rs.getString("LOCK_PARAMS");
                    b.transactionSequence = rs.getLong("TRANSACTION_SEQ_ID");
                    b.transactionState = rs.getInt("STATE");
                    list.add(b);
                }
            }
        }
        return list;
    }

    /** The ongoing transaction of that sequence id, or null. */
    public static TrackDescriptor trackOngoingTransactions(Connection c, String transactionSeqId) throws SQLException {
        // A non-numeric id throws NumberFormatException before any query runs; a missing row gives
        // null from track.
        return new XID(c, Long.parseLong(transactionSeqId)).track();
    }

    /** The ongoing transactions of the job; null when it has none. */
    public static XID[] retrieveByJobId(Connection c, long jobId) throws SQLException {
        List<XID> list = new ArrayList<XID>();
        try (PreparedStatement ps = c.prepareStatement(
                "SELECT TRANSACTION_SEQ_ID FROM ACTIVATION_TRANSACTION WHERE JOB_ID = ? ORDER BY TRANSACTION_SEQ_ID")) {
            ps.setLong(1, jobId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Each XID keeps only the connection and the id, so the connection must still
                    // be open when track is called.
                    list.add(new XID(c, rs.getLong(1)));
                }
            }
        }
        // No match gives null, not an empty array, so callers must check for it.
        return list.isEmpty() ? null : list.toArray(new XID[0]);
    }
}
