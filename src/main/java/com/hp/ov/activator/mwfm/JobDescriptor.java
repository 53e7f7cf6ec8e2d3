/*
 * Holds the fields reported for one job as public fields with matching getters; nothing is checked
 * or copied, and the strings and start time stay null until set. compareTo orders descriptors by
 * jobId alone, ascending, so sorting a list of them sorts by job id.
 */
package com.hp.ov.activator.mwfm;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** What every job descriptor holds: the job, its workflow and where it stands. Ordered by job id. */
public class JobDescriptor implements Serializable, Comparable<JobDescriptor> {

    private static final long serialVersionUID = 1L;

    public long jobId;
    public String serviceId, hostName, name, status, stepName, description, workflowOrderId, workflowState, workflowType;
    public Date startTime;
    /** The case packet variables the caller asked for, by label. */
    public HashMap<String, Object> selectedCasePacketVars = new HashMap<String, Object>();

    public long getJobId() { return jobId; }
    public String getServiceId() { return serviceId; }
    public String getHostName() { return hostName; }
    public String getName() { return name; }
    public String getStatus() { return status; }
    public String getStepName() { return stepName; }
    public String getDescription() { return description; }
    public String getWorkflowOrderId() { return workflowOrderId; }
    public String getWorkflowState() { return workflowState; }
    public String getWorkflowType() { return workflowType; }
    public Date getStartTime() { return startTime; }
    /**
     * Returns the descriptor's own map, so changes through it show in the field.
     */
    public Map<String, Object> getSelectedCasePacketVars() { return selectedCasePacketVars; }

    @Override
    public int compareTo(JobDescriptor o) {
        // Long.compare gives a negative, zero or positive result without the overflow that
        // subtracting two longs could cause: jobs 5 and 9 compare as negative.
        return Long.compare(jobId, o.jobId);
    }
}
