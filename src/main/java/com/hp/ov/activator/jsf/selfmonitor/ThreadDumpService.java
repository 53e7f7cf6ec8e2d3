/*
 * Thin service that forwards a thread-dump request for one cluster node to the workflow manager
 * supplied by SelfMonitorService.
 */
package com.hp.ov.activator.jsf.selfmonitor;

import com.hp.ov.activator.mwfm.component.WFException;
import com.hp.ov.activator.mwfm.servlet.Constants;

import java.io.Serializable;
import java.rmi.RemoteException;

public class ThreadDumpService extends SelfMonitorService implements
		Constants, Serializable {
	private static final long serialVersionUID = 2543127916843501838L;

	public String getFullThreadDump(String clusterNodeName)
			throws RemoteException, WFException {
		return getWFManager().getFullThreadDump(clusterNodeName);
	}

	/**
	 * This service supplies no granularities; the override returns null for every input.
	 */
	@Override
    protected long[] getGranularities(String tmpGran) throws RemoteException, WFException {
	    return null;
    }

}
