package com.hp.ov.activator.mwfm.engine.module.usage.collection;

import java.io.Serializable;

/**
 * The engine's pay-as-you-go usage since its consolidated counters were last reset: requests and
 * the metered time they were counted in, the busiest interval, and the intervals over the threshold.
 */
public class ConsolidatedUsageData implements Serializable {

    /**
     * Serialized form: keep at 1L only while the field set stays compatible, or values written by
     * one side cannot be read by the other.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All values are fixed at construction; the class has no setters.
     */
    private final long totalNumberOfReqs, totalAccountedMs, maxNumberOfReqs, maxNumberOfReqsInterval, thresholdViolationsCount;

    public ConsolidatedUsageData(long totalNumberOfReqs, long totalAccountedMs, long maxNumberOfReqs,
            long maxNumberOfReqsInterval, long thresholdViolationsCount) {
        this.totalNumberOfReqs = totalNumberOfReqs;
        this.totalAccountedMs = totalAccountedMs;
        this.maxNumberOfReqs = maxNumberOfReqs;
        this.maxNumberOfReqsInterval = maxNumberOfReqsInterval;
        this.thresholdViolationsCount = thresholdViolationsCount;
    }

    /**
     * With getTotalAccountedMs gives the average rate, e.g. 600 requests over 60000 ms is 10 per
     * second.
     */
    public long getTotalNumberOfReqs() { return totalNumberOfReqs; }

    /** Milliseconds of metered time the total was counted in. */
    public long getTotalAccountedMs() { return totalAccountedMs; }

    /** Requests of the busiest interval. */
    public long getMaxNumberOfReqs() { return maxNumberOfReqs; }

    /** Length in milliseconds of the busiest interval. */
    public long getMaxNumberOfReqsInterval() { return maxNumberOfReqsInterval; }

    /**
     * Number of intervals whose requests went over the threshold.
     */
    public long getThresholdViolationsCount() { return thresholdViolationsCount; }
}
