/*
 * Builds, once per request, a snapshot of workflow job counters and a colored status orb with a
 * text description, reading the workflow manager, queue filters and refresh rate from the existing
 * HTTP session. The constructor fetches the counters and then runs calculateStatusColor. That
 * method filters the primary cluster nodes step by step by online state, internal suspend state,
 * and lock and suspend state to choose a color and a localized message. The constructor then adds
 * a usage-threshold note from the cached pay-as-you-grow data. The page reads the results through
 * getters, and the image URL combines the color with a "Thres" marker when violations exist.
 */
package com.hp.ov.activator.jsf.misc;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.InternalSuspendStateDescriptor;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFException;
import com.hp.ov.activator.mwfm.engine.module.ClusterNodeBean;
import com.hp.ov.activator.mwfm.engine.module.usage.collection.ConsolidatedUsageData;
import com.hp.ov.activator.mwfm.engine.object.CounterDescriptor;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

@ManagedBean(name = "Misc_NodesInformationBean")
@RequestScoped
public class NodesInformationBean implements Serializable {

	private static final long serialVersionUID = -4634697511880478455L;
	
    /**
     * A count of -1 marks a value that could not be read. refreshInterval starts at 15 * 1000 =
     * 15000 and is replaced by the session's counter_refresh_rate when a manager is found.
     */
    private int totalJobsCount = -1, scheduledJobsCount = -1, waitingJobsCount = -1, activationJobsCount = -1, refreshInterval = 15 * 1000;
    private long thresholdViolations = 0;

    /**
     * Status codes that getStatusImageUrl turns into image names; grey is the starting value and
     * means the status is unknown.
     */
    private final int COLOR_GREEN = 1;
    private final int COLOR_YELLOW = 2;
    private final int COLOR_RED = 3;
    private final int COLOR_BLUE = 4;
    private final int COLOR_GREY = 5;

    private static final String IMAGE_URL_PREFIX = "/images/";
    private static final String IMAGE_URL_SUFFIX = "Orb.gif";

    private int statusColor = COLOR_GREY;
    /**
     * Fallback text, kept when there is no session or no manager, and restored when the remote
     * counter call fails.
     */
    private String statusDescription = MsgHandler.getString("1082", "Could not get system status");
    
    /**
     * Default constructor.
     * All data is initialized on every construction
     * as all those values are RequestScoped
     */
    public NodesInformationBean() {
        FacesContext context = FacesContext.getCurrentInstance();
        // getSession(false) never creates a session, so a request without one keeps the defaults
        // and skips all manager calls.
        HttpSession session = (HttpSession) context.getExternalContext().getSession(false);
        
        if (session == null) {
            // Set default values
            totalJobsCount = scheduledJobsCount = waitingJobsCount = activationJobsCount = -1;
    		statusColor = COLOR_GREY;
    		statusDescription = MsgHandler.getString("1082", "Could not get system status");
    		return;
        }
        
        // Get the manager from the session
        WFManager manager = (WFManager)session.getAttribute("mwfm_session");
        
        // If manager found
        if (manager != null) {
        	
            // Get filtered out Queues
            HashSet<String> hiddenQueues = (HashSet<String>) session.getAttribute("queue_hidden_");
            // Get all permitted Queues
            HashSet<String> interactableQueues = (HashSet<String>) session.getAttribute("queue_interactable_");

            try {
                // The hidden and interactable queue sets are passed exactly as read from the
                // session; either is null when its attribute is absent.
                CounterDescriptor counters = manager.getCounters(hiddenQueues, interactableQueues);
                totalJobsCount = counters.getRunningJobsCount();
                scheduledJobsCount = counters.getScheduledJobsCount();
                waitingJobsCount = counters.getWaitingJobsCounts();
                activationJobsCount = counters.getQueueCount();    
                // Derive the system state from the cluster nodes
                calculateStatusColor(manager.getPrimaryClusterNodes(), manager.getInternalSuspendStates());
            } catch (RemoteException e) {
                // calculateStatusColor may already have blanked or changed statusDescription
                // before the failure, so both the color and the text are reset here together with
                // every count.
                totalJobsCount = scheduledJobsCount = waitingJobsCount = activationJobsCount = -1;
        		statusColor = COLOR_GREY;
        		statusDescription = MsgHandler.getString("1082", "Could not get system status");
            }
            // Runs even after a RemoteException above; the attribute must hold a decimal string,
            // because Integer.parseInt throws NumberFormatException on null or non-numeric text.
            refreshInterval = Integer.parseInt((String) session.getAttribute("counter_refresh_rate"));
        }

        // Get number of pay-as-you-grow threshold violations
        if (manager != null) {
            // Failures in the usage lookup are swallowed, which leaves thresholdViolations at 0
            // and the status text unchanged.
            try {
                // Retrieve all payg related data from Manager
                Map<String, Object> payg = manager.getCachedPaygData();
                // Extract only consolidated data, this is all we need on other pages       
                if (payg.containsKey("consolidated_data")) {
                    ConsolidatedUsageData con_data = (ConsolidatedUsageData)payg.get("consolidated_data");
                    thresholdViolations = con_data.getThresholdViolationsCount();
                }
            } catch (RemoteException re) {
                // ignore
            } catch (WFException e) {
            	// ignore
			}
        }
        // Also runs when no manager was found; thresholdViolations is then 0, so the default text
        // comes back unchanged.
        statusDescription = appendThresholdViolationMessage(statusDescription);
    }
        
