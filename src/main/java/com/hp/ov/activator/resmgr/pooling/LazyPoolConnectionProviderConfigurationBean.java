/*
 * Exposes a connection provider descriptor as getter and setter pairs for UI binding, and gives
 * each instance a random float UI id that the table model uses as its row key. Every property
 * reads and writes straight through to the wrapped descriptor, so edits in the form change that
 * descriptor object directly.
 */
package com.hp.ov.activator.resmgr.pooling;

import com.hp.ov.activator.pooling.data.PoolConnectionProviderConfigurationDescriptor;

import java.io.Serializable;
import java.util.Random;

/**
 * Bean wrapping a connection provider configuration entry shown in the GUI.
 */
public class LazyPoolConnectionProviderConfigurationBean implements Serializable {

    private static final long serialVersionUID = -4757362217233432194L;

    /**
     * A separate generator from the one in LazyPoolConfigurationBean, also seeded from the clock.
     */
    private static Random rnd = new Random(System.currentTimeMillis());

    private PoolConnectionProviderConfigurationDescriptor provider;

    // UI identifier
    private Float uiId;

    public LazyPoolConnectionProviderConfigurationBean() {

        this(null);
    }

    public LazyPoolConnectionProviderConfigurationBean(PoolConnectionProviderConfigurationDescriptor descriptor) {

        // A null argument yields a blank descriptor, so the accessors have an object to delegate
        // to.
        this.provider = descriptor == null ? new PoolConnectionProviderConfigurationDescriptor() : descriptor;
        this.uiId = generateUiId();
    }

    private Float generateUiId() {

        return rnd.nextFloat();
    }

    public String getPlugInName() {

        return provider.getPlugInName();
    }

    public String getPoolName() {

        return provider.getPoolName();
    }

    public String getConnProviderInstance() {

        return provider.getConnProviderInstance();
    }

    public Long getMaxConnections() {

        return provider.getMaxConnections();
    }

    public Long getIdleConnTimeout() {

        return provider.getIdleConnTimeout();
    }

    public Long getInUseConnTimeout() {

        return provider.getInUseConnTimeout();
    }

    public String getProviderParameters() {

        return provider.getProviderParameters();
    }

    public void setPlugInName(String plugInName) {

        provider.setPlugInName(plugInName);
    }

    public void setPoolName(String poolName) {

        provider.setPoolName(poolName);
    }

    public void setConnProviderInstance(String connProviderInstance) {

        provider.setConnProviderInstance(connProviderInstance);
    }

    public void setMaxConnections(Long maxConnections) {

        provider.setMaxConnections(maxConnections);
    }

    public void setIdleConnTimeout(Long idleConnTimeout) {

        provider.setIdleConnTimeout(idleConnTimeout);
    }

    public void setInUseConnTimeout(Long inUseConnTimeout) {

        provider.setInUseConnTimeout(inUseConnTimeout);
    }

    public void setProviderParameters(String providerParameters) {

        provider.setProviderParameters(providerParameters);
    }

    /**
     * Returns the wrapped object itself; LazyPoolCreationService adds exactly this instance to the
     * pool's provider list.
     */
    public PoolConnectionProviderConfigurationDescriptor getProvider() {

        return provider;
    }

    /**
     * Unlike the constructor, this does not substitute an empty descriptor for null.
     */
    public void setProvider(PoolConnectionProviderConfigurationDescriptor provider) {

        this.provider = provider;
    }

    public String getUiId() {

        // Converts the Float to its string form, such as "0.4123"; the data model compares row
        // keys against this string.
        return uiId.toString();
    }

    /**
     * The argument is ignored, so the id stays fixed and row keys stay stable.
     */
    public void setUiId(String uiId) {
        // Only needed for UI data managing
    }
}
