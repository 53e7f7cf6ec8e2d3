package com.hp.ov.activator.mwfm.engine.standin;

import com.hp.ov.activator.mwfm.CommonWFManager.PoolGlobalInfo;
import com.hp.ov.activator.mwfm.ResponseDescriptor;
import com.hp.ov.activator.mwfm.component.WFException;
import com.hp.ov.activator.mwfm.engine.module.ClusterNodeBean;
import com.hp.ov.activator.pooling.PoolState;
import com.hp.ov.activator.pooling.data.PoolConfigurationDescriptor;
import com.hp.ov.activator.pooling.data.PoolInstanceInfo;
import com.hp.ov.activator.pooling.data.PoolStateDescriptor;
import com.hp.ov.activator.pooling.data.PoolStatusDescriptor;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in engine: the resource pools of the plug-ins. Each pool, named by plug-in and pool name,
 * keeps its configuration (disabled when its persisted states hold STOPPED) and its instance on each
 * cluster node it is registered on, with that node's state. Nothing borrows connections from these
 * pools, so their connection and request counts stay 0. Callers get copies.
 */
final class Pools {

    private static final Map<String, PoolGlobalInfo> POOLS = new LinkedHashMap<String, PoolGlobalInfo>();

    private Pools() {
    }

    private static String key(String plugInName, String poolName) {
        return plugInName + "/" + poolName;
    }

    private static PoolGlobalInfo find(String plugInName, String poolName) throws WFException {
        PoolGlobalInfo pool = POOLS.get(key(plugInName, poolName));
        if (pool == null) {
            throw new WFException("There is no pool " + poolName + " of plug-in " + plugInName);
        }
        return pool;
    }

    private static PoolGlobalInfo copy(PoolGlobalInfo pool) {
        PoolGlobalInfo copy = new PoolGlobalInfo();
        copy.persistedConfig = new PoolConfigurationDescriptor(pool.persistedConfig);
        for (Map.Entry<String, PoolInstanceInfo> instance : pool.instancesInfo.entrySet()) {
            copy.instancesInfo.put(instance.getKey(), new PoolInstanceInfo(new PoolConfigurationDescriptor(instance.getValue().config), instance.getValue().status));
        }
        return copy;
    }

    static synchronized void create(PoolConfigurationDescriptor config) throws WFException {
        if (config.getPoolName() == null || config.getPoolName().trim().isEmpty()) {
            throw new WFException("A pool needs a name");
        }
        String key = key(config.getPlugInName(), config.getPoolName());
        if (POOLS.containsKey(key)) {
            throw new WFException("Pool " + config.getPoolName() + " of plug-in " + config.getPlugInName() + " already exists");
        }
        PoolGlobalInfo pool = new PoolGlobalInfo();
        pool.persistedConfig = new PoolConfigurationDescriptor(config);
        pool.persistedConfig.getStates().clear();
        POOLS.put(key, pool);
    }

    /** The new configuration is kept and every instance of the pool is reconfigured with it. */
    static synchronized ResponseDescriptor update(PoolConfigurationDescriptor config) throws WFException {
        PoolGlobalInfo pool = find(config.getPlugInName(), config.getPoolName());
        List<PoolStateDescriptor> states = pool.persistedConfig.getStates();
        pool.persistedConfig = new PoolConfigurationDescriptor(config);
        pool.persistedConfig.getStates().clear();
        pool.persistedConfig.getStates().addAll(states);
        ResponseDescriptor response = new ResponseDescriptor();
        for (Map.Entry<String, PoolInstanceInfo> instance : pool.instancesInfo.entrySet()) {
            instance.getValue().config = new PoolConfigurationDescriptor(config);
            response.getExceptionMap().put(instance.getKey(), null);
        }
        return response;
    }

    static synchronized PoolGlobalInfo get(String plugInName, String poolName) {
        PoolGlobalInfo pool = POOLS.get(key(plugInName, poolName));
        return pool == null ? null : copy(pool);
    }

    /** The field a filter or sort names: PlugInName, Description, or else PoolName. */
    private static String field(PoolGlobalInfo pool, String name) {
        String value = "PlugInName".equalsIgnoreCase(name) ? pool.persistedConfig.getPlugInName()
                : "Description".equalsIgnoreCase(name) ? pool.persistedConfig.getDescription() : pool.persistedConfig.getPoolName();
        return value == null ? "" : value;
    }

    private static List<PoolGlobalInfo> matching(Map<String, String> filters) {
        List<PoolGlobalInfo> result = new ArrayList<PoolGlobalInfo>();
        for (PoolGlobalInfo pool : POOLS.values()) {
            boolean matches = true;
            if (filters != null) {
                for (Map.Entry<String, String> filter : filters.entrySet()) {
                    String text = filter.getValue() == null ? "" : filter.getValue().toLowerCase();
                    matches &= field(pool, filter.getKey()).toLowerCase().startsWith(text);
                }
            }
            if (matches) {
                result.add(pool);
            }
        }
        return result;
    }

