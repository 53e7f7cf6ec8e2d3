package com.hp.ov.activator.mwfm;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** The engine's answer to a self-monitoring request: the samples of each cluster node asked for. */
public class SystemDataResponseDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * HashMap: hosts come in no set order, and putting a host again replaces its data.
     */
    private final Map<String, SystemDataDescriptor> nodes = new HashMap<String, SystemDataDescriptor>();

    public void putClusterNodeSystemData(String host, SystemDataDescriptor data) {
        nodes.put(host, data);
    }

    public SystemDataDescriptor getClusterNodeSystemData(String host) {
        // Null for a host that was never put.
        return nodes.get(host);
    }
}
