/*
 * Lists resource pools page by page for a lazily loaded table and passes pool lifecycle commands
 * to a WFManager taken from the HTTP session. searchLazyPools turns the filter values into strings
 * and asks the manager for one page of pools. It converts each entry into a
 * LazyPoolConfigurationBean that holds one status bean per node, then asks for the total matching
 * count. Each search rewrites the page list and the count, so getLazyPoolsCount reports the count
 * from the latest search, or 0 before any. The other methods pass their arguments to the manager
 * unchanged.
 */
package com.hp.ov.activator.resmgr.pooling;

import com.hp.ov.activator.mwfm.CommonWFManager;
import com.hp.ov.activator.mwfm.ResponseDescriptor;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFConnectivityException;
import com.hp.ov.activator.mwfm.component.WFDBException;
import com.hp.ov.activator.mwfm.component.WFException;
import com.hp.ov.activator.mwfm.component.WFNotAuthorizedException;
import com.hp.ov.activator.mwfm.component.WFSuspendedException;
import com.hp.ov.activator.mwfm.engine.module.ClusterNodeBean;
import com.hp.ov.activator.pooling.PoolState;
import com.hp.ov.activator.pooling.data.PoolConfigurationDescriptor;
import com.hp.ov.activator.pooling.data.PoolConnectionProviderConfigurationDescriptor;
import com.hp.ov.activator.pooling.data.PoolInstanceInfo;
import com.hp.ov.activator.pooling.data.PoolStateDescriptor;
import com.hp.ov.activator.pooling.data.PoolStatusDescriptor;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

public class LazyPoolListService implements LazyPoolManagementConstants, Serializable {

	private static final long serialVersionUID = -4422190279192252515L;

	/**
	 * Beans of the current page; each search rebuilds this list, and getPool reads it to merge
	 * entries that share a plug-in and pool name.
	 */
	private   List<LazyPoolConfigurationBean> obtainedPools = null;
	/**
	 * Total number of pools that match the last search's filters, not the size of the current
	 * page.
	 */
	private	  int obtainedPoolsCount = 0;
	/**
	 * Every query and command goes through this manager, which is set once in the constructor.
	 */
	private   WFManager wfm = null;
	
	public LazyPoolListService(LazyPoolLogger logger) {
		// Needs a current JSF request and an existing session, because getSession(false) does not
		// create one; the manager is read from the mwfm_session attribute.
		FacesContext ctx = FacesContext.getCurrentInstance();
		ExternalContext ectx = ctx.getExternalContext();
		HttpSession session = (HttpSession)ectx.getSession(false);
		wfm = (WFManager)session.getAttribute("mwfm_session");
	}
	
	public int getLazyPoolsCount() {
		return obtainedPoolsCount;
	}
		
	public List<LazyPoolConfigurationBean> searchLazyPools(int startRow, int rowsNum, String sortField, boolean sortOrder, Map<String, Object> filters)
			 throws WFConnectivityException,
					WFDBException,
					WFNotAuthorizedException,
					RemoteException,
					WFSuspendedException,
					WFException {
		
		Map<String,String> poolFilters = null;
		
		// A null filter map is passed on as null. Otherwise each value becomes its toString form
		// and null values stay null, so a filter value of Integer 5 is sent as "5".
		if (filters != null) {
			poolFilters = new HashMap<String, String>(filters.size());
			for (String key : filters.keySet())
				poolFilters.put(key, filters.get(key) == null ? null : filters.get(key).toString());
		}
		// An empty sort field is sent as null, which is the same as giving no sort field.
		Map<Object, CommonWFManager.PoolGlobalInfo> pools = wfm.getPools(startRow, rowsNum, (sortField != null && !sortField.equals("")) ? sortField : null, sortOrder, poolFilters);
		// The list must be replaced before converting, since convertToLazyBeans appends to it and
		// getPool searches it.
		obtainedPools = new ArrayList<LazyPoolConfigurationBean>();
		convertToLazyBeans(pools);
		// The count uses the same filters as the page query, so it is the size of the whole
		// filtered set and is what paging relies on.
		obtainedPoolsCount = wfm.getPoolsCount(poolFilters);
		
		return obtainedPools;
        
   	}
	
