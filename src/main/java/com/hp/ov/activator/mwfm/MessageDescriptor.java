package com.hp.ov.activator.mwfm;

import java.io.Serializable;
import java.util.Date;

/** A message a job posted to a message queue, as the engine hands it out. */
public class MessageDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Public fields with no constructor; any field not filled in stays 0 or null.
     */
    public long messageId, jobId;
    public String queue, message, serviceId, hostName, workflowName, stepName, workflowOrderId, workflowState, workflowType;
    public Date postDate;

    public long getMessageId() {
        return messageId;
    }

    public String getQueue() {
        return queue;
    }
}
