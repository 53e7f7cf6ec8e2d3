/*
 * Presents one node's pool status to the view and turns missing values into empty strings, so a
 * table shows blanks; an active connection count of 3 is shown as "3".
 */
package com.hp.ov.activator.resmgr.pooling;

import com.hp.ov.activator.pooling.data.PoolStatusDescriptor;

import java.io.Serializable;
import java.util.Date;

public class LazyPoolStatusBean implements Serializable{
	private static final long serialVersionUID = 7466820167683795983L;
	private PoolStatusDescriptor poolStatus;
	private String node;
	
	public LazyPoolStatusBean() {
		super();
		poolStatus = new PoolStatusDescriptor();
	}
	
	public LazyPoolStatusBean(PoolStatusDescriptor pStat) {
		super();
		poolStatus = pStat;
	}

	/**
	 * Uses the enum constant name of the state, or "" when no state is set.
	 */
	public String getPoolState() {
		return poolStatus.getPoolState()==null?"":poolStatus.getPoolState().name();
	}

	public String getUsedConnections() {
		String usedConnections="";
		if(poolStatus!=null)
			if(poolStatus.getActiveConnCount()!=null)
				usedConnections = poolStatus.getActiveConnCount() + "";
		
		return usedConnections;
	}

	public String getQueuedRequests() {
		String queuedRequests="";
		if(poolStatus!=null)
			if(poolStatus.getInternalQueueReqCount()!=null)
				queuedRequests = poolStatus.getInternalQueueReqCount() + "";
		
		return queuedRequests;
	}

	public Date getLastReleaseTime() {
		// Builds a new Date from the stored release time in milliseconds; stays null when no
		// release time is set.
		Date ret = null;
		if (poolStatus.getLastReleaseTime()!=null)
			ret = new Date(poolStatus.getLastReleaseTime().getTimeInMillis());
		return ret;		
	}

	/**
	 * The list service sets the node name from the instance map key; until then this returns "".
	 */
	public String getNodeName() {
		return node==null?"":node;
	}

	public void setNodeName(String nodeName) {
		this.node = nodeName;
	}
}
