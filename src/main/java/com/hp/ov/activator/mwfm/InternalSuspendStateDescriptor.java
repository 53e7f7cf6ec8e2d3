package com.hp.ov.activator.mwfm;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Whether each cluster node has suspended itself (internally, e.g. on losing a resource it needs). */
public class InternalSuspendStateDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int RESUMED = 0, SUSPENDED = 1, UNKNOWN = 2;

    /**
     * One state per host; setting a host again replaces its state.
     */
    private final Map<String, Integer> states = new HashMap<String, Integer>();

    public void setInternalSuspendState(String host, int state) {
        states.put(host, state);
    }

    /** 1 suspended, 0 resumed, 2 unknown (a host that did not answer). */
    public int getInternalSuspendState(String host) {
        Integer state = states.get(host);
        // A host never set reports UNKNOWN; any int stored is returned unchanged.
        return state == null ? UNKNOWN : state;
    }
}