    /**
     * Appends the violation count to a description. For example, 3 violations on "Node is online"
     * gives "Node is online - Usage threshold was violated 3 times", 1 violation uses the singular
     * message, and 0 or fewer returns the text unchanged.
     */
    private String appendThresholdViolationMessage(String statusDescription) {
        
        if (thresholdViolations > 1) {
          return MessageFormat.format(MsgHandler.getString("1635", "{0} - Usage threshold was violated {1} times"), 
            statusDescription, thresholdViolations);
    
        } else if (thresholdViolations > 0) {
          return MessageFormat.format(MsgHandler.getString("1636", "{0} - Usage threshold was violated 1 time"), 
            statusDescription);
        }

        return statusDescription;
    }

    /**
     * Each stage filters the previous stage's list and returns as soon as a color is decided. For
     * example, 3 nodes with one offline leaves 2 online and 2 not suspended, so downNodeCount is 1
     * and the result is yellow with "One cluster node is offline or internally suspended". Any
     * node list with more than one entry is treated as a cluster for message wording.
     */
    private void calculateStatusColor(Vector<ClusterNodeBean> clusterNodes, InternalSuspendStateDescriptor suspendedNodes) {

        statusDescription = "";
        boolean isMultiNode = false;

        if (clusterNodes.size() > 1) {
        	isMultiNode = true;
        }

        // online state 1 means online
        Vector<ClusterNodeBean> onlineClusterNodes = new Vector<ClusterNodeBean>();
        for (ClusterNodeBean e : clusterNodes) {
            if (e.getOnlineState() == 1) {
            	onlineClusterNodes.add(e);
            }
        }

        // No online node means red. The session attribute still receives the empty list, so
        // readers of "ONLINENODES_CONENCTEDDB" see that no node is available.
        if (onlineClusterNodes.size() == 0) {
    		statusColor = COLOR_RED;
    		if (isMultiNode) {
    			statusDescription = MsgHandler.getString("1083", "All cluster nodes are offline");
    		} else {
    			statusDescription = MsgHandler.getString("1084", "Node is offline");
    		}
    		((HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false)).setAttribute("ONLINENODES_CONENCTEDDB", onlineClusterNodes);
    		return;
        }

        // internal suspend state 0 means not suspended
        Vector<ClusterNodeBean> notSuspendedNodes = new Vector<ClusterNodeBean>();
        for (ClusterNodeBean e : onlineClusterNodes) {
            // The internal suspend state is looked up by host name in the descriptor.
            if (suspendedNodes.getInternalSuspendState(e.getHostName()) == 0) {
            	notSuspendedNodes.add(e);
            }
        }
        
        HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        // The attribute is stored before the remaining checks, so every later return path
        // publishes the online, not internally suspended nodes.
        session.setAttribute("ONLINENODES_CONENCTEDDB", notSuspendedNodes);
        
        if (notSuspendedNodes.size() == 0) {
    		statusColor = COLOR_RED;
        	if (isMultiNode) {
        		// If every node is online, internal suspension alone explains the outage;
        		// otherwise the message names both causes.
        		if (onlineClusterNodes.size() == clusterNodes.size()) {
        			statusDescription = MsgHandler.getString("1085", "All cluster nodes are internally suspended");
        		} else {
        			statusDescription = MsgHandler.getString("1086", "All cluster nodes are offline or internally suspended");
        		}
        	} else {
        		statusDescription = MsgHandler.getString("1087", "Node is internally suspended");
        	}
    		return;
        }

        // some nodes are offline or internally suspended, but at least one
        // node is available to process jobs, so return yellow
        int downNodeCount = clusterNodes.size() - notSuspendedNodes.size();
        // downNodeCount counts offline and internally suspended nodes together. For example, 4
        // nodes with 1 offline and 1 suspended gives 2, and the {0} form of the message is used.
        // Any such node means yellow, and this return comes before lock and suspend states are
        // checked.
        if (downNodeCount > 0) {
        	statusColor = COLOR_YELLOW;
        	
        	if (downNodeCount == 1) {
        		statusDescription = MsgHandler.getString("1088", "One cluster node is offline or internally suspended");
        	} else {
        		statusDescription = MessageFormat.format(MsgHandler.getString("1089", "{0} cluster nodes are offline or internally suspended"), new Integer(downNodeCount));
        	}
        	return;
        }
        
        // lock state and suspend state: 0 means not locked / not suspended, 1 means locked / suspended
        Vector<ClusterNodeBean> onlineNotBlockedNodes = new Vector<ClusterNodeBean>();
        // This is reached only when every node is online and not internally suspended.
        for (ClusterNodeBean e : notSuspendedNodes) {
            if ((e.getLockState() == 0) &&
                (e.getSuspendState() == 0)) {
            	onlineNotBlockedNodes.add(e);
            }
        }

        // Blue means no node is free of both lock and suspend. For a single node, that node's lock
        // and suspend states choose among the three messages.
        if (onlineNotBlockedNodes.size() == 0) {
        	statusColor = COLOR_BLUE;
        	if (isMultiNode) {
        		statusDescription = MsgHandler.getString("1090", "All nodes are suspended or locked");
        	} else if (notSuspendedNodes.size() > 0){
        		if ((notSuspendedNodes.get(0).getLockState() == 1) &&
    				(notSuspendedNodes.get(0).getSuspendState() == 1))
        			statusDescription = MsgHandler.getString("1091", "Node is suspended and locked");
        		else if (notSuspendedNodes.get(0).getLockState() == 1)
        			statusDescription = MsgHandler.getString("1092", "Node is locked");
        		else
        			statusDescription = MsgHandler.getString("1093", "Node is suspended");
        	}
	        return;
        }
        else if (isMultiNode){
			// Every node is online here, so downCount counts only locked or suspended nodes. For
			// example, 3 nodes with 1 locked gives the "1 node is locked or suspended" text, and
			// the color is still green.
			int downCount = clusterNodes.size() - onlineNotBlockedNodes.size();
        	if (downCount == 0)
        		statusDescription = MsgHandler.getString("1094", "Cluster is online");
        	else if (downCount == 1)
        		statusDescription = MsgHandler.getString("1095", "Cluster is online.  1 node is locked or suspended");
        	else
        		statusDescription = MessageFormat.format(MsgHandler.getString("1096", "Cluster is online.  {0} nodes are locked or suspended"), new Integer(downCount));
        }
        else
    		statusDescription = MsgHandler.getString("1097", "Node is online");

        // Green is reached whenever at least one node is online, not suspended in any way, and not
        // locked.
        statusColor = COLOR_GREEN;
    }


