/*
 * A Gauge for memory; the no-argument constructor leaves used and maximum at 0, so the share in
 * use reads 0.
 */
package com.hp.ov.activator.mwfm.engine.module.selfmonitor.component;

/** Self-monitoring sample: Memory. */
public class Memory extends Gauge {
    private static final long serialVersionUID = 1L;

    public Memory() {
    }

    public Memory(long used, long maximum) {
        super(used, maximum);
    }
}
