/*
 * Adds the pool-name and plug-in-name key strings to the inherited servlet constants.
 */
package com.hp.ov.activator.resmgr.pooling;

import com.hp.ov.activator.mwfm.servlet.Constants;

public interface LazyPoolManagementConstants extends Constants {
	
	public static final String POOLNAME =		 "PoolName";
	public static final String PLUGINNAME =		 "PlugInName";
	
}
