/*
 * A Gauge for the activation queue; both numbers go unchanged to Gauge, which derives the
 * percentage in use.
 */
package com.hp.ov.activator.mwfm.engine.module.selfmonitor.component;

/** Self-monitoring sample: ActivationQueueSize. */
public class ActivationQueueSize extends Gauge {
    private static final long serialVersionUID = 1L;

    public ActivationQueueSize(long used, long maximum) {
        super(used, maximum);
    }
}
