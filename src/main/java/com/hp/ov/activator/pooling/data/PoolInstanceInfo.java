package com.hp.ov.activator.pooling.data;

import java.io.Serializable;

/** A pool registered on one node: the configuration it runs with and its status. */
public class PoolInstanceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Public and mutable, and the constructor stores both references as given, so later changes to
     * either descriptor show through here.
     */
    public PoolConfigurationDescriptor config;
    public PoolStatusDescriptor status;

    public PoolInstanceInfo(PoolConfigurationDescriptor config, PoolStatusDescriptor status) {
        this.config = config;
        this.status = status;
    }
}
