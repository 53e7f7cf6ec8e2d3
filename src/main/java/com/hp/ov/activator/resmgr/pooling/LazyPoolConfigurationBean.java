/*
 * Wraps a pool configuration descriptor for the web UI. It adds a random UI id, an enabled flag
 * kept only in this bean, and a list of runtime status beans that callers append through
 * addPoolState. The display getters merge that list: node name and state text depend on how many
 * statuses there are, connection and queue counts are summed, and each operation flag needs every
 * status to be in a given state. getConnectionProviderConfigurations builds a new table model on
 * each call but reuses the wrappers cached by the previous call, so row ids stay the same.
 */
package com.hp.ov.activator.resmgr.pooling;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.pooling.PoolState;
import com.hp.ov.activator.pooling.data.PoolConfigurationDescriptor;
import com.hp.ov.activator.pooling.data.PoolConnectionProviderConfigurationDescriptor;
import com.hp.ov.activator.pooling.data.PoolStatusDescriptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LazyPoolConfigurationBean implements Serializable {

    private static final long serialVersionUID = -575030307062380266L;

    private final static String DEFAULT_PLUGIN_NAME = "GenericCLI";
    /**
     * One generator is shared by every instance of this class and seeded from the clock; the ids
     * it yields are not checked for uniqueness.
     */
    private static Random rnd = new Random(System.currentTimeMillis());

    /**
     * Never null after construction, because the constructor substitutes an empty descriptor for
     * null.
     */
    private PoolConfigurationDescriptor pool;
    private List<LazyPoolStatusBean> poolStates;

    /**
     * Assigned once in the constructor; setUiId ignores its argument, so the id lasts as long as
     * the bean.
     */
    private String uiId; // UI identifier
    /**
     * Read by the state text and the enable, disable and register flags.
     */
    private boolean enabled = true;

    // Wrappers from the last model build, kept so rows keep their UI ids between requests
    private transient List<PoolConnectionProviderConfigurationDescriptor> providerDescriptors;
    /**
     * Being transient, both caches are null after deserialization, so the next model build creates
     * new wrappers with new UI ids.
     */
    private transient List<LazyPoolConnectionProviderConfigurationBean> providerBeans;

    public LazyPoolConfigurationBean(PoolConfigurationDescriptor pool) {

        // A null argument, which includes the no-arg constructor, yields a blank descriptor rather
        // than a null field.
        this.pool = pool == null ? new PoolConfigurationDescriptor() : pool;
        poolStates = new ArrayList<LazyPoolStatusBean>();
        uiId = generateUiId();
    }

    public LazyPoolConfigurationBean() {

        this(null);
    }

    private String generateUiId() {

        // The float's string form is used as the id, for example "0.7315".
        return rnd.nextFloat() + "";
    }

    /**
     * Wraps the status, appends it and returns the wrapper so the caller can keep working with the
     * same instance the list holds.
     */
    public LazyPoolStatusBean addPoolState(PoolStatusDescriptor ps) {

        LazyPoolStatusBean poolState = new LazyPoolStatusBean(ps);
        poolStates.add(poolState);
        return poolState;
    }

    public List<LazyPoolStatusBean> getPoolStates() {

        return poolStates;
    }

    public String getPoolName() {

        return pool.getPoolName();
    }

    public void setPoolName(String poolName) {

        // If the descriptor refuses the change with UnsupportedOperationException, the exception
        // is swallowed and the old name stays.
        try {
            pool.setPoolName(poolName);
        } catch (UnsupportedOperationException uoe) {
        }
    }

    public String getPlugInName() {

        // Reading has a side effect: a null plug-in name is replaced by "GenericCLI" in the
        // descriptor itself. If the descriptor refuses that write, null is still returned.
        if (pool.getPlugInName() == null) {
            setPlugInName(DEFAULT_PLUGIN_NAME);
        }
        return pool.getPlugInName();
    }

    public void setPlugInName(String plugInName) {

        try {
            pool.setPlugInName(plugInName);
        } catch (UnsupportedOperationException uoe) {
        }
    }

    public String getDescription() {

        return pool.getDescription();
    }

    public void setDescription(String description) {

        pool.setDescription(description);
    }

    public boolean getEnabled() {

        return enabled;
    }

    public void setEnabled(boolean enabled) {

        this.enabled = enabled;
    }

    /**
     * Held in seconds here; LazyPoolCreationService multiplies this and the borrowing timeout by
     * 1000 before sending.
     */
    public Long getPoolTimeout() {

        return pool.getPoolTimeout();
    }

    public void setPoolTimeout(Long poolTimeout) {

        pool.setPoolTimeout(poolTimeout);
    }

    public Long getBorrowingTimeout() {

        return pool.getBorrowingTimeout();
    }

    public void setBorrowingTimeout(Long borrowingTimeout) {

        pool.setBorrowingTimeout(borrowingTimeout);
    }

    /**
     * Returns null for no statuses, the node of the only status when there is one, or the
     * localized "MULTIPLE" label for two or more.
     */
    public String getNodeName() {

        String ret = null;

        if (null == poolStates) {
            return ret;
        }

        if (poolStates.isEmpty()) {
            return ret;
        }

        if (poolStates.size() == 1) {
            ret = poolStates.get(0).getNodeName();
        } else {
            ret = MsgHandler.getString("1413", "MULTIPLE");
        }

        return ret;
    }

    public String getPoolState() {

        String state = "";
        // Only a single status contributes its state text. For example, one RUNNING status on an
        // enabled pool gives "RUNNING - Enabled", while zero or several statuses give just
        // "Enabled" or "Disabled".
        if (poolStates != null && poolStates.size() == 1) {
            state = poolStates.get(0).getPoolState();
        }
        // The separator is added only when a state text was found.
        state += state.equals("") ? "" : " - ";
        state += enabled ? MsgHandler.getString("1414", "Enabled") : MsgHandler.getString("1415", "Disabled");
        return state;
    }

    public String getUsedConnections() {

        int used = 0;
        if (poolStates != null) {
            for (LazyPoolStatusBean state : poolStates) {
                try {
                    // Values that are not integers are skipped. For example, "3", "x" and "4" give
                    // "7".
                    used += new Integer(state.getUsedConnections()).intValue();
                } catch (NumberFormatException nfe) {
                }
            }
        }
        return used + "";
    }

    public String getQueuedRequests() {

        int queued = 0;
        if (poolStates != null) {
            for (LazyPoolStatusBean state : poolStates) {
                try {
                    // Summed in the same way as used connections, skipping values that do not
                    // parse.
                    queued += new Integer(state.getQueuedRequests()).intValue();
                } catch (NumberFormatException nfe) {
                }
            }
        }
        return queued + "";
    }

    /**
     * Returns the live descriptor; LazyPoolCreationService rewrites its provider list in place.
     */
    public PoolConfigurationDescriptor getPoolConfigurationBean() {

        return pool;
    }

    public LazyPoolConnectionProviderConfigurationDataModel getConnectionProviderConfigurations() {

        LazyPoolConnectionProviderConfigurationDataModel result = new LazyPoolConnectionProviderConfigurationDataModel();

        List<LazyPoolConnectionProviderConfigurationBean> resultList = new ArrayList<LazyPoolConnectionProviderConfigurationBean>();
        List<PoolConnectionProviderConfigurationDescriptor> descrList = new ArrayList<PoolConnectionProviderConfigurationDescriptor>();
        // Each call makes a new model, but a descriptor already wrapped keeps its bean and UI id.
        List list = pool.getConnectionProviderConfigurations();
        if (list != null && !list.isEmpty()) {
            // The raw list is cast unchecked, so any element that is not a provider descriptor
            // raises ClassCastException here.
            for (PoolConnectionProviderConfigurationDescriptor descr : (List<PoolConnectionProviderConfigurationDescriptor>) list) {
                resultList.add(getProviderBean(descr));
                descrList.add(descr);
            }
        }
        // The cache is replaced by this call's lists, so a descriptor removed from the pool since
        // the last call loses its wrapper.
        providerDescriptors = descrList;
        providerBeans = resultList;
        // The model wraps the same list object stored as providerBeans, so changes made through
        // the model also change this cache.
        result.setWrappedData(resultList);
        return result;

    }

    private LazyPoolConnectionProviderConfigurationBean getProviderBean(PoolConnectionProviderConfigurationDescriptor descr) {

        if (providerDescriptors != null && providerBeans != null) {
            for (int i = 0; i < providerDescriptors.size(); i++) {
                // Matches by identity, not equals: an equal but distinct descriptor gets a new
                // bean and a new UI id.
                if (providerDescriptors.get(i) == descr) {
                    return providerBeans.get(i);
                }
            }
        }
        return new LazyPoolConnectionProviderConfigurationBean(descr);
    }

    public String getUiId() {

        return uiId.toString();
    }

    public void setUiId(String uiId) {
        // Only needed for UI data managing
    }

    /**
     * buttons
     */
    public boolean getOpDeleteAvailable() {

        // Deletion is offered only while the pool has no runtime statuses.
        return poolStates == null || poolStates.isEmpty();
    }

    public boolean getOpEnableAvailable() {

        return !enabled;
    }

    public boolean getOpDisableAvailable() {

        return enabled;
    }

    // Each of the following holds only if every pool state matches
    public boolean getOpResumeAvailable() {

        // ret is reassigned on each pass and the loop stops at the first mismatch. An empty list
        // leaves it false. For example, [SUSPENDED, RUNNING] gives false.
        boolean ret = false;

        if (null == poolStates) {
            return ret;
        }

        for (LazyPoolStatusBean status : poolStates) {
            if (!(ret = status.getPoolState().equals(PoolState.SUSPENDED.toString()))) {
                break;
            }
        }
        return ret;
    }

    public boolean getOpKillAvailable() {

        boolean ret = false;

        if (null == poolStates) {
            return ret;
        }

        for (LazyPoolStatusBean status : poolStates) {
            // Kill and stop use the same test: every status must be RUNNING or SUSPENDED.
            if (!(ret = (status.getPoolState().equals(PoolState.RUNNING.toString()) || status.getPoolState().equals(PoolState.SUSPENDED.toString())))) {
                break;
            }
        }
        return ret;
    }

    public boolean getOpStopAvailable() {

        boolean ret = false;

        if (null == poolStates) {
            return ret;
        }

        for (LazyPoolStatusBean status : poolStates) {
            if (!(ret = (status.getPoolState().equals(PoolState.RUNNING.toString()) || status.getPoolState().equals(PoolState.SUSPENDED.toString())))) {
                break;
            }
        }
        return ret;
    }

    public boolean getOpSuspendAvailable() {

        boolean ret = false;

        if (null == poolStates) {
            return ret;
        }

        for (LazyPoolStatusBean status : poolStates) {
            if (!(ret = status.getPoolState().equals(PoolState.RUNNING.toString()))) {
                break;
            }
        }
        return ret;
    }

    public boolean getOpRegisterAvailable() {

        // Register needs no runtime statuses, the enabled flag, and at least one provider
        // configuration on the descriptor.
        return (poolStates == null || poolStates.isEmpty()) && enabled && (pool.getConnectionProviderConfigurations() != null && !pool.getConnectionProviderConfigurations().isEmpty());
    }

    public boolean getOpUnregisterAvailable() {

        boolean ret = false;
        if (null == poolStates) {
            return ret;
        }

        for (LazyPoolStatusBean status : poolStates) {
            if (!(ret = status.getPoolState().equals(PoolState.STOPPED.toString()))) {
                break;
            }
        }
        return ret;
    }

    public boolean getFullyEditable() {

        // Unlike the operation flags, ret starts true, so a pool with no statuses is fully
        // editable; otherwise every status must be STOPPED.
        boolean ret = true;
        if (null == poolStates) {
            return ret;
        }

        for (LazyPoolStatusBean status : poolStates) {
            if (!(ret = status.getPoolState().equals(PoolState.STOPPED.toString()))) {
                break;
            }
        }
        return ret;
    }
}
