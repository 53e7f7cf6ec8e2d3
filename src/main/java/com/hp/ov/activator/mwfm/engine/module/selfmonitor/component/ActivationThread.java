/*
 * A Gauge for activation threads that also exposes its maximum under a second getter.
 */
package com.hp.ov.activator.mwfm.engine.module.selfmonitor.component;

/** Self-monitoring sample: ActivationThread. */
public class ActivationThread extends Gauge {
    private static final long serialVersionUID = 1L;

    public ActivationThread(long used, long maximum) {
        super(used, maximum);
    }

    /**
     * Same value as getMaximum.
     */
    public long getMaximumAllowed() {
        return getMaximum();
    }
}
