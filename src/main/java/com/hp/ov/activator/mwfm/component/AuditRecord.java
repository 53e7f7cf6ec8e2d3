/*
 * A serializable holder for one audit record, filled through its setters and read through its
 * getters; it does no checking or conversion of its own. Every field starts as null, and any field
 * never set is read back as null. The date arrives already formatted as text in tsString, and the
 * workflow state is kept as text too.
 */
package com.hp.ov.activator.mwfm.component;

import java.io.Serializable;

/** One audit record as the service order view shows it: the Audit fields, the date as text. */
public class AuditRecord implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized records readable after the class is
     * recompiled, as long as its fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String audit_id, hostname, event_type, user_name, workflow_name, tsString, step_name, message,
            identifier, workflowOrderId, workflowType, workflowState, className;
    /**
     * A boxed Long, so a record with no job can hold null here.
     */
    private Long job_id;

    public String getAudit_id() { return audit_id; }
    public void setAudit_id(String audit_id) { this.audit_id = audit_id; }
    public String getHostname() { return hostname; }
    public void setHostname(String hostname) { this.hostname = hostname; }
    public String getEvent_type() { return event_type; }
    public void setEvent_type(String event_type) { this.event_type = event_type; }
    /**
     * Returns null if the job id was never set, so unboxing the result to a long would throw a
     * NullPointerException.
     */
    public Long getJob_id() { return job_id; }
    public void setJob_id(Long job_id) { this.job_id = job_id; }
    public String getUser_name() { return user_name; }
    public void setUser_name(String user_name) { this.user_name = user_name; }
    public String getWorkflow_name() { return workflow_name; }
    public void setWorkflow_name(String workflow_name) { this.workflow_name = workflow_name; }
    public String getTsString() { return tsString; }
    public void setTsString(String tsString) { this.tsString = tsString; }
    public String getStep_name() { return step_name; }
    public void setStep_name(String step_name) { this.step_name = step_name; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getIdentifier() { return identifier; }
    public void setIdentifier(String identifier) { this.identifier = identifier; }
    public String getWorkflowOrderId() { return workflowOrderId; }
    public void setWorkflowOrderId(String workflowOrderId) { this.workflowOrderId = workflowOrderId; }
    public String getWorkflowType() { return workflowType; }
    public void setWorkflowType(String workflowType) { this.workflowType = workflowType; }
    public String getWorkflowState() { return workflowState; }
    public void setWorkflowState(String workflowState) { this.workflowState = workflowState; }
    public void setClassName(String className) { this.className = className; }
}
