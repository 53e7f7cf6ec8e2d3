/*
 * Wraps the array of queue configurations that WFManager.getQueueingInfo returns.
 */
package com.hp.ov.activator.mwfm;

import java.io.Serializable;

/** The configured operator queues. */
public class QueueingInfoDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    public QueueInfo[] queuesInfo;
}
