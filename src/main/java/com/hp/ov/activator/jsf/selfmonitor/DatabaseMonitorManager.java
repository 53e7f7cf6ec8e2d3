/*
 * Charts the history of database pool usage for each request. Pool JNDI names are collected and
 * sorted, and each pool's history is keyed by the last segment of its name. The largest maximum
 * pool size, together with the labels, goes to the inherited chart builder.
 */
package com.hp.ov.activator.jsf.selfmonitor;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.engine.module.selfmonitor.component.DatabasePool;
import com.hp.ov.activator.mwfm.engine.module.selfmonitor.component.RrdData;

import java.util.Arrays;
import java.util.HashMap;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;

import org.primefaces.model.StreamedContent;

@ManagedBean
@RequestScoped
public class DatabaseMonitorManager extends SelfMonitorManager {
	private static final long serialVersionUID = 6873665583501823879L;
	
	@Override
	@PostConstruct
    public void init() {
		super.init();
    }
		
	/**
	 * Returns null, not an empty array, when getDatabasePools returns null; otherwise the names
	 * come back in ascending order.
	 */
	private String[] getDatabasePoolNames() {
		DatabasePool[] databasePools = getDatabasePools();
		String[] names = null;
		if (databasePools != null) {
			names = new String[databasePools.length];
			for (int i=0; i<databasePools.length; i++) {
				names[i] = databasePools[i].getJndiname();
			}
			Arrays.sort(names);
		}
		return names;
	}
	
	public StreamedContent getDbPoolCartesianModel()
	{
		HashMap<String,RrdData[]>  map = new HashMap<String,RrdData[]>();
		long maxPoolSize = 0;
		String [] databasePoolNames = getDatabasePoolNames();
		if (databasePoolNames != null)  {
			for (String databasePoolName : databasePoolNames) {
				// The key is the text after the last slash: jdbc/pools/Main becomes Main, and a
				// name with no slash stays whole because lastIndexOf gives -1. Pools that share a
				// last segment overwrite each other, so the one sorted later is kept.
				map.put(databasePoolName.substring(databasePoolName.lastIndexOf("/") + 1), getHistoricalStateElement(databasePoolName));
				maxPoolSize = Math.max(((DatabasePool) getCurrentStateElement(databasePoolName)).getMaxpoolsize(), maxPoolSize);
			}
		}
		
		return getChart(map, MsgHandler.getString("1602", "Historical Database Pools Usage"), MsgHandler.getString("1603", "Used connections"), maxPoolSize, "dbpchart.png", 800, 350);
	}	
}