    static synchronized Map<Object, PoolGlobalInfo> page(int startRow, int rows, final String sortField, boolean ascending, Map<String, String> filters) {
        List<PoolGlobalInfo> pools = matching(filters);
        Comparator<PoolGlobalInfo> order = new Comparator<PoolGlobalInfo>() {
            @Override
            public int compare(PoolGlobalInfo a, PoolGlobalInfo b) {
                int byField = field(a, sortField).compareToIgnoreCase(field(b, sortField));
                return byField != 0 ? byField : field(a, "PlugInName").compareToIgnoreCase(field(b, "PlugInName"));
            }
        };
        pools.sort(sortField == null || ascending ? order : order.reversed());
        Map<Object, PoolGlobalInfo> page = new LinkedHashMap<Object, PoolGlobalInfo>();
        for (PoolGlobalInfo pool : pools.subList(Math.min(Math.max(startRow, 0), pools.size()), Math.min(Math.max(startRow, 0) + rows, pools.size()))) {
            page.put(key(pool.persistedConfig.getPlugInName(), pool.persistedConfig.getPoolName()), copy(pool));
        }
        return page;
    }

    static synchronized int count(Map<String, String> filters) {
        return matching(filters).size();
    }

    static synchronized void delete(String plugInName, String poolName) throws WFException {
        PoolGlobalInfo pool = find(plugInName, poolName);
        if (!pool.instancesInfo.isEmpty()) {
            throw new WFException("Pool " + poolName + " is registered on " + pool.instancesInfo.keySet() + "; unregister it first");
        }
        POOLS.remove(key(plugInName, poolName));
    }

    static synchronized void enable(String plugInName, String poolName, boolean enabled) throws WFException {
        List<PoolStateDescriptor> states = find(plugInName, poolName).persistedConfig.getStates();
        states.clear();
        if (!enabled) {
            states.add(new PoolStateDescriptor(PoolState.STOPPED.name()));
        }
    }

    /** Starts the pool, with its kept configuration, on a cluster node it is not registered on yet. */
    static synchronized ResponseDescriptor register(PoolConfigurationDescriptor config, String node) throws WFException, RemoteException {
        PoolGlobalInfo pool = find(config.getPlugInName(), config.getPoolName());
        ResponseDescriptor response = new ResponseDescriptor();
        String refusal = null;
        try (Connection c = Engine.connection()) {
            if (!ClusterNodeBean.getAllClusterNodes(c).containsKey(node)) {
                refusal = "There is no cluster node " + node;
            }
        } catch (SQLException e) {
            throw Engine.remote(e);
        }
        if (refusal == null && !pool.persistedConfig.getStates().isEmpty()) {
            refusal = "Pool " + config.getPoolName() + " is disabled";
        } else if (refusal == null && pool.persistedConfig.getConnectionProviderConfigurations().isEmpty()) {
            refusal = "Pool " + config.getPoolName() + " has no connection provider";
        } else if (refusal == null && pool.instancesInfo.containsKey(node)) {
            refusal = "Pool " + config.getPoolName() + " is already registered on " + node;
        }
        if (refusal == null) {
            pool.instancesInfo.put(node, new PoolInstanceInfo(new PoolConfigurationDescriptor(pool.persistedConfig), status(PoolState.RUNNING)));
        }
        response.getExceptionMap().put(node, refusal == null ? null : new WFException(refusal));
        return response;
    }

    static synchronized ResponseDescriptor unregister(String plugInName, String poolName, String node) throws WFException {
        PoolGlobalInfo pool = find(plugInName, poolName);
        PoolInstanceInfo instance = pool.instancesInfo.get(node);
        String refusal = instance == null ? "Pool " + poolName + " is not registered on " + node
                : instance.status.getPoolState() != PoolState.STOPPED ? "Pool " + poolName + " is " + instance.status.getPoolState() + " on " + node + "; stop it first" : null;
        if (refusal == null) {
            pool.instancesInfo.remove(node);
        }
        ResponseDescriptor response = new ResponseDescriptor();
        response.getExceptionMap().put(node, refusal == null ? null : new WFException(refusal));
        return response;
    }

    static synchronized ResponseDescriptor suspend(String plugInName, String poolName) throws WFException {
        return change(plugInName, poolName, PoolState.SUSPENDED, PoolState.RUNNING);
    }

    static synchronized ResponseDescriptor resume(String plugInName, String poolName) throws WFException {
        return change(plugInName, poolName, PoolState.RUNNING, PoolState.SUSPENDED);
    }

    static synchronized ResponseDescriptor stop(String plugInName, String poolName) throws WFException {
        return change(plugInName, poolName, PoolState.STOPPED, PoolState.RUNNING, PoolState.SUSPENDED);
    }

    /** Moves the pool to the new state on every node where it is in one of the given states; the other nodes refuse. */
    private static ResponseDescriptor change(String plugInName, String poolName, PoolState to, PoolState... from) throws WFException {
        PoolGlobalInfo pool = find(plugInName, poolName);
        if (pool.instancesInfo.isEmpty()) {
            throw new WFException("Pool " + poolName + " is not registered on any node");
        }
        ResponseDescriptor response = new ResponseDescriptor();
        for (Map.Entry<String, PoolInstanceInfo> instance : pool.instancesInfo.entrySet()) {
            PoolState state = instance.getValue().status.getPoolState();
            boolean allowed = java.util.Arrays.asList(from).contains(state);
            if (allowed) {
                instance.getValue().status = status(to);
            }
            response.getExceptionMap().put(instance.getKey(), allowed ? null : new WFException("Pool " + poolName + " is " + state + " on " + instance.getKey()));
        }
        return response;
    }

    private static PoolStatusDescriptor status(PoolState state) {
        return new PoolStatusDescriptor(state, 0, 0, null);
    }
}
