package com.hp.ov.activator.mwfm.engine.standin;

import com.hp.ov.activator.mwfm.MessageDescriptor;
import com.hp.ov.activator.mwfm.MessageQueueDescriptor;
import com.hp.ov.activator.mwfm.component.WFDBException;
import com.hp.ov.activator.mwfm.component.WFException;
import com.hp.ov.activator.mwfm.component.WFNoSuchMessageException;
import com.hp.ov.activator.mwfm.component.WFNoSuchQueueException;
import com.hp.ov.activator.mwfm.component.WFNotAuthorizedException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in engine: the message queues. Jobs post messages to named queues; they are kept in the
 * MESSAGES table of the UI database, which the web console also reads (DBMessageDAO). A queue
 * exists while it holds messages. Administrators may delete messages.
 */
final class Messages {

    /** The columns a queue page may be sorted by, as the console names them. */
    private static final List<String> SORT_COLUMNS = Arrays.asList("message_id", "job_id", "service_id",
            "workflow_order_id", "hostname", "workflow_name", "timestamp", "workflow_type", "workflow_state",
            "step_name", "message");

    /** Criteria keys of getMessages. */
    private static final List<String> CRITERIA = Arrays.asList("JOB_ID", "SERVICE_ID", "WORKFLOW_ORDER_ID",
            "WORKFLOW_TYPE", "WORKFLOW_STATE");

    private Messages() {
    }

    /**
     * A job posts a message to a message queue, for users of the role (null: any); returns its id.
     * The job engine calls this when a job's step sends a message.
     */
    static long post(String queue, String role, long jobId, String serviceId, String orderId, String workflowName,
            String type, String state, String stepName, String message) throws RemoteException {
        try (Connection c = Engine.connection();
             PreparedStatement ps = c.prepareStatement("INSERT INTO MESSAGES (QUEUE_NAME, ROLE_NAME, JOB_ID, SERVICE_ID,"
                     + " WORKFLOW_ORDER_ID, HOSTNAME, WORKFLOW_NAME, WORKFLOW_TYPE, WORKFLOW_STATE, STEP_NAME, MESSAGE)"
                     + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[] {"MESSAGE_ID"})) {
            Object[] values = {queue, role, jobId, serviceId, orderId, Engine.hostName(), workflowName, type, state, stepName, message};
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
            try (ResultSet key = ps.getGeneratedKeys()) {
                key.next();
                return key.getLong(1);
            }
        } catch (SQLException e) {
            throw Engine.remote(e);
        }
    }

    static String[] queues() throws WFException {
        List<String> queues = new ArrayList<String>();
        query("SELECT DISTINCT QUEUE_NAME FROM MESSAGES ORDER BY QUEUE_NAME", rs -> queues.add(rs.getString(1)));
        return queues.toArray(new String[0]);
    }

    static int count(String queue) throws WFException {
        int[] count = new int[1];
        query("SELECT COUNT(*) FROM MESSAGES WHERE QUEUE_NAME = ?", rs -> count[0] = rs.getInt(1), queue);
        return count[0];
    }

    static MessageQueueDescriptor page(String queue, int offset, int len, String sortField, boolean ascending) throws WFException {
        if (count(queue) == 0) {
            throw new WFNoSuchQueueException("No message queue " + queue);
        }
        String column = sortField != null && SORT_COLUMNS.contains(sortField.toLowerCase()) ? sortField : "message_id";
        String direction = ascending ? " ASC" : " DESC";
        return new MessageQueueDescriptor(queue, select("WHERE QUEUE_NAME = ? ORDER BY " + column + direction
                + ", MESSAGE_ID" + direction + " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY", queue, offset, len));
    }

    /** Every queue that holds messages, with all its messages. */
    static MessageQueueDescriptor[] all() throws WFException {
        String[] names = queues();
        MessageQueueDescriptor[] all = new MessageQueueDescriptor[names.length];
        for (int i = 0; i < names.length; i++) {
            all[i] = new MessageQueueDescriptor(names[i], select("WHERE QUEUE_NAME = ? ORDER BY MESSAGE_ID", names[i]));
        }
        return all;
    }

