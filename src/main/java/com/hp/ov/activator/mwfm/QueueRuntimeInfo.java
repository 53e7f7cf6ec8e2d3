package com.hp.ov.activator.mwfm;

import java.io.Serializable;

/** A queue's figures on one cluster node. */
public class QueueRuntimeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * One entry of QueueInfo.runtimeInfo, for the node named by hostname.
     */
    public String hostname;
    public long queuedItems, runItems, runningItems;
    public Throwable throwable;
}
