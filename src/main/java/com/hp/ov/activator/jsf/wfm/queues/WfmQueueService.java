/*
 * Wraps the workflow manager handle kept in the user's HTTP session so JSF queue pages can list
 * cluster nodes and queues, create, update and delete queue configurations, and lock, unlock or
 * kill a queue's input or output. The constructor fetches the handle once from the current
 * request's session, and every later call forwards to it. The queue-state, delete and listing
 * operations turn the manager's checked failures into a plain Exception that keeps the original as
 * cause, with localized text for remote and database connectivity failures. Callers pass queue
 * then host, but the manager is always called with host first.
 */
package com.hp.ov.activator.jsf.wfm.queues;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.QueueingInfoDescriptor;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFConnectivityException;
import com.hp.ov.activator.mwfm.component.WFException;
import com.hp.ov.activator.mwfm.component.WFLockedException;
import com.hp.ov.activator.mwfm.component.WFShutdownInProgressException;
import com.hp.ov.activator.mwfm.component.WFSuspendedException;
import com.hp.ov.activator.mwfm.engine.module.ClusterNodeBean;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

public class WfmQueueService implements Serializable {
	
	private static final long serialVersionUID = 1289453273773639639L;

	/**
	 * Set only by the constructor; stays null if the session has no "mwfm_session" attribute, and
	 * then every call below fails with a NullPointerException.
	 */
	private WFManager wfm = null;

