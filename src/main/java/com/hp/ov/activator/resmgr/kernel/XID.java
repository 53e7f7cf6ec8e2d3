/*
 * Reads one activation transaction by its sequence id, on demand. track first loads the
 * ACTIVATION_TRANSACTION row and, if it exists, its ACTIVATION_OPERATION rows in operation order,
 * and builds a TrackDescriptor from them. Each call queries again, so the result reflects the
 * tables at that moment. GTRID and BQUAL are read as hex text and turned into byte arrays for the
 * XidSerial.
 */
package com.hp.ov.activator.resmgr.kernel;

import com.hp.ov.activator.resmgr.OperationDescriptor;
import com.hp.ov.activator.resmgr.TrackDescriptor;
import com.hp.ov.activator.resmgr.XidSerial;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** An ongoing activation transaction, read through the connection it was found with. */
public class XID {

    /**
     * Supplied by the creator and never closed here.
     */
    private final Connection c;
    private final long seqId;

    /**
     * Package-private, so instances are created inside this package, as TransactionsBean does.
     */
    XID(Connection c, long seqId) {
        this.c = c;
        this.seqId = seqId;
    }

    /** The transaction with its operations; null when it is no longer ongoing. */
    public TrackDescriptor track() throws SQLException {
        TrackDescriptor t = new TrackDescriptor();
        try (PreparedStatement ps = c.prepareStatement("SELECT * FROM ACTIVATION_TRANSACTION WHERE TRANSACTION_SEQ_ID = ?")) {
            ps.setLong(1, seqId);
            try (ResultSet rs = ps.executeQuery()) {
                // Returns before the operations query, so a transaction that is gone from the
                // table yields null, not an empty descriptor.
                if (!rs.next()) {
                    return null;
                }
                t.transactionSeqId = seqId;
                t.jobId = rs.getString("JOB_ID");
                t.serviceId = rs.getString("SERVICE_ID");
                t.workflowOrderId = rs.getString("WORKFLOW_ORDER_ID");
                t.workflowName = rs.getString("WORKFLOW_NAME");
                t.hostName = rs.getString("HOSTNAME");
                t.workflowType = rs.getString("WORKFLOW_TYPE");
                t.workflowState = rs.getString("WORKFLOW_STATE");
                t.startTime = rs.getTimestamp("START_TIME");
                t.state = rs.getInt("STATE");
                // uid joins the two texts as stored, for example "0a0b:01".
                t.uid = rs.getString("GTRID") + ":" + rs.getString("BQUAL");
                t.xidSer = new XidSerial(rs.getInt("FORMAT_ID"), bytes(rs.getString("GTRID")), bytes(rs.getString("BQUAL")));
            }
        }
        List<OperationDescriptor> ops = new ArrayList<OperationDescriptor>();
        try (PreparedStatement ps = c.prepareStatement(
                "SELECT * FROM ACTIVATION_OPERATION WHERE TRANSACTION_SEQ_ID = ? ORDER BY OPERATION_NO")) {
            ps.setLong(1, seqId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    OperationDescriptor o = new OperationDescriptor();
                    o.number = rs.getInt("OPERATION_NO");
                    o.name = rs.getString("NAME");
                    o.status = rs.getInt("STATUS");
                    o.majorCode = rs.getInt("MAJOR_CODE");
                    o.minorCode = rs.getInt("MINOR_CODE");
                    ops.add(o);
                }
            }
        }
        // No operations gives an empty array, never null.
        t.opDes = ops.toArray(new OperationDescriptor[0]);
        return t;
    }

    private static byte[] bytes(String hex) {
        // Prefixing "1" keeps leading zero bytes and, for even-length text, makes the first byte
        // always 0x01, which is then dropped. For example, "000a" becomes 0x1000a, giving bytes 01
        // 00 0a and the result 00 0a. Expects two hex digits per byte.
        byte[] b = new BigInteger("1" + hex, 16).toByteArray();
        return java.util.Arrays.copyOfRange(b, 1, b.length);
    }
}