	private void convertToLazyBeans(Map<Object, CommonWFManager.PoolGlobalInfo> pools) {
		for (Entry<Object, CommonWFManager.PoolGlobalInfo> pool : pools.entrySet()) {
			// A pool counts as enabled unless one of its persisted states has the name STOPPED.
			// When there is no persisted configuration this check is skipped and the pool stays
			// enabled.
			boolean enabled = true;
			PoolConfigurationDescriptor tmpPool = pool.getValue().persistedConfig;
			if (tmpPool != null && tmpPool.getStates() != null) {
				for (PoolStateDescriptor poolStateDescriptor : tmpPool.getStates()) {
					if (poolStateDescriptor.getState().equals(PoolState.STOPPED.toString())) {
						enabled = false;
						break;
					}
				}
			}
			// Without a persisted configuration, the first instance's configuration is used
			// instead; an entry with neither is skipped and produces no bean.
			if (tmpPool == null && !pool.getValue().instancesInfo.isEmpty())
				tmpPool = pool.getValue().instancesInfo.values().iterator().next().config;
			if (tmpPool == null)
				continue;
			// Entries with the same plug-in and pool name share one bean. A later entry only adds
			// its node statuses, and its enabled flag overwrites the earlier one.
			LazyPoolConfigurationBean poolConfig = getPool(tmpPool.getPlugInName(), tmpPool.getPoolName());
			if(poolConfig==null){
				// The bean is built from a new descriptor, and that descriptor's timeouts are then
				// converted.
				PoolConfigurationDescriptor configd = new PoolConfigurationDescriptor(tmpPool);
				poolConfig = new LazyPoolConfigurationBean(configd);
				// convert ms to seconds
				configd.setBorrowingTimeout((long)configd.getBorrowingTimeout() / 1000);
				configd.setPoolTimeout((long)configd.getPoolTimeout() / 1000);
				// Connection-provider timeouts go through the same integer division, which
				// truncates: an idle timeout of 2500 ms becomes 2 s, and 999 ms becomes 0.
				for (PoolConnectionProviderConfigurationDescriptor it1 : configd.getConnectionProviderConfigurations()) {
					it1.setIdleConnTimeout((long)it1.getIdleConnTimeout() / 1000);
					it1.setInUseConnTimeout((long)it1.getInUseConnTimeout() / 1000);
				}	
				obtainedPools.add(poolConfig);
			}
			// Each instance map key becomes the node name on the status bean added for that
			// instance.
			for (Entry<String, PoolInstanceInfo> mit : pool.getValue().instancesInfo.entrySet()) {
				PoolStatusDescriptor status = mit.getValue().status;
				LazyPoolStatusBean statusBean = poolConfig.addPoolState(status);
				statusBean.setNodeName(mit.getKey());
			}
			poolConfig.setEnabled(enabled);
		}
	}
	
	private LazyPoolConfigurationBean getPool(String plugInName, String poolName) {
		LazyPoolConfigurationBean result = null;
		for(LazyPoolConfigurationBean it : obtainedPools) {
			if(it.getPoolName().equals(poolName) && it.getPlugInName().equals(plugInName)) {
				result=it;
				break;
			}
		}
		
		return result;
	}	
	
	public List<String> getNodeNames() throws RemoteException {
		List<String> nodes = new ArrayList<String>();
		Vector<ClusterNodeBean> clusterNodes = wfm.getAllClusterNodes();
		for (Iterator<ClusterNodeBean> nodeIt = clusterNodes.iterator(); nodeIt.hasNext(); ) {
			nodes.add(nodeIt.next().getHostName());
		}
		
		return nodes;
	}
	
	/**
	 * Pool-wide commands take the pool name first and the plug-in name second, and pass them to
	 * the manager in that order.
	 */
	protected void deletePool(String poolName, String plugInName) throws WFConnectivityException,
																				 RemoteException,
																				 WFException {
		wfm.deletePool(poolName, plugInName);
	}
	
	protected void enablePool(String poolName, String plugInName) throws WFConnectivityException,
																				 RemoteException,
																				 WFException {

		wfm.enablePool(poolName, plugInName);
	}

	protected void disablePool(String poolName, String plugInName) throws WFConnectivityException,
																				 RemoteException,
																				 WFException {
		wfm.disablePool(poolName, plugInName);
	}

	protected ResponseDescriptor registerPool(LazyPoolConfigurationBean poolBean, String nodeName) throws WFConnectivityException,
																							  WFNotAuthorizedException,
																							  RemoteException,
																							  WFException {
		return wfm.registerPool(poolBean.getPoolConfigurationBean(), nodeName);
	}
	
	protected ResponseDescriptor unregisterPool(String poolName, String plugInName, String nodeName) throws WFConnectivityException,
																							  WFNotAuthorizedException,
																							  RemoteException,
																							  WFException {					
		
		return wfm.unregisterPool(poolName, plugInName, nodeName);
	}
	
	protected ResponseDescriptor resumePool(String poolName, String plugInName, String nodeName) 
			throws WFConnectivityException,
				   WFDBException,
				   WFNotAuthorizedException,
				   WFSuspendedException,
				   RemoteException,
				   WFException {
		
		return wfm.resumePool(poolName, plugInName, nodeName);
	}
	
	protected ResponseDescriptor killPool(String poolName, String plugInName) throws WFConnectivityException,
																	   WFNotAuthorizedException,
																	   RemoteException,
																	   WFException {						   
		
		return wfm.killPool(poolName, plugInName);
	}
	
	protected ResponseDescriptor suspendPool(String poolName, String plugInName, String nodeName) throws WFConnectivityException,
																				WFNotAuthorizedException,
																				RemoteException,
																				WFDBException,
																				WFSuspendedException,
																				WFException {					
			
		return wfm.suspendPool(poolName, plugInName, nodeName);
	}
	
	protected ResponseDescriptor stopPool(String poolName, String plugInName) throws WFConnectivityException,
																	  WFNotAuthorizedException,
																	  RemoteException,
																	  WFException {						  					
		
		return wfm.stopPool(poolName, plugInName);
	}
		
}
