/*
 * A Gauge for total jobs whose maximum is also exposed as a work-list length.
 */
package com.hp.ov.activator.mwfm.engine.module.selfmonitor.component;

/** Self-monitoring sample: TotalJobs. */
public class TotalJobs extends Gauge {
    private static final long serialVersionUID = 1L;

    public TotalJobs(long used, long maximum) {
        super(used, maximum);
    }

    /**
     * Same value as getMaximum.
     */
    public long getMaxWorkListLength() {
        return getMaximum();
    }
}
