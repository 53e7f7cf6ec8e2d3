/*
 * Holds one history point whose host, series, sample time and granularity are final and set once
 * in the constructor, while the value alone can be replaced afterwards.
 */
package com.hp.ov.activator.mwfm.engine.module.selfmonitor.component;

import java.io.Serializable;

/** One point of a self-monitoring history: a series' value on a host at a time, at a granularity. */
public class RrdData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String hostname;
    private final String seriesName;
    private final long sampleTime;
    private final Granularity granularity;
    private float value;

    public RrdData(String hostname, String seriesName, long sampleTime, Granularity granularity, float value) {
        this.hostname = hostname;
        this.seriesName = seriesName;
        this.sampleTime = sampleTime;
        this.granularity = granularity;
        this.value = value;
    }

    public String getHostname() {
        return hostname;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public long getSampleTime() {
        return sampleTime;
    }

    public Granularity getGranularity() {
        return granularity;
    }

    public float getValue() {
        return value;
    }

    /**
     * The only mutator, so a changed value still belongs to the same host, series, time and
     * granularity it was created with.
     */
    public void setValue(float value) {
        this.value = value;
    }
}
