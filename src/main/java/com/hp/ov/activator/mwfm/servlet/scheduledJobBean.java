/*
 * Holds fourteen text fields of the schedule form. Each field has a getter and a setter that pass
 * the value through unchanged, with no parsing, trimming or checks.
 */
package com.hp.ov.activator.mwfm.servlet;

import java.io.Serializable;

/**
 * The schedule form's last entries, kept in the session as "scheduledJob" by ScheduleJobServlet so
 * that jsp/saShowScheduledJob.jsp shows them again after a refusal. Values are as the user typed them.
 */
public class scheduledJobBean implements Serializable {

    /**
     * Changing this value makes beans serialized before the change, for example with a stored
     * session, fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field is a String, including the times, periods and flags, so any conversion or
     * validation happens outside this bean. A field that is never set stays null.
     */
    private String workflowName, jobId, operation, scheduleTime, repeatingPeriod, repeatingPeriodUnit, endRepeating, groupId,
            description, status, current, serviceId, repeatingType, handlePastSchedulings;

    /**
     * Null and empty values are stored as given.
     */
    public String getWorkflowName() { return workflowName; }
    public void setWorkflowName(String v) { workflowName = v; }
    public String getJobId() { return jobId; }
    public void setJobId(String v) { jobId = v; }
    public String getOperation() { return operation; }
    public void setOperation(String v) { operation = v; }
    public String getScheduleTime() { return scheduleTime; }
    public void setScheduleTime(String v) { scheduleTime = v; }
    public String getRepeatingPeriod() { return repeatingPeriod; }
    public void setRepeatingPeriod(String v) { repeatingPeriod = v; }
    public String getRepeatingPeriodUnit() { return repeatingPeriodUnit; }
    public void setRepeatingPeriodUnit(String v) { repeatingPeriodUnit = v; }
    public String getEndRepeating() { return endRepeating; }
    public void setEndRepeating(String v) { endRepeating = v; }
    public String getGroupId() { return groupId; }
    public void setGroupId(String v) { groupId = v; }
    public String getDescription() { return description; }
    public void setDescription(String v) { description = v; }
    public String getStatus() { return status; }
    public void setStatus(String v) { status = v; }
    public String getCurrent() { return current; }
    public void setCurrent(String v) { current = v; }
    public String getServiceId() { return serviceId; }
    public void setServiceId(String v) { serviceId = v; }
    public String getRepeatingType() { return repeatingType; }
    public void setRepeatingType(String v) { repeatingType = v; }
    public String getHandlePastSchedulings() { return handlePastSchedulings; }
    public void setHandlePastSchedulings(String v) { handlePastSchedulings = v; }
}
