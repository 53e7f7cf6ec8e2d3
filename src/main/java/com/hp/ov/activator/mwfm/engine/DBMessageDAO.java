/*
 * Reads one page of the MESSAGES table, optionally filtered by queue, host and a date range, and
 * turns each row into a MessageInfo. The caller supplies the connection and keeps ownership of it:
 * only the statement and result set are closed here. Any SQLException is rethrown as a
 * WFDBException.
 */
package com.hp.ov.activator.mwfm.engine;

import com.hp.ov.activator.mwfm.component.WFDBException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Reads the message queues' messages from the MESSAGES table of the UI database. */
public class DBMessageDAO {

    /**
     * The messages from the 1-based row startIndex to lastIndex (inclusive), in message id order, of
     * the queue and host posted between the dates. An empty or null queue, host or date selects all.
     */
    public List<MessageInfo> getMessagesFromDB(Connection c, String queueName, String hostName, Date beginDate,
            Date endDate, int startIndex, int lastIndex) throws WFDBException {
        // A null parameter makes COALESCE fall back to the column, so that test compares the
        // column with itself and passes for any non-null value. A row with NULL in that column
        // still fails the test. OFFSET and FETCH then take a single page of the sorted rows.
        String sql = "SELECT * FROM MESSAGES WHERE QUEUE_NAME = COALESCE(?, QUEUE_NAME) AND HOSTNAME = COALESCE(?, HOSTNAME)"
                + " AND TIMESTAMP >= COALESCE(?, TIMESTAMP) AND TIMESTAMP <= COALESCE(?, TIMESTAMP)"
                + " ORDER BY MESSAGE_ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";
        List<MessageInfo> messages = new ArrayList<MessageInfo>();
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            // An empty name is sent as null so that, like null, it selects every queue; the same
            // holds for the host.
            ps.setString(1, queueName == null || queueName.isEmpty() ? null : queueName);
            ps.setString(2, hostName == null || hostName.isEmpty() ? null : hostName);
            ps.setTimestamp(3, beginDate == null ? null : new Timestamp(beginDate.getTime()));
            ps.setTimestamp(4, endDate == null ? null : new Timestamp(endDate.getTime()));
            // Converts the 1-based start to a row count to skip. For startIndex 21 and lastIndex
            // 40, the offset is 20 and the fetch below is 20 rows, which gives rows 21 to 40.
            ps.setInt(5, startIndex - 1);
            ps.setInt(6, lastIndex - startIndex + 1);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    MessageInfo m = new MessageInfo();
                    // getLong returns 0 when the column is SQL NULL.
                    m.messageId = rs.getLong("MESSAGE_ID");
                    m.jobId = rs.getLong("JOB_ID");
                    m.hostName = rs.getString("HOSTNAME");
                    m.queue = rs.getString("QUEUE_NAME");
                    m.role = rs.getString("ROLE_NAME");
                    m.serviceId = rs.getString("SERVICE_ID");
                    m.workflowName = rs.getString("WORKFLOW_NAME");
                    m.stepName = rs.getString("STEP_NAME");
                    m.message = rs.getString("MESSAGE");
                    m.postDate = rs.getTimestamp("TIMESTAMP");
                    messages.add(m);
                }
            }
        } catch (SQLException e) {
            // Only the SQLException's message is carried over, because WFDBException takes no
            // cause.
            throw new WFDBException("Reading messages failed: " + e.getMessage());
        }
        // Empty when no row matches; the result is never null.
        return messages;
    }
}