    static MessageDescriptor[] find(Map<String, String> criteria, int max) throws WFException {
        List<Object> args = new ArrayList<Object>();
        String where = where(criteria, args);
        args.add(max);
        return select(where + " ORDER BY MESSAGE_ID FETCH FIRST ? ROWS ONLY", args.toArray());
    }

    static void delete(boolean admin, String queue, long messageId) throws WFException {
        if (!admin) {
            throw new WFNotAuthorizedException("Only administrators may delete messages");
        }
        if (update("DELETE FROM MESSAGES WHERE QUEUE_NAME = ? AND MESSAGE_ID = ?", queue, messageId) == 0) {
            throw new WFNoSuchMessageException("Message " + messageId + " not found in queue " + queue);
        }
    }

    static void deleteAll(boolean admin, String queue, Date upTo) throws WFException {
        if (!admin) {
            throw new WFNotAuthorizedException("Only administrators may delete messages");
        }
        if (update("DELETE FROM MESSAGES WHERE QUEUE_NAME = ? AND TIMESTAMP <= ?", queue, new Timestamp(upTo.getTime())) == 0
                && count(queue) == 0) {
            throw new WFNoSuchQueueException("No message queue " + queue);
        }
    }

    /** The WHERE clause of the criteria whose keys are known columns, their values added to args. */
    private static String where(Map<String, String> criteria, List<Object> args) {
        StringBuilder where = new StringBuilder("WHERE 1 = 1");
        for (Map.Entry<String, String> criterion : criteria.entrySet()) {
            if (CRITERIA.contains(criterion.getKey())) {
                where.append(" AND ").append(criterion.getKey()).append(" = ?");
                args.add(criterion.getValue());
            }
        }
        return where.toString();
    }

    /** Deletes the messages of all queues whose columns equal the criteria, as find selects them. */
    static void deleteAll(boolean admin, Map<String, String> criteria) throws WFException {
        if (!admin) {
            throw new WFNotAuthorizedException("Only administrators may delete messages");
        }
        List<Object> args = new ArrayList<Object>();
        String where = where(criteria, args);
        update("DELETE FROM MESSAGES " + where, args.toArray());
    }

    private static MessageDescriptor[] select(String where, Object... args) throws WFException {
        List<MessageDescriptor> messages = new ArrayList<MessageDescriptor>();
        query("SELECT * FROM MESSAGES " + where, rs -> {
            MessageDescriptor m = new MessageDescriptor();
            m.messageId = rs.getLong("MESSAGE_ID");
            m.jobId = rs.getLong("JOB_ID");
            m.queue = rs.getString("QUEUE_NAME");
            m.serviceId = rs.getString("SERVICE_ID");
            m.workflowOrderId = rs.getString("WORKFLOW_ORDER_ID");
            m.hostName = rs.getString("HOSTNAME");
            m.workflowName = rs.getString("WORKFLOW_NAME");
            m.postDate = rs.getTimestamp("TIMESTAMP");
            m.workflowType = rs.getString("WORKFLOW_TYPE");
            m.workflowState = rs.getString("WORKFLOW_STATE");
            m.stepName = rs.getString("STEP_NAME");
            m.message = rs.getString("MESSAGE");
            messages.add(m);
        }, args);
        return messages.toArray(new MessageDescriptor[0]);
    }

    private interface Row {
        void read(ResultSet rs) throws SQLException;
    }

    private static void query(String sql, Row row, Object... args) throws WFException {
        try (Connection c = Engine.connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    row.read(rs);
                }
            }
        } catch (SQLException e) {
            throw new WFDBException("Message queue database error: " + e.getMessage());
        }
    }

    private static int update(String sql, Object... args) throws WFException {
        try (Connection c = Engine.connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new WFDBException("Message queue database error: " + e.getMessage());
        }
    }
}
