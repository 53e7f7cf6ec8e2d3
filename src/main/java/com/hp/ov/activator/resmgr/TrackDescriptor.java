package com.hp.ov.activator.resmgr;

import java.io.Serializable;
import java.util.Date;

/** An activation transaction with its operations, as the track pages show it. */
public class TrackDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    public String jobId, serviceId, workflowOrderId, workflowName, hostName, workflowType, workflowState, uid;
    public Date startTime;
    public long transactionSeqId;
    /**
     * One of the XIDStates codes; unknown codes still print through XIDStates.stateToString.
     */
    public int state;
    public XidSerial xidSer;
    /**
     * XID.track fills this in OPERATION_NO order, and it is an empty array, never null, when the
     * transaction has no operations.
     */
    public OperationDescriptor[] opDes;
}
