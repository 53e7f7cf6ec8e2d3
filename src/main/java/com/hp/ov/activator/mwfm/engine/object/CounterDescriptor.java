package com.hp.ov.activator.mwfm.engine.object;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** The engine's job counters: totals over the cluster, and the counters of each node by host name. */
public class CounterDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The totals are fixed; only the per-node map changes after construction.
     */
    private final int runningJobsCount, scheduledJobsCount, waitingJobsCount, queueCount;
    /**
     * Host name to that node's own counters.
     */
    private final Map<String, CounterDescriptor> nodes = new HashMap<String, CounterDescriptor>();

    public CounterDescriptor(int runningJobsCount, int scheduledJobsCount, int waitingJobsCount, int queueCount) {
        this.runningJobsCount = runningJobsCount;
        this.scheduledJobsCount = scheduledJobsCount;
        this.waitingJobsCount = waitingJobsCount;
        this.queueCount = queueCount;
    }

    /** The counters of one node, or null for a host the engine does not know. */
    public CounterDescriptor getCounters(String host) {
        return nodes.get(host);
    }

    public void setCounters(String host, CounterDescriptor counters) {
        // A second call for the same host replaces its earlier counters.
        nodes.put(host, counters);
    }

    public int getRunningJobsCount() { return runningJobsCount; }

    public int getScheduledJobsCount() { return scheduledJobsCount; }

    /** Jobs waiting in queues for a user. */
    public int getWaitingJobsCounts() { return waitingJobsCount; }

    /** Jobs waiting in the activation queues. */
    public int getQueueCount() { return queueCount; }
}
