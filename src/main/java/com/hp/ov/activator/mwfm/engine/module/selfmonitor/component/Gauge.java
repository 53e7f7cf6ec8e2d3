package com.hp.ov.activator.mwfm.engine.module.selfmonitor.component;

import java.io.Serializable;

/** One current self-monitoring sample: the amount in use and the most there may be (0 when unknown). */
public class Gauge implements Serializable {
    private static final long serialVersionUID = 1L;

    private long used;
    private long maximum;

    /**
     * Leaves used and maximum at 0, which gives a percent of 0.
     */
    public Gauge() {
    }

    public Gauge(long used, long maximum) {
        this.used = used;
        this.maximum = maximum;
    }

    public long getUsed() {
        return used;
    }

    /**
     * Only the amount in use can change; the maximum is fixed at construction.
     */
    public void setUsed(long used) {
        this.used = used;
    }

    public long getMaximum() {
        return maximum;
    }

    /** The share in use, 0 to 1; 0 when the maximum is not known. */
    public float getPercentUsed() {
        // For example, 3 used of 20 gives 0.15. The check also avoids dividing by zero.
        return maximum <= 0 ? 0F : (float) used / maximum;
    }

    /** The percent image for the share in use, in tenths: "00" to "10". */
    public String getPercentImageName() {
        float p = getPercentUsed();
        // Truncates to tenths, so 0.15 gives "01" and 0.999 gives "09". Anything from 1 up gives
        // "10".
        return p < 1F ? "0" + (int) (p * 10F) : "10";
    }
}