    public int getTotalJobsCount(){
        return(totalJobsCount);
    }

    public void setTotalJobsCount(int count) {
        totalJobsCount = count;
    }

    public int getScheduledJobsCount(){
        return(scheduledJobsCount);
    }

    public void setScheduledJobsCount(int count) {
        scheduledJobsCount = count;
    }

    public int getWaitingJobsCount(){
        return(waitingJobsCount);
    }

    public void setWaitingJobsCount(int count) {
        waitingJobsCount = count;
    }

    public int getActivationJobsCount(){
        return(activationJobsCount);
    }

    public void setActivationJobsCount(int count) {
        activationJobsCount = count;
    }

    public int getRefreshInterval() {
        return(refreshInterval);
    }

    public void setRefreshInterval(int interval) {
        refreshInterval = interval;
    }

    // register 10* the refresh interval so it is longer than the refreshInterval
    public int getRefreshTimeout(){
        // With the default interval of 15000 this returns 150000.
        return((refreshInterval * 10));
    }

    // refreshTimeout is not used, it is just a place holder
    public void setRefreshTimeout(int timeout) {

    }

    public long getThresholdViolations(){
        return(thresholdViolations);
    }

    public void setThresholdViolations(long violations) {
        thresholdViolations = violations;
    }

    public boolean isThresholdViolated(){
        return( (thresholdViolations > 0) );
    }
    
    /**
     * The marker is inserted between the color name and the suffix so that a separate image is
     * chosen when violations exist.
     */
    private String thresholdViolationImageSuffix() {
        
        if (thresholdViolations > 0) {
            return "Thres";
        }
        return "";
    }

    /**
     * For example, green with violations gives "/images/greenThresOrb.gif". Any unrecognized code
     * falls to the grey image.
     */
    public String getStatusImageUrl() {

        String url = "";
    
        switch (statusColor) {
        case COLOR_GREEN:
            url = IMAGE_URL_PREFIX + "green" + thresholdViolationImageSuffix() + IMAGE_URL_SUFFIX;
            break;
        case COLOR_YELLOW:
            url = IMAGE_URL_PREFIX + "yellow" + thresholdViolationImageSuffix() + IMAGE_URL_SUFFIX;
            break;
        case COLOR_RED:
            url = IMAGE_URL_PREFIX + "red" + thresholdViolationImageSuffix() + IMAGE_URL_SUFFIX;
            break;
        case COLOR_BLUE:
            url = IMAGE_URL_PREFIX + "blue" + thresholdViolationImageSuffix() + IMAGE_URL_SUFFIX;
            break;
        default:
            url = IMAGE_URL_PREFIX + "grey" + thresholdViolationImageSuffix() + IMAGE_URL_SUFFIX;
            break;
        }

        return(url);
    }

    // imageUrl is not used, it is just a place holder
    public void setStatusImageUrl(String url) {

    }

    public String getStatusDescription(){
        return(statusDescription);
    }

    public void setStatusDescription(String description) {
        statusDescription = description;
    }
}
