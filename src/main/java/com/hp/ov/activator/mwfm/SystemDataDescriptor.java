/*
 * Collects one cluster node's self-monitoring data in two maps keyed by sample name: current
 * values and arrays of historical samples. Callers store data with the put methods and read it by
 * name. SystemDataResponseDescriptor files one instance per host.
 */
package com.hp.ov.activator.mwfm;

import com.hp.ov.activator.mwfm.engine.module.selfmonitor.component.RrdData;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** The self-monitoring samples of one cluster node: current values, or histories, by sample name. */
public class SystemDataDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * LinkedHashMap keeps insertion order, so sample names come back in the order they were first
     * put; putting a name again replaces its value but keeps its original position.
     */
    private final Map<String, Object> current = new LinkedHashMap<String, Object>();
    private final Map<String, RrdData[]> history = new LinkedHashMap<String, RrdData[]>();

    public void putSystemData(String name, Object sample) {
        current.put(name, sample);
    }

    public void putHistoricalSystemData(String name, RrdData[] samples) {
        history.put(name, samples);
    }

    public Object getSystemData(String name) {
        // Returns null for a name that was never put or that was put with a null value.
        return current.get(name);
    }

    public RrdData[] getHistoricalSystemData(String name) {
        return history.get(name);
    }

    /**
     * Lists only the names of current samples, not of histories, and returns the live key view, so
     * removing a name through it also removes that sample.
     */
    public Set<String> getSystemDataSampleNames() {
        return current.keySet();
    }
}
