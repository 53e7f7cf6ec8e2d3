/*
 * Loads a pool's configuration through the workflow manager kept in the HTTP session, caches it as
 * a lazy pool bean with its provider list, and sends edited configurations back. Timeouts cross
 * that boundary in two units. findPoolConfigurationByName divides them by 1000 so they show in
 * seconds, and updatePool multiplies them by 1000 before calling the manager. The constructor must
 * run inside a JSF request whose session already holds "mwfm_session". The pool and provider
 * fields are filled by the first successful lookup and reused afterward.
 */
package com.hp.ov.activator.resmgr.pooling;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.CommonWFManager;
import com.hp.ov.activator.mwfm.ResponseDescriptor;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFConnectivityException;
import com.hp.ov.activator.mwfm.component.WFDBException;
import com.hp.ov.activator.mwfm.component.WFException;
import com.hp.ov.activator.mwfm.component.WFNotAuthorizedException;
import com.hp.ov.activator.mwfm.component.WFSuspendedException;
import com.hp.ov.activator.pooling.data.PoolConfigurationDescriptor;
import com.hp.ov.activator.pooling.data.PoolConnectionProviderConfigurationDescriptor;
import com.hp.ov.activator.pooling.data.PoolInstanceInfo;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

public class LazyPoolUpdateService implements LazyPoolManagementConstants, Serializable {
	private static final long serialVersionUID = 1479853849434628431L;
	/**
	 * Once set, this cached bean is returned by every later lookup, whatever pool or plug-in name
	 * is passed.
	 */
	private LazyPoolConfigurationBean lazyPool = null;
	private LazyPoolConnectionProviderConfigurationDataModel providers = null;
	private WFManager wfm = null;
	private LazyPoolLogger logger;

	public LazyPoolUpdateService(LazyPoolLogger logger_in) {
		// Initialize the WFManager
		Object o = ((HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false)).getAttribute("mwfm_session");
		wfm = (WFManager)o;
		logger = logger_in;
	}

	public LazyPoolConfigurationBean findPoolConfigurationByName(
			String poolName, String plugInName) throws WFConnectivityException, WFDBException, WFNotAuthorizedException, RemoteException, WFSuspendedException, WFException {
		CommonWFManager.PoolGlobalInfo pool = null;
		// The manager is queried only while nothing is cached. If the pool was not found, lazyPool
		// stays null and the next call queries again.
		if(lazyPool == null) {
			logger.debug(MessageFormat.format(MsgHandler.getString("1524", "Retrieving pool {0} of plug-in {1} from the system"),
					poolName, plugInName));
			pool = wfm.getPool(plugInName, poolName);
			// A pool counts as found if it has a persisted configuration or at least one instance.
			// A pool that exists with neither is treated as absent.
			if(pool != null && (pool.persistedConfig != null || (pool.instancesInfo != null && !pool.instancesInfo.isEmpty()))) {
				logger.debug(MessageFormat.format(MsgHandler.getString("1525", "Converting pool {0} of plug-in {1} to lazy pool"), 
						poolName, plugInName));
				// Use the persisted configuration, or else the configuration of the first pool instance
				lazyPool = new LazyPoolConfigurationBean(pool.persistedConfig != null ? pool.persistedConfig : pool.instancesInfo.values().iterator().next().config);
				providers = lazyPool.getConnectionProviderConfigurations();
				// Iterate on the pool instances
				if(pool.instancesInfo != null) {
					for(Map.Entry<String, PoolInstanceInfo> entry : pool.instancesInfo.entrySet()) {
						// Adds one state entry per instance and tags it with the node name taken
						// from the map key.
						lazyPool.addPoolState(entry.getValue().status).setNodeName(entry.getKey());
					}
				}
				// Timeouts are shown in seconds
				lazyPool.setBorrowingTimeout(lazyPool.getBorrowingTimeout() / 1000L);
				lazyPool.setPoolTimeout(lazyPool.getPoolTimeout() / 1000L);
				for (LazyPoolConnectionProviderConfigurationBean provider : lazyPool.getConnectionProviderConfigurations()) {
					provider.setIdleConnTimeout(provider.getIdleConnTimeout()/1000L);
					provider.setInUseConnTimeout(provider.getInUseConnTimeout()/1000L);
				}
			} else {
				logger.debug(MessageFormat.format(MsgHandler.getString("1526", "Pool {0} of plug-in {1} not found in the system"), poolName, plugInName));
			}
		}
		// After this, getProviderConfList returns a non-null model, empty when the pool was not
		// found or had no providers.
		if(providers == null) {
			providers = new LazyPoolConnectionProviderConfigurationDataModel();
			if(lazyPool != null) {
				logger.debug(MessageFormat.format(MsgHandler.getString("1527", "The retrieved pool {0} of plug-in {1} does not contain providers"),
							poolName, plugInName));
			}
		}
		return lazyPool;
	}

	public LazyPoolConnectionProviderConfigurationDataModel getProviderConfList() {
		return providers;
	}

	/** 
	 * 
	 * @param newPoolConf bean to construct PoolConfigurationBean to then call WFM updatePool
	 * @param newProviders collection used to set the providers of newPoolConf.
	 * @return the response of the WFM updatePool call
	 * @throws WFException
	 * @throws WFConnectivityException
	 * @throws WFNotAuthorizedException
	 * @throws RemoteException
	 */
	public ResponseDescriptor updatePool(LazyPoolConfigurationBean newPoolConf,
			Collection<LazyPoolConnectionProviderConfigurationBean> newProviders)
					throws WFException, WFConnectivityException, WFNotAuthorizedException, RemoteException {
		ResponseDescriptor response = null;
		PoolConfigurationDescriptor poolOut = newPoolConf.getPoolConfigurationBean();
		// Refresh pool providers
		poolOut.getConnectionProviderConfigurations().clear();
		if(newProviders != null) {
			for(LazyPoolConnectionProviderConfigurationBean prov : newProviders) {
				// Each provider gets the parent pool and plug-in names so it matches the pool it
				// is sent with.
				prov.setPoolName(newPoolConf.getPoolName());
				prov.setPlugInName(newPoolConf.getPlugInName());
				poolOut.getConnectionProviderConfigurations().add(prov.getProvider());
			}
		}

		// To use WFM updatePool method, we need a PoolConfigurationDescriptor
		PoolConfigurationDescriptor pool = new PoolConfigurationDescriptor(poolOut);
		
		// Timeouts are sent in milliseconds
		pool.setBorrowingTimeout(pool.getBorrowingTimeout() * 1000L);
		pool.setPoolTimeout(pool.getPoolTimeout() * 1000L);
		for(PoolConnectionProviderConfigurationDescriptor provider : pool.getConnectionProviderConfigurations()) {	
			provider.setIdleConnTimeout(provider.getIdleConnTimeout()*1000L);
			provider.setInUseConnTimeout(provider.getInUseConnTimeout()*1000L);
		}

		// The manager's response is returned unchanged, and its exceptions propagate to the
		// caller.
		response = wfm.updatePool(pool);
		return response;
	}
}
