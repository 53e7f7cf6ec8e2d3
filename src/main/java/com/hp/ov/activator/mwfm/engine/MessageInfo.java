package com.hp.ov.activator.mwfm.engine;

import java.util.Date;

/** One row of the MESSAGES table: a message a job posted to a message queue. */
public class MessageInfo {

    /**
     * Package-private so DBMessageDAO in this package fills them directly; outside the package
     * only the getters are public.
     */
    long messageId, jobId;
    String hostName, queue, role, serviceId, workflowName, stepName, message;
    Date postDate;

    public long getMessageId() { return messageId; }
    public String getHostName() { return hostName; }
    public String getQueue() { return queue; }
    public String getRole() { return role; }
    public long getJobId() { return jobId; }
    public String getServiceId() { return serviceId; }
    public String getWorkflowName() { return workflowName; }
    public String getStepName() { return stepName; }
    public String getMessage() { return message; }
    public Date getPostDate() { return postDate; }
}
