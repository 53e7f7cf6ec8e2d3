package com.hp.ov.activator.pooling.data;

import java.io.Serializable;

/** A persisted state of a pool configuration, a PoolState name. */
public class PoolStateDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String state;

    /**
     * The name is not checked against PoolState, so any string, or null, is kept.
     */
    public PoolStateDescriptor(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }
}
