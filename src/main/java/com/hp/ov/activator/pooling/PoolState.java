package com.hp.ov.activator.pooling;

/** The state of a pool on one cluster node. The UI compares name() with toString(), so neither is overridden. */
public enum PoolState {
    /**
     * PoolStateDescriptor keeps these as name strings, so renaming a constant changes what stored
     * states match.
     */
    RUNNING, SUSPENDED, STOPPED
}
