/*
 * Holds an immutable step length in minutes and builds a display label from it.
 */
package com.hp.ov.activator.mwfm.engine.module.selfmonitor.component;

import java.io.Serializable;

/** A step of the self-monitoring history, in minutes. */
public class Granularity implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long minutes;

    public Granularity(long minutes) {
        this.minutes = minutes;
    }

    public long getMinutes() {
        return minutes;
    }

    /**
     * Whole hours print as hours, so 120 gives "2 h", 90 gives "90 min", and 0 gives "0 h".
     */
    public String getLabel() {
        return minutes % 60 == 0 ? (minutes / 60) + " h" : minutes + " min";
    }
}
