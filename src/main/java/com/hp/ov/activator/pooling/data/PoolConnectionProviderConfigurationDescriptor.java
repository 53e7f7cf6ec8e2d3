/*
 * Holds one connection provider's settings as nullable fields with getters and setters. The copy
 * constructor copies the fields one by one. They are all Strings or Longs, which cannot be
 * changed, so the copy is fully independent of its source, and the pool descriptor's copy
 * constructor relies on that.
 */
package com.hp.ov.activator.pooling.data;

import java.io.Serializable;

/** One connection provider of a pool: how many connections it gives and their timeouts (milliseconds at the engine). */
public class PoolConnectionProviderConfigurationDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The pool and plug-in names are held on the provider itself; nothing here keeps them equal to
     * those of the descriptor that lists it.
     */
    private String poolName;
    private String plugInName;
    private String connProviderInstance;
    /**
     * Kept as one opaque string; this class does not parse it.
     */
    private String providerParameters;
    /**
     * Null when unset, and the getters return the boxed value, so callers must check before
     * unboxing.
     */
    private Long maxConnections;
    private Long idleConnTimeout;
    private Long inUseConnTimeout;

    public PoolConnectionProviderConfigurationDescriptor() {
    }

    /**
     * Any new field must be copied here as well, or copies silently lose it.
     */
    public PoolConnectionProviderConfigurationDescriptor(PoolConnectionProviderConfigurationDescriptor other) {
        poolName = other.poolName;
        plugInName = other.plugInName;
        connProviderInstance = other.connProviderInstance;
        providerParameters = other.providerParameters;
        maxConnections = other.maxConnections;
        idleConnTimeout = other.idleConnTimeout;
        inUseConnTimeout = other.inUseConnTimeout;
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

    public String getConnProviderInstance() {
        return connProviderInstance;
    }

    public void setConnProviderInstance(String connProviderInstance) {
        this.connProviderInstance = connProviderInstance;
    }

    public String getProviderParameters() {
        return providerParameters;
    }

    public void setProviderParameters(String providerParameters) {
        this.providerParameters = providerParameters;
    }

    public Long getMaxConnections() {
        return maxConnections;
    }

    public void setMaxConnections(Long maxConnections) {
        this.maxConnections = maxConnections;
    }

    public Long getIdleConnTimeout() {
        return idleConnTimeout;
    }

    public void setIdleConnTimeout(Long idleConnTimeout) {
        this.idleConnTimeout = idleConnTimeout;
    }

    public Long getInUseConnTimeout() {
        return inUseConnTimeout;
    }

    public void setInUseConnTimeout(Long inUseConnTimeout) {
        this.inUseConnTimeout = inUseConnTimeout;
    }
}
