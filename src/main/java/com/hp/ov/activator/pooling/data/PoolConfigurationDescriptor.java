/*
 * Holds a pool's settings together with two lists: its connection providers and its persisted
 * states. Both lists exist from construction and have no setters, so callers fill and read them
 * through the live lists the getters return. The copy constructor duplicates the scalar fields,
 * builds a new provider list of new provider copies, and puts the same state objects into a new
 * state list.
 */
package com.hp.ov.activator.pooling.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A pool's configuration as the engine keeps it: timeouts in milliseconds, its connection providers and its persisted states. */
public class PoolConfigurationDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    private String poolName;
    private String plugInName;
    private String description;
    /**
     * Boxed Longs: null means the timeout was never set, so unboxing without a check can throw
     * NullPointerException.
     */
    private Long poolTimeout;
    private Long borrowingTimeout;
    private List<PoolConnectionProviderConfigurationDescriptor> connectionProviderConfigurations = new ArrayList<PoolConnectionProviderConfigurationDescriptor>();
    private List<PoolStateDescriptor> states = new ArrayList<PoolStateDescriptor>();

    public PoolConfigurationDescriptor() {
    }

    /** A copy whose providers are copies too, so converting the copy's units leaves the source alone. */
    public PoolConfigurationDescriptor(PoolConfigurationDescriptor other) {
        poolName = other.poolName;
        plugInName = other.plugInName;
        description = other.description;
        poolTimeout = other.poolTimeout;
        borrowingTimeout = other.borrowingTimeout;
        // The copy keeps the source's provider order.
        for (PoolConnectionProviderConfigurationDescriptor provider : other.connectionProviderConfigurations) {
            connectionProviderConfigurations.add(new PoolConnectionProviderConfigurationDescriptor(provider));
        }
        // The states are shared, which does no harm because a PoolStateDescriptor's only field is
        // final.
        states.addAll(other.states);
    }

    public String getPoolName() {
        return poolName;
    }

    public void setPoolName(String poolName) {
        this.poolName = poolName;
    }

    public String getPlugInName() {
        return plugInName;
    }

    public void setPlugInName(String plugInName) {
        this.plugInName = plugInName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getPoolTimeout() {
        return poolTimeout;
    }

    public void setPoolTimeout(Long poolTimeout) {
        this.poolTimeout = poolTimeout;
    }

    public Long getBorrowingTimeout() {
        return borrowingTimeout;
    }

    public void setBorrowingTimeout(Long borrowingTimeout) {
        this.borrowingTimeout = borrowingTimeout;
    }

    /**
     * Returns the list itself, not a copy, so adding to it changes this descriptor.
     */
    public List<PoolConnectionProviderConfigurationDescriptor> getConnectionProviderConfigurations() {
        return connectionProviderConfigurations;
    }

    /** The persisted states; a STOPPED one means the pool is disabled. */
    public List<PoolStateDescriptor> getStates() {
        return states;
    }
}
