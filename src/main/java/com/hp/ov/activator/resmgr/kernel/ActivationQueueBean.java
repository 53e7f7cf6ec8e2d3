/*
 * Exposes one activation row read-only: its fields are package-private and set directly by
 * TransactionsBean, and only the getters are public.
 */
package com.hp.ov.activator.resmgr.kernel;

import java.io.Serializable;
import java.util.Date;

/** An ongoing activation: a row of ACTIVATION_TRANSACTION. */
public class ActivationQueueBean implements Serializable {

    private static final long serialVersionUID = 1L;

    String jobId, hostName, workflowName, workflowOrderId, serviceId, atomicTask, lockParams;
    int priority, lockStatus, transactionState;
    /**
     * Set from a SQL timestamp, so it may hold a java.sql.Timestamp; it is null when the column is
     * null.
     */
    Date activationStartTime;
    long transactionSequence;

    public String getJobId() { return jobId; }
    public String getHostName() { return hostName; }
    public String getWorkflow_name() { return workflowName; }
    public String getWorkflowOrderId() { return workflowOrderId; }
    public String getServiceId() { return serviceId; }
    public int getPriority() { return priority; }
    public Date getActivationStartTime() { return activationStartTime; }
    public String getAtomicTask() { return atomicTask; }
    /**
     * Any non-zero lock status reads "Locked" (2 gives "Locked", 0 gives "Not locked"). This is
     * the same test as the lockedOnly filter's LOCK_STATUS <> 0.
     */
    public String getLockStatusAsString() { return lockStatus == 0 ? "Not locked" : "Locked"; }
    public String getLockParams() { return lockParams; }
    public long getTransactionSequence() { return transactionSequence; }
    public int getTransactionState() { return transactionState; }
}