	protected WfmQueueService() {
    	
    	// getSession(false) never creates a session, so this must run inside a JSF request whose
    	// session already exists; with no current FacesContext or no session the chain throws
    	// NullPointerException.
    	wfm = (WFManager)((HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(false)).getAttribute("mwfm_session");			
	}

	/**
	 * Remote failures still propagate as RemoteException; only WFException is absorbed by the
	 * catch below.
	 */
	protected boolean isModuleConfigured(String moduleName) throws RemoteException { 
		
    	try {
    		return wfm.isModuleConfigured(moduleName, "queue_module");
    		
    	} catch(WFException e) { // treat the module as configured when the check fails
            return true;

        }   
    }
	
	/**
	 * Collects each cluster node's host name in the order the manager returns them; returns null
	 * rather than an empty array when the manager gives null or no nodes, so callers must
	 * null-check.
	 */
	protected String[] getClusterNodeNames() throws RemoteException {		
		
		String[] nodeNames = null;
		
		List<String> nodeNameList = null;
		
		
		List<ClusterNodeBean> clusterNodeList = wfm.getAllClusterNodes();
		
		
		if(clusterNodeList != null) {
                        nodeNameList = new ArrayList<String>(clusterNodeList.size());
                        
                        for (ClusterNodeBean clusterNodeBean : clusterNodeList) {
                            nodeNameList.add(clusterNodeBean.getHostName());
                        }
		}
		
		if((nodeNameList != null) && !(nodeNameList.isEmpty())) {
			
			// The zero-length array only supplies the element type; toArray allocates a String[]
			// of the list's size, so three nodes give a new array of length 3.
			nodeNames = new String[0];
			
			nodeNames = (String[])nodeNameList.toArray(nodeNames);
		}
		
		return nodeNames;
	}	

	/**
	 * Returns the manager's queueing snapshot as received; each failure is converted so the caller
	 * sees one Exception type whose cause is the original.
	 */
	protected QueueingInfoDescriptor getQueues() throws Exception {        	
	    	
    	try {
    		return wfm.getQueueingInfo();
    		
    	} catch (RemoteException e) {			
    		// The localized pattern's {0} is filled with the remote exception's message.
    		throw new Exception(MessageFormat.format(MsgHandler.getString("1651","Unexpected issues found: {0}"),e.getMessage()),e);
             
		} catch (WFSuspendedException e) {					
			// Suspended, locked and shutdown states are wrapped without extra text, so the new
			// message is the wrapped exception's toString.
			throw new Exception(e);
			
		} catch (WFLockedException e) {					
			throw new Exception(e);
			
		} catch (WFShutdownInProgressException e) {						
			throw new Exception(e);
			
		} catch (WFConnectivityException e) {
			// Connectivity problems get a fixed localized text instead of the underlying message;
			// the general WFException handler below takes any manager failure the specific
			// handlers above did not.
			throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
			
		} catch (WFException e) {
			throw new Exception(e);
			
		} catch (Exception e) {
			// Anything else, such as a runtime exception, is printed to standard error and
			// rethrown unchanged.
			e.printStackTrace();
			throw e;
		}
    }
	
	/**
	 * Inserts a new queue configuration; the manager takes host before queue name, the reverse of
	 * this method's parameters.
	 */
	protected void createQueue(String queueName, String hostName,
			String roleName, int maxThreads, int maxRetries, String retryInterval, long timeout,
			 long initialRetryInterval, boolean isAutomatic, boolean isPriority) throws Exception {
		
	  	try {
	  		wfm.insertQueueConf(hostName, queueName, roleName, maxThreads, maxRetries, 
				retryInterval, timeout, initialRetryInterval, isAutomatic, isPriority);
	  		
    	} catch (RemoteException|WFException e) {			
    		// Remote and manager failures are wrapped without localized text, unlike getQueues and
    		// the lock, kill and delete operations.
    		throw new Exception(e);
             
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Same error handling as createQueue, but addresses an existing configuration by queueId,
	 * which goes first to the manager.
	 */
	protected void updateQueue(int queueId, String queueName, String hostName, String roleName, int maxThreads,
        	int maxRetries, String retryInterval, long timeout, long initialRetryInterval, boolean isAutomatic,
        	boolean isPriority) throws Exception {
		
	  	try {
	  		wfm.updateQueueConf(queueId, hostName, queueName, roleName, maxThreads, maxRetries, 
				retryInterval, timeout, initialRetryInterval, isAutomatic, isPriority);
	  		
    	} catch (RemoteException|WFException e) {			
    		throw new Exception(e);
             
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Locks the queue's input on the given host; the error mapping below repeats the one in
	 * getQueues.
	 */
	protected void lockInput(String queueName, String hostName) throws Exception {
    	
    	try {
    		wfm.operatorQueueInputLock(hostName, queueName);
    		
    	} catch (RemoteException e) {			
    		throw new Exception(MessageFormat.format(MsgHandler.getString("1651","Unexpected issues found: {0}"),e.getMessage()),e);
             
		} catch (WFSuspendedException e) {					
			throw new Exception(e);
			
		} catch (WFLockedException e) {					
			throw new Exception(e);
			
		} catch (WFShutdownInProgressException e) {						
			throw new Exception(e);
			
		} catch (WFConnectivityException e) {
			throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
			
		} catch (WFException e) {
			throw new Exception(e);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
    }
	
	/**
	 * Undoes lockInput for the same queue and host, with the same error mapping.
	 */
	protected void unlockInput(String queueName, String hostName)throws Exception {
    	
    	try {
    		wfm.operatorQueueInputUnlock(hostName, queueName);
    		
    	} catch (RemoteException e) {			
    		throw new Exception(MessageFormat.format(MsgHandler.getString("1651","Unexpected issues found: {0}"),e.getMessage()),e);
             
		} catch (WFSuspendedException e) {					
			throw new Exception(e);
			
		} catch (WFLockedException e) {					
			throw new Exception(e);
			
		} catch (WFShutdownInProgressException e) {						
			throw new Exception(e);
			
		} catch (WFConnectivityException e) {
			throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
			
		} catch (WFException e) {
			throw new Exception(e);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
    }
	
	/**
	 * Locks the queue's output on the given host, mapping errors as in getQueues.
	 */
	protected void lockOutput(String queueName, String hostName) throws Exception {
		
		try {
    		wfm.operatorQueueOutputLock(hostName, queueName);
    		
    	} catch (RemoteException e) {			
    		throw new Exception(MessageFormat.format(MsgHandler.getString("1651","Unexpected issues found: {0}"),e.getMessage()),e);
             
		} catch (WFSuspendedException e) {					
			throw new Exception(e);
			
		} catch (WFLockedException e) {					
			throw new Exception(e);
			
		} catch (WFShutdownInProgressException e) {						
			throw new Exception(e);
			
		} catch (WFConnectivityException e) {
			throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
			
		} catch (WFException e) {
			throw new Exception(e);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
    }
	
	/**
	 * Undoes lockOutput for the same queue and host, with the same error mapping.
	 */
	protected void unlockOutput(String queueName, String hostName)throws Exception {
    	
    	try {
    		wfm.operatorQueueOutputUnlock(hostName, queueName);
    		
    	} catch (RemoteException e) {	
    		
    		throw new Exception(MessageFormat.format(MsgHandler.getString("1651","Unexpected issues found: {0}"),e.getMessage()),e);
    		
		} catch (WFSuspendedException e) {					
			throw new Exception(e);
			
		} catch (WFLockedException e) {					
			throw new Exception(e);
			
		} catch (WFShutdownInProgressException e) {						
			throw new Exception(e);
			
		} catch (WFConnectivityException e) {
			throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
			
		} catch (WFException e) {
			throw new Exception(e);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
    }
	
	/**
	 * Forwards to the manager's kill operation for this queue on this host, mapping errors as in
	 * getQueues.
	 */
	protected void kill(String queueName, String hostName) throws Exception {
		
		try {
            wfm.operatorQueueKill(hostName, queueName);
			
		} catch (RemoteException e) {			
			throw new Exception(MessageFormat.format(MsgHandler.getString("1651","Unexpected issues found: {0}"),e.getMessage()),e);
			
		} catch (WFSuspendedException e) {					
			throw new Exception(e);
			
		} catch (WFLockedException e) {					
			throw new Exception(e);
			
		} catch (WFShutdownInProgressException e) {						
			throw new Exception(e);
			
		} catch (WFConnectivityException e) {
			throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
			
		} catch (WFException e) {
			throw new Exception(e);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Removes the queue's configuration on this host through deleteQueueConf, mapping errors as in
	 * getQueues.
	 */
	protected void delete(String queueName, String hostName) throws Exception {
		
	  	try {
	  		wfm.deleteQueueConf(hostName, queueName);
	  		
    	} catch (RemoteException e) {			
    		throw new Exception(MessageFormat.format(MsgHandler.getString("1651","Unexpected issues found: {0}"),e.getMessage()),e);
             
		} catch (WFSuspendedException e) {					
			throw new Exception(e);
			
		} catch (WFLockedException e) {					
			throw new Exception(e);
			
		} catch (WFShutdownInProgressException e) {						
			throw new Exception(e);
			
		} catch (WFConnectivityException e) {
			throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
			
		} catch (WFException e) {
			throw new Exception(e);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
