package com.hp.ov.activator.mwfm.engine.standin;

import com.hp.ov.activator.mwfm.component.WFDBException;
import com.hp.ov.activator.resmgr.AtomicServices;
import com.hp.ov.activator.resmgr.XIDStates;
import com.hp.ov.activator.resmgr.XidSerial;
import com.hp.ov.activator.resmgr.kernel.ActivationQueueBean;
import com.hp.ov.activator.resmgr.kernel.TransactionsBean;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * Stand-in engine: activation transactions. A job's first action step opens its transaction in
 * ACTIVATION_TRANSACTION; each action step is one operation in ACTIVATION_OPERATION: executing
 * while its delay runs, then done, or, for a step with fail=CODE, interrupted with that major code,
 * which rolls the transaction back (its done operations become undone); a step with lock=ARGS
 * makes the transaction hold a lock on ARGS. The transaction is ongoing until the job ends.
 */
final class Activations {

    private Activations() {
    }

    /** The job's action step reached the operation status (AtomicServices). */
    static synchronized void operation(Jobs.Job job, Jobs.Step step, int status) {
        try (Connection c = Engine.connection()) {
            long tx = transaction(c, job, step);
            int major = 0;
            if (status == AtomicServices.INTERRUPTED) {
                major = Integer.parseInt(step.arg("fail"));
                update(c, "UPDATE ACTIVATION_OPERATION SET STATUS = ? WHERE TRANSACTION_SEQ_ID = ? AND STATUS = ?",
                        AtomicServices.UNDONE, tx, AtomicServices.DONE);
                update(c, "UPDATE ACTIVATION_TRANSACTION SET STATE = ? WHERE TRANSACTION_SEQ_ID = ?", XIDStates.ROLLED_BACK, tx);
            }
            if (update(c, "UPDATE ACTIVATION_OPERATION SET STATUS = ?, MAJOR_CODE = ? WHERE TRANSACTION_SEQ_ID = ? AND NAME = ?"
                    + " AND STATUS = ?", status, major, tx, step.name, AtomicServices.EXECUTING) == 0) {
                update(c, "INSERT INTO ACTIVATION_OPERATION (TRANSACTION_SEQ_ID, OPERATION_NO, NAME, STATUS, MAJOR_CODE)"
                        + " SELECT ?, COUNT(*) + 1, ?, ?, ? FROM ACTIVATION_OPERATION WHERE TRANSACTION_SEQ_ID = ?",
                        tx, step.name, status, major, tx);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** The job's transaction, opened at its first action step; the step becomes its atomic task. */
    private static long transaction(Connection c, Jobs.Job job, Jobs.Step step) throws SQLException {
        String lock = step.arg("lock");
        try (PreparedStatement ps = c.prepareStatement("SELECT TRANSACTION_SEQ_ID FROM ACTIVATION_TRANSACTION WHERE JOB_ID = ?")) {
            ps.setLong(1, job.id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    long tx = rs.getLong(1);
                    update(c, "UPDATE ACTIVATION_TRANSACTION SET ATOMIC_TASK = ?, PRIORITY = ? WHERE TRANSACTION_SEQ_ID = ?",
                            step.name, job.cp.get("PRIORITY"), tx);
                    if (lock != null) {
                        update(c, "UPDATE ACTIVATION_TRANSACTION SET LOCK_STATUS = 1, LOCK_PARAMS = ? WHERE TRANSACTION_SEQ_ID = ?", lock, tx);
                    }
                    return tx;
                }
            }
        }
        long tx;
        try (PreparedStatement ps = c.prepareStatement("SELECT NEXT VALUE FOR ACTIVATION_TRANSACTION_SEQ");
             ResultSet rs = ps.executeQuery()) {
            rs.next();
            tx = rs.getLong(1);
        }
        String gtrid = XidSerial.byteToHexString((Engine.hostName() + "/" + job.id).getBytes(StandardCharsets.UTF_8));
        String bqual = XidSerial.byteToHexString(String.valueOf(tx).getBytes(StandardCharsets.UTF_8));
        update(c, "INSERT INTO ACTIVATION_TRANSACTION (TRANSACTION_SEQ_ID, FORMAT_ID, GTRID, BQUAL, JOB_ID, SERVICE_ID,"
                + " WORKFLOW_ORDER_ID, WORKFLOW_NAME, HOSTNAME, WORKFLOW_TYPE, WORKFLOW_STATE, START_TIME, STATE, PRIORITY,"
                + " ATOMIC_TASK, LOCK_STATUS, LOCK_PARAMS) VALUES (?, 1, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                tx, gtrid, bqual, job.id, str(job.cp.get("SERVICE_ID")), str(job.cp.get("ORDER_ID")), job.wf.name,
                Engine.hostName(), str(job.cp.get("TYPE")), str(job.cp.get("STATE")), new Timestamp(System.currentTimeMillis()),
                XIDStates.ACTIVE, job.cp.get("PRIORITY"), step.name, lock == null ? 0 : 1, lock);
        return tx;
    }

    /** The job ended: its transaction is no longer ongoing. */
    static synchronized void end(Jobs.Job job) {
        try (Connection c = Engine.connection()) {
            update(c, "DELETE FROM ACTIVATION_TRANSACTION WHERE JOB_ID = ?", job.id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    static List<ActivationQueueBean> ongoing(Map<String, String> criteria, boolean lockedOnly) throws WFDBException {
        try (Connection c = Engine.connection()) {
            return TransactionsBean.trackOngoingActivations(c, criteria, lockedOnly);
        } catch (SQLException e) {
            throw new WFDBException("Activation database error: " + e.getMessage());
        }
    }

    private static String str(Object o) {
        return o == null ? null : o.toString();
    }

    private static int update(Connection c, String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            return ps.executeUpdate();
        }
    }
}
