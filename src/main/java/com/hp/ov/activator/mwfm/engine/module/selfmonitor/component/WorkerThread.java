/*
 * A Gauge for worker threads whose maximum is also exposed as a thread limit.
 */
package com.hp.ov.activator.mwfm.engine.module.selfmonitor.component;

/** Self-monitoring sample: WorkerThread. */
public class WorkerThread extends Gauge {
    private static final long serialVersionUID = 1L;

    public WorkerThread(long used, long maximum) {
        super(used, maximum);
    }

    /**
     * Same value as getMaximum.
     */
    public long getMaxThreads() {
        return getMaximum();
    }
}
