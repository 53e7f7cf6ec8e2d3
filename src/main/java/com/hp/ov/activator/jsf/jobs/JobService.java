/*
 * Wraps a workflow manager (WFManager) taken from the user's HTTP session so that job pages can
 * list queued, running and scheduled jobs, read and change job roles, priorities, annotations and
 * schedules, and stop or delete jobs. The manager is read once, in the constructor, and every
 * query and action goes through that same reference. The configuration getters instead read HTTP
 * session attributes afresh on each call, each with its own rule for missing or unparsable values.
 * List queries optionally register a comparator on the manager, then issue the query, and turn a
 * null response into a null array. Action methods translate the checked workflow exceptions into
 * plain Exceptions carrying a formatted MsgHandler message, mostly with the original kept as
 * cause.
 */
package com.hp.ov.activator.jsf.jobs;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.CountResponseDescriptor;
import com.hp.ov.activator.mwfm.JobResponseDescriptor;
import com.hp.ov.activator.mwfm.ListQueuesResponseDescriptor;
import com.hp.ov.activator.mwfm.QueueDescriptor;
import com.hp.ov.activator.mwfm.QueueResponseDescriptor;
import com.hp.ov.activator.mwfm.RunningJobDescriptor;
import com.hp.ov.activator.mwfm.ScheduleInfo;
import com.hp.ov.activator.mwfm.ScheduledJobDescriptor;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.comparator.ComparatorException;
import com.hp.ov.activator.mwfm.component.WFAlreadyKilledException;
import com.hp.ov.activator.mwfm.component.WFConnectivityException;
import com.hp.ov.activator.mwfm.component.WFDBException;
import com.hp.ov.activator.mwfm.component.WFInvalidAttributeTypeException;
import com.hp.ov.activator.mwfm.component.WFInvalidPriorityException;
import com.hp.ov.activator.mwfm.component.WFInvalidRoleException;
import com.hp.ov.activator.mwfm.component.WFLockedException;
import com.hp.ov.activator.mwfm.component.WFMasterSlaveException;
import com.hp.ov.activator.mwfm.component.WFModuleNotDefinedException;
import com.hp.ov.activator.mwfm.component.WFNoSuchJobException;
import com.hp.ov.activator.mwfm.component.WFNoSuchQueueException;
import com.hp.ov.activator.mwfm.component.WFNotAuthorizedException;
import com.hp.ov.activator.mwfm.component.WFPriorityChangeInProgressException;
import com.hp.ov.activator.mwfm.component.WFSchedulingException;
import com.hp.ov.activator.mwfm.component.WFSuspendedException;
import com.hp.ov.activator.mwfm.component.WFTransactionException;
import com.hp.ov.activator.mwfm.component.WFValidationException;
import com.hp.ov.activator.mwfm.component.WFWorkflowException;
import com.hp.ov.activator.mwfm.engine.module.ClusterNodeBean;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

/**
 * This bean is in charge of handling the interaction with the MWFManager Bean.
 *
 */
public class JobService implements Serializable {

    private static final long serialVersionUID = -4851375898054813019L;
    /**
     * Integer.MAX_VALUE is the value that the count-based getRunningJobs and getScheduledJobs
     * treat as no limit: counts of zero, below zero or equal to this value all select the
     * unbounded query overload.
     */
    protected static final int DEFAULT_JOB_RECORDS_MAX = Integer.MAX_VALUE;

    /**
     * Manager used by every remote call in this class. Only the constructor sets it, so replacing
     * the mwfm_session attribute later is not seen by an instance that already exists.
     */
    private WFManager wfm = null;

    /** 
     * Reuses the mwfm_session stored in the HTTP session
     */
    protected JobService() {
        // getSession(false) never creates a session. Construction therefore needs a current JSF
        // request with an existing HTTP session; otherwise _session is null and the next line
        // throws NullPointerException.
        HttpSession _session = 
            (HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        // The session must already hold the manager under mwfm_session before this bean is built.
        // A missing attribute leaves wfm null, and every later remote call then fails with
        // NullPointerException.
        wfm = (WFManager) _session.getAttribute("mwfm_session");
    }

    /**
     * Gets the auto-refresh rate in seconds
     * 
     * @return the rate in seconds
     */
    protected int getRefreshRate() throws NumberFormatException {
        HttpSession _session = 
        (HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        // The attribute is cast to String. A stored value of another type throws
        // ClassCastException here, before the fallback below can apply.
        String _refreshString = (String)_session.getAttribute("job_refresh_rate");
        int refresh_rate;
        try {
           // Any failure in this parse is caught below, including a null or non-numeric attribute,
           // so the declared NumberFormatException never escapes. For example "30" gives 30, while
           // "abc" or an absent attribute gives 45.
           refresh_rate = Integer.parseInt(_refreshString);
        } catch (Exception e) {
           refresh_rate = Integer.parseInt("45");
        }
        return refresh_rate;
    }

    /**
     * Returns whether the refresh is allowed
     * @return
     */
    protected boolean isRefreshAllowed() {
        // Starts as true and is recomputed only when job_refresh_flag is null or empty. Any
        // non-empty flag text therefore returns true without the switcher being read.
        boolean refreshAllowed = true;
        HttpSession _session = 
            (HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        String _refreshAllowed = 
            (String)_session.getAttribute("job_refresh_flag");
        if (_refreshAllowed == null || _refreshAllowed.equals("")) {
            String _refreshFunctionality = 
                (String)_session.getAttribute("refresh_functionality_switcher");                
            // With no flag, an absent or empty switcher yields true. Otherwise only the text ON,
            // in any letter case, enables refresh: "on" gives true, while "OFF" or "yes" gives
            // false.
            refreshAllowed = _refreshFunctionality == null || _refreshFunctionality.equals("") ? 
                             true : _refreshFunctionality.equalsIgnoreCase("ON");
        }
        return refreshAllowed;
    }

    /** 
     * Gets the maximum number of jobs to be kept in memory
     * by the data model to crate the job tables.
     * 
     * @return the max number
     */
    protected int getJobsLimitNumber() throws NumberFormatException {
        // Unlike getRefreshRate there is no fallback. A missing attribute passes null to parseInt,
        // and that null or any non-numeric text throws NumberFormatException to the caller.
        HttpSession _session = 
            (HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        String _numberString =
                (String)_session.getAttribute("job_records_max_records");
        return Integer.parseInt(_numberString);
    }

    /** 
     * Gets the maximum number of jobs to be displayed on the tables
     * 
     * @return the max number
     */
    protected int getJobsMaximumAllowed() throws NumberFormatException {
        // Same contract as getJobsLimitNumber but reads job_records_truncate. A null or
        // non-numeric value throws NumberFormatException instead of yielding a default.
        HttpSession _session = 
            (HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        String _numberString =
                (String)_session.getAttribute("job_records_truncate");
        return Integer.parseInt(_numberString);
    }
    
    /** 
     * Gets the maximum number of jobs to be retrieved from service fulfillment
     * 
     * @return the max number
     */
    protected int getSovMaxJobsRecords() {
        HttpSession _session = 
            (HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        String _numberString = 
            (String)_session.getAttribute("sov_job_max_records");
        // Any parse failure, including an absent attribute, yields 0 instead of an exception. The
        // criteria overload of getQueuedJobs passes this value to the manager as its record limit.
        int sovMaxJobsRecords = 0;
        try {
            sovMaxJobsRecords = Integer.parseInt(_numberString);
        } catch (Exception e) {
            sovMaxJobsRecords = 0;
        }
        return sovMaxJobsRecords;
    }

    /**
     * Queries all the queued jobs in the system.
     * @param attributes
     * @param comparator
     * @return
     * @throws RemoteException
     * @throws ComparatorException
     */
    protected QueueDescriptor[] getQueuedJobs(List<String> attributes, 
                                              String comparator) throws RemoteException, ComparatorException { 
        // Set the comparator to the JobDescriptor...
        if (comparator != null)
            wfm.setComparator("JobDescriptor", comparator, false);
        
        // Retrieve the list of queues with all the jobs in the
        // queues, no matter the queue name they have.
        QueueResponseDescriptor queuesResp = wfm.getQueues((attributes == null ? 
                                                            new String[] {} :  // no attributes
                                                            (String[]) attributes.toArray(new String[] {})));
        // When a comparator is given, it is registered just before getQueues runs. A null
        // attributes list is sent as an empty array. A null response becomes a null result rather
        // than an empty array, so callers must check for null.
        return (queuesResp == null ? 
                null : queuesResp.getQueueDescriptorsAsArray());
    }
    
    
    /**
     * Queries the queued jobs of the given queue.
     * @param queueName
     * @param attributes
     * @param comparator
     * @return
     * @throws RemoteException
     * @throws WFNoSuchQueueException
     * @throws ComparatorException
     */
    protected QueueDescriptor[] getQueuedJobs(String queueName, List<String> attributes, 
                                              String comparator) throws RemoteException, WFNoSuchQueueException, ComparatorException {
        // Set the comparator to the JobDescriptor...
        if (comparator != null)
            wfm.setComparator("JobDescriptor", comparator, false);
        
        // Retrieve the jobs of the given queue.
        QueueResponseDescriptor queuesResp;
        
        // Same flow as the all-queues overload but scoped to one queue name. An unknown queue
        // surfaces as WFNoSuchQueueException, which is declared and passed to the caller
        // unchanged.
        queuesResp = wfm.getQueue(queueName, (attributes == null ? 
                                              new String[] {} : // no attributes
                                              (String[]) attributes.toArray(new String[] {})));

        return (queuesResp == null ? 
                null : queuesResp.getQueueDescriptorsAsArray());
    }

    /**
     * Queries the queued jobs of the given queue that fulfill the criteria.
     * @param queueName
     * @param criteria
     * @param comparator
     * @return the queued jobs
     * @throws Exception
     */
    protected QueueDescriptor[] getQueuedJobs(String queueName, HashMap<String,String> criteria, 
                                              String comparator) throws Exception { 
        // Set the comparator to the JobDescriptor...
        if (comparator != null)
            wfm.setComparator("JobDescriptor", comparator, false);
        
        // Retrieve the jobs in the queue that fulfill the criteria,
        // limited to the configured maximum number of records
        QueueResponseDescriptor queuesResp = wfm.getQueue(queueName, criteria, getSovMaxJobsRecords());
        // The record limit comes from getSovMaxJobsRecords, read from the session on each call, so
        // it is 0 when sov_job_max_records is unset or not numeric. Criteria go to the manager as
        // given, with no null or empty check here, unlike getSovQueueNames.
        return (queuesResp == null ? 
                null : queuesResp.getQueueDescriptorsAsArray());
    }


    /** 
     * Returns the number of queued jobs
     *
     * @param queueName the queue to get the number of items that it contains.
     * @return the number of queued jobs
     * @throws RemoteException
     * @throws WFNoSuchQueueException
     */
    protected int countQueuedJobs(String queueName) throws RemoteException, WFNoSuchQueueException {
        CountResponseDescriptor countRespDesc = null;
        countRespDesc = wfm.getQueueCount(queueName, /* count = */ true);
        // A null descriptor is reported as a count of 0, the same result as a queue that holds no
        // jobs.
        return (countRespDesc == null ? 0 : countRespDesc.getResponseCount());
    }

    /**
     * Queries the queue names in the system
     * @return
     * @throws RemoteException
     */
    protected String[] getQueueNames() throws RemoteException {
        ListQueuesResponseDescriptor queuesResp;
        queuesResp = wfm.listQueues(); 
        // A null response yields null, not an empty array.
        return (queuesResp == null ? 
                null : queuesResp.getQueueNamesAsArr());
    }

    /**
     * Queries the queue names in the system that fulfill the criteria
     * @return
     * @throws Exception
     */
    protected String[] getSovQueueNames(HashMap<String,String> criteria) throws Exception {
        ListQueuesResponseDescriptor queuesResp = null;
        // Without criteria the manager is never called and the method returns null, rather than
        // listing all queues through the no-argument listQueues.
        if (criteria != null && !criteria.isEmpty())
            queuesResp = wfm.listQueues(criteria); 
        return (queuesResp == null ? 
                null : queuesResp.getQueueNamesAsArr());
    }

    /**
     * Queries the running jobs in the system.
     * @param numberOfJobs the max number of jobs
     * @param attributes
     * @param comparator
     * @return
     * @throws RemoteException
     * @throws ComparatorException
     */
    protected RunningJobDescriptor[] getRunningJobs(int numberOfJobs, List<String> attributes, 
                                                    String comparator) throws RemoteException, ComparatorException {
        // Get it from the service
        JobResponseDescriptor jobsResp = null;
        // Set the comparator to the JobDescriptor...
        if (comparator != null)
            wfm.setComparator("JobDescriptor", comparator, false);
        // Only a count strictly between 0 and Integer.MAX_VALUE selects the limited overload; 0,
        // negative values and DEFAULT_JOB_RECORDS_MAX all fall to the unlimited call. For example,
        // numberOfJobs 500 calls getRunningJobs(attrs, 500, null), while -1 calls
        // getRunningJobs(attrs).
        if (numberOfJobs > 0 && numberOfJobs < Integer.MAX_VALUE)
            jobsResp = wfm.getRunningJobs((attributes == null ? 
                                           new String[] {} :
                                           (String[]) attributes.toArray(new String[] {})), 
                                           numberOfJobs, null);
        else  // no limit
            jobsResp = wfm.getRunningJobs((attributes == null ? 
                                           new String[] {} :
                                           (String[]) attributes.toArray(new String[] {})));
            
        return (jobsResp == null ? 
                null : jobsResp.getRunningJobDescriptorsAsArray());
    }


    /**
     * Returns running jobs filtered by SOV parameters
     */
    protected RunningJobDescriptor[] getRunningJobs(HashMap<String, String> criteria, 
                                                    int maxJobs, String comparator) throws Exception {
        JobResponseDescriptor jobsResp = null;
        // Null or empty criteria skip both the comparator registration and the remote call, so the
        // result is null. maxJobs goes through without the range check used by the count-based
        // overload.
        if (criteria != null && !criteria.isEmpty()) {
            // Set the comparator to the JobDescriptor...
            if (comparator != null)
                wfm.setComparator("JobDescriptor", comparator, false);
            
            jobsResp = wfm.getRunningJobs(criteria, maxJobs);
        }
        return (jobsResp == null ? 
                null : jobsResp.getRunningJobDescriptorsAsArray());
    }

    
    /**
     * Queries the scheduled jobs in the system.
     * @return
     * @throws Exception
     */
    protected ScheduledJobDescriptor[] getScheduledJobs(int numberOfJobs, String comparator) throws Exception {
        // Get it from the service
        ScheduledJobDescriptor[] scheduledJobs = null;
                
        // The comparator is registered on the manager only when it starts with CPVar. The same
        // string is still passed to getScheduledJobs in both branches below, whatever its prefix.
        try {
            // Set the comparator to the JobDescriptor...
            if (comparator != null && comparator.startsWith("CPVar"))
                wfm.setComparator("JobDescriptor", comparator, false); 
            
            // Same limit rule as getRunningJobs: values from 1 to Integer.MAX_VALUE - 1 use the
            // limited query, and any other value lists every scheduled job.
            if (numberOfJobs > 0 && numberOfJobs < Integer.MAX_VALUE)
                scheduledJobs = wfm.getScheduledJobs(/*patternId=*/null, comparator, numberOfJobs);
            else
                scheduledJobs = wfm.getScheduledJobs(/*patternId=*/null, comparator);
        } catch (RemoteException e) {
            // Only the remote message text is kept here; the RemoteException itself is not
            // attached as cause.
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()));
        } catch (WFConnectivityException e) {
            throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
        } catch (WFDBException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
        } catch (WFModuleNotDefinedException e) {
            // The module name in this message is the fixed text scheduler_module and is not taken
            // from the exception.
            throw new Exception(MessageFormat.format(MsgHandler.getString("1677", "Module {0} not found"), "scheduler_module"));
        } catch (Exception e) { // any other exception.
            // Exceptions not matched above are printed and then rethrown unchanged, so their
            // original type reaches the caller.
            e.printStackTrace();
            throw e;
        }
        return scheduledJobs;
    }
    
    /**
     * Queries the scheduled jobs in the system.
     * @param criteria
     * @param maxJobs
     * @param comparator
     * @return
     * @throws Exception
     */
    protected ScheduledJobDescriptor[] getScheduledJobs(HashMap<String, String> criteria, 
                                                        int maxJobs, String comparator) throws Exception {
        // Get it from the service
        // Set the comparator to the JobDescriptor...
        if (comparator != null && comparator.startsWith("CPVar"))
            wfm.setComparator("JobDescriptor", comparator, false); 
        // Unlike the count-based overload, criteria and maxJobs go straight to the manager with no
        // checks. The comparator string is only registered, never passed to the query itself.
        return wfm.getScheduledJobs(criteria, maxJobs);
    }
    
    /**
     * Returns the descriptor for a scheduled job
     * @param jobId
     * @return
     * @throws Exception
     */
    protected ScheduledJobDescriptor getScheduledJob(long jobId) throws Exception {
        ScheduledJobDescriptor scheduledJob = null;
        try {
            // There is no catch-all here, so any exception other than those mapped below
            // propagates without being printed. The returned descriptor is not checked before it
            // is handed back.
            scheduledJob = wfm.getScheduledJobDescriptor(jobId);
        } catch (WFModuleNotDefinedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1677", "Module {0} not found"), "scheduler_module"));
        } catch (WFNoSuchJobException e) {
            // new Long boxes the id for MessageFormat, which formats numbers with grouping. Job
            // 12345 therefore appears as 12,345 in an English default locale.
            throw new Exception(MessageFormat.format(MsgHandler.getString("1678", "Job {0} not found"), new Long(jobId)), e);
        } catch (WFNotAuthorizedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1679", "You are not allowed to get scheduled job {0}"), new Long(jobId)), e);
        } catch (WFDBException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
        } catch (WFConnectivityException e) {
            throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
        } catch (RemoteException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()));
        }
        return scheduledJob;
    }
    
    protected List<String> getCasePacketVariableNames() {
        HttpSession _session = 
            (HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        // The session list is returned as the same reference, without a copy, or as null when
        // absent. The generic cast is unchecked, so a List holding non-String elements fails only
        // when an element is used.
        List<String> casePacketVarNames = (List<String>)_session.getAttribute("casepacket_name");
        return casePacketVarNames;   
    }
    
    protected List<String> getCasePacketVariableLabels() {
        HttpSession _session = 
            (HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        // Reads the label list the same way as the names list. Nothing here checks that the two
        // lists have the same length.
        List<String> casePacketVarLbls = (List<String>)_session.getAttribute("casepacket_label");
        return casePacketVarLbls;   
    }
    
    /**
     * Returns a list of queue names we're not interacting with 
     * @return List<String> queueNames
     */
    protected List<String> getNotInteratingQueueNames() {
        HttpSession _session = 
            (HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        // The attribute is read as a Set of queue names. A missing attribute yields a null list
        // rather than an empty one.
        Set<String> notInteractingQueues = (Set<String>)_session.getAttribute("queue_interactable_");
        List<String> queueNames = null;
        if (notInteractingQueues != null) {
            // The set is copied into a new list sized to match. Element order follows the set's
            // iteration order, and there are no duplicates because the source is a Set.
            queueNames = new ArrayList<String>(notInteractingQueues.size());
            for (String queueName : notInteractingQueues) {
                queueNames.add(queueName);
            }
        }
        return queueNames;
    }
    

    /**
     * Returns a list of online cluster nodes
     * @return List<ClusterNodeBean> nodes
     */
    protected List<ClusterNodeBean> getOnlineClusterNodes() {
        HttpSession _session = 
            (HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        List<ClusterNodeBean> nodes = null;
        // Returned as stored in the session, with no copy and null when the attribute is absent.
        nodes = (List<ClusterNodeBean>)_session.getAttribute("ONLINENODES_CONENCTEDDB");
        return nodes;
    }

    protected boolean isUserAdmin() {
        HttpSession _session = 
            (HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        Boolean userIsAdmin = false;
        Object o = _session.getAttribute("mwfm_services");
        // A missing attribute means false. A stored value that is not a Boolean throws
        // ClassCastException, and the Boolean is unboxed on return.
        userIsAdmin = (o == null ? false : (Boolean)o);
        return userIsAdmin;
    }

    protected boolean isAuthenticationModuleConfigured() {
        HttpSession _session = 
            (HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        Boolean useAuthentication = false;
        // Same rule as isUserAdmin, applied to mwfm_use_auth.
        Object o = _session.getAttribute("mwfm_use_auth");
        useAuthentication = (o == null ? false : (Boolean)o);
        return useAuthentication;
    }

    protected void stopJob(long jobId) throws Exception {
        // canKillJob is asked first, and killJob runs only when it returns true. When it returns
        // false the method returns normally, so the caller gets no error for a job that was not
        // stopped.
        try {
            // Kill the job if it can be killed
            if (wfm.canKillJob(jobId)) wfm.killJob(jobId);
        } catch (WFNoSuchJobException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1678", "Job {0} not found"), new Long(jobId)), e);
        } catch (WFNotAuthorizedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1680", "You are not allowed to stop job {0}"), new Long(jobId)), e);
        } catch (WFConnectivityException e) {
            throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
        } catch (WFSuspendedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1681", "The cluster node where the job {0} is running is in suspended state"), new Long(jobId)), e);
        } catch (WFDBException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
        } catch (RemoteException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()));
        } catch (WFAlreadyKilledException e) {
            // A job already killed is reported with its own message, thrown without the original
            // exception as cause.
            throw new Exception(MessageFormat.format(MsgHandler.getString("1682", "Job {0} is already stopped"), new Long(jobId)));
        } catch (Exception e) { // any other exception.
            e.printStackTrace();
            throw e;
        }
    }

    protected void forceStopJob(long jobId) throws Exception {
        // Same guard as stopJob but calls forceKillJob. There is no separate mapping for an
        // already-killed job here, so such an exception, if thrown, reaches the final catch and is
        // rethrown as is.
        try {
            // Force the kill of the job if it can be killed
            if (wfm.canKillJob(jobId)) wfm.forceKillJob(jobId);
        } catch (WFNoSuchJobException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1678", "Job {0} not found"), new Long(jobId)), e);
        } catch (WFNotAuthorizedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1680", "You are not allowed to stop job {0}"), new Long(jobId)), e);
        } catch (WFConnectivityException e) {
            throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
        } catch (WFSuspendedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1681", "The cluster node where the job {0} is running is in suspended state"), new Long(jobId)), e);
        } catch (WFDBException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
        } catch (RemoteException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()));
        } catch (Exception e) { // any other exception.
            e.printStackTrace();
            throw e;
        }
    }
    
    protected void deleteJob(long jobId) throws Exception {
        try {
            // Deletion goes through the scheduled-job API, so the mapping below also covers
            // scheduler states such as a slave module and a locked or suspended node.
            wfm.deleteScheduledJob(jobId);
        } catch (WFModuleNotDefinedException _e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1677", "Module {0} not found"), "scheduler_module"), _e);
        } catch (WFNoSuchJobException _e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1678", "Job {0} not found"), new Long(jobId)), _e);
        } catch (WFNotAuthorizedException _e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1683", "You are not allowed to delete job {0}"), new Long(jobId)), _e);
        } catch (WFConnectivityException _e) {
            // This connectivity message is thrown without the original exception attached, unlike
            // the other branches of this method.
            throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"));
        } catch (WFDBException _e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), _e.getMessage()), _e);
        } catch (WFMasterSlaveException _e) {
            // MessageFormat fills {0} with the fixed text scheduler_module and {1} with the job
            // id.
            throw new Exception(MessageFormat.format(MsgHandler.getString("1684", "The module {0} in the cluster node where the job {1} is being managed is slave"), "scheduler_module", new Long(jobId)), _e);
        } catch (WFLockedException _e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1685", "The cluster node where the job {0} is running is locked"), new Long(jobId)), _e);
        } catch (WFSuspendedException _e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1681", "The cluster node where the job {0} is running is in suspended state"), new Long(jobId)), _e);
        } catch (RemoteException _e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), _e.getMessage()), _e);
        } catch (Exception e) { // any other exception.
            e.printStackTrace();
            throw e;
        }
    }
    
    protected String[] getValidRoles() throws Exception {
        try {
            // Only RemoteException is mapped, and the role array is returned exactly as the
            // manager supplies it.
            return wfm.getValidRoles();
        } catch (RemoteException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
        }
    }
    
    protected String getRequestRole(long jobId, String queueName) throws Exception {
        try {
            // The request role is looked up per job and queue, so an unknown queue name gets its
            // own message, separate from an unknown job.
            return wfm.getJobRequestRole(jobId, queueName);
        } catch (RemoteException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
        } catch (WFNoSuchJobException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1678", "Job {0} not found"), new Long(jobId)), e);
        } catch (WFNotAuthorizedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1686", "You are not allowed to get the request role for job {0}"), new Long(jobId)), e);
        } catch (WFNoSuchQueueException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1687", "Queue {0} not found"), queueName), e);
        } catch (WFConnectivityException e) {
            throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
        } catch (WFDBException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
    
    protected void setRequestRole(long jobId, String queueName, String requestRole) throws Exception {
        try {
            // An invalid role is reported with the rejected role text inserted into the message.
            wfm.setJobRequestRole(jobId, queueName, requestRole);
        } catch (RemoteException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
        } catch (WFNoSuchJobException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1678", "Job {0} not found"), new Long(jobId)), e);
        } catch (WFNoSuchQueueException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1687", "Queue {0} not found"), queueName), e);
        } catch (WFNotAuthorizedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1688", "You are not allowed to change request role for job {0}"), new Long(jobId)), e);
        } catch (WFInvalidRoleException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1689", "Invalid request role {0}"), requestRole), e);
        } catch (WFSuspendedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1681", "The cluster node where the job {0} is running is in suspended state"), new Long(jobId)), e);
        } catch (WFConnectivityException e) {
            throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
        } catch (WFTransactionException e) {
            // Transaction and database failures get distinct messages, and both keep the original
            // exception as cause.
            throw new Exception(MessageFormat.format(MsgHandler.getString("1690", "Transaction manager module persistence error: {0}"), e.getMessage()), e);
        } catch (WFDBException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        
    }
    
    protected String getTraceRole(long jobId) throws Exception {
        try {
            // Reads the trace role with the same mapping as getRequestRole, minus the queue
            // argument and its queue-not-found case.
            return wfm.getJobTraceRole(jobId);
        } catch (RemoteException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
        } catch (WFNoSuchJobException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1678", "Job {0} not found"), new Long(jobId)), e);
        } catch (WFNotAuthorizedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1691", "You are not allowed to get the trace role for job {0}"), new Long(jobId)), e);
        } catch (WFConnectivityException e) {
            throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
        } catch (WFDBException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
    
    protected void setTraceRole(long jobId, String traceRole) throws Exception {
        try {
            // Besides role validation, setting a role can fail with
            // WFInvalidAttributeTypeException, reported as a case packet mismatch that carries the
            // manager's message.
            wfm.setJobTraceRole(jobId, traceRole);
        } catch (RemoteException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
        } catch (WFNoSuchJobException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1678", "Job {0} not found"), new Long(jobId)), e);
        } catch (WFNotAuthorizedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1692", "You are not allowed to change trace role for job {0}"), new Long(jobId)), e);
        } catch (WFInvalidRoleException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1693", "Invalid trace role {0}"), traceRole), e);
        } catch (WFSuspendedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1681", "The cluster node where the job {0} is running is in suspended state"), new Long(jobId)), e);
        } catch (WFConnectivityException e) {
            throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
        } catch (WFInvalidAttributeTypeException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1694", "Case packet mismatch: {0}"), e.getMessage()), e);
        } catch (WFTransactionException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1690", "Transaction manager module persistence error: {0}"), e.getMessage()), e);
        } catch (WFDBException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        
    }
    
    protected String getKillRole(long jobId) throws Exception {
        try {
            // Kill-role read, mapped the same way as getTraceRole but with its own permission
            // message.
            return wfm.getJobKillRole(jobId);
        } catch (RemoteException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
        } catch (WFNoSuchJobException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1678", "Job {0} not found"), new Long(jobId)), e);
        } catch (WFNotAuthorizedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1695", "You are not allowed to get the kill role for job {0}"), new Long(jobId)), e);
        } catch (WFConnectivityException e) {
            throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
        } catch (WFDBException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
    
    protected void setKillRole(long jobId, String killRole) throws Exception {
        try {
            // Kill-role write, mapped the same way as setTraceRole, with the rejected kill role
            // shown in the invalid-role message.
            wfm.setJobKillRole(jobId, killRole);
        } catch (RemoteException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
        } catch (WFNoSuchJobException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1678", "Job {0} not found"), new Long(jobId)), e);
        } catch (WFNotAuthorizedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1696", "You are not allowed to change kill role for job {0}"), new Long(jobId)), e);
        } catch (WFInvalidRoleException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1697", "Invalid kill role {0}"), killRole), e);
        } catch (WFSuspendedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1681", "The cluster node where the job {0} is running is in suspended state"), new Long(jobId)), e);
        } catch (WFConnectivityException e) {
            throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
        } catch (WFInvalidAttributeTypeException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1694", "Case packet mismatch: {0}"), e.getMessage()), e);
        } catch (WFTransactionException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1690", "Transaction manager module persistence error: {0}"), e.getMessage()), e);
        } catch (WFDBException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    protected String getDefaultRole(long jobId) throws Exception {
        try {
            return wfm.getJobDefaultRole(jobId);
        } catch (RemoteException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
        } catch (WFNoSuchJobException e) {
            // These two messages are thrown without the original exception as cause, unlike the
            // same cases in the other role getters.
            throw new Exception(MessageFormat.format(MsgHandler.getString("1678", "Job {0} not found"), new Long(jobId)));
        } catch (WFNotAuthorizedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1698", "You are not allowed to get the default role for job {0}"), new Long(jobId)));
        } catch (WFConnectivityException e) {
            throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
        } catch (WFDBException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
    
    protected void setDefaultRole(long jobId, String defaultRole) throws Exception {
        try {
            // Default-role write, with the same exception mapping as setTraceRole and setKillRole.
            wfm.setJobDefaultRole(jobId, defaultRole);
        } catch (RemoteException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
        } catch (WFNoSuchJobException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1678", "Job {0} not found"), new Long(jobId)), e);
        } catch (WFNotAuthorizedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1699", "You are not allowed to change default role for job {0}"), new Long(jobId)), e);
        } catch (WFInvalidRoleException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1700", "Invalid default role {0}"), defaultRole), e);
        } catch (WFSuspendedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1681", "The cluster node where the job {0} is running is in suspended state"), new Long(jobId)), e);
        } catch (WFConnectivityException e) {
            throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
        } catch (WFInvalidAttributeTypeException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1694", "Case packet mismatch: {0}"), e.getMessage()), e);
        } catch (WFTransactionException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1690", "Transaction manager module persistence error: {0}"), e.getMessage()), e);
        } catch (WFDBException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
    
    protected Map<String, Long> getPriorities() throws Exception {
        HttpSession _session = 
            (HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        // Priority names and values are two parallel session lists; each element is cast to String
        // only when it is read.
        List<String> priorityValues = (List<String>)_session.getAttribute("priority_value");
        List<String> priorityNames = (List<String>)_session.getAttribute("priority_name");

        Map<String, Long> result = null;
        // Both lists must be present and non-empty. Otherwise null is returned rather than an
        // empty map.
        if (priorityNames == null || priorityNames.isEmpty() || priorityValues == null || priorityValues.isEmpty()) return result;
        result = new HashMap<String, Long>(priorityNames.size());
        // Names and values are paired by index: names [LOW, HIGH] with values ["1", "5"] give
        // {LOW=1, HIGH=5}. Extra values beyond the last name are ignored, and a later duplicate
        // name overwrites the earlier entry.
        for(int i=0; i<priorityNames.size(); i++) {
            String prioName = priorityNames.get(i);
            String prioValue = (i < priorityValues.size() ? 
                                priorityValues.get(i) : 
                                null);
            // A name with no value at the same index stops the whole build. For example, names
            // [LOW, HIGH] with values ["1"] throw for HIGH, and no partial map is returned.
            if (prioValue == null)
                throw new Exception(MessageFormat.format(MsgHandler.getString("1701", "Priority value not found for priority name {0}"), prioName));
            try {
                // new Long parses decimal text, so "10" becomes 10, while "ten" or "1.5" throws
                // NumberFormatException, reported as an invalid priority naming that text.
                result.put(prioName, new Long(prioValue));
            } catch (NumberFormatException e) {
                throw new Exception(MessageFormat.format(MsgHandler.getString("1702", "Invalid priority {0}"), prioValue), e);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
        return result; 
    }

    protected long getPriority(long jobId) throws Exception {
        Long priority = null;
        try {
            // The priority is the PRIORITY variable of the job's case packet and must be stored as
            // a Long. Any other type throws ClassCastException, which the final catch prints and
            // rethrows.
            priority = (Long)wfm.getCasePacketForJob(jobId).getCPVariableValue("PRIORITY");
        } catch (RemoteException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e); 
        } catch (WFNoSuchJobException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1678", "Job {0} not found"), new Long(jobId)), e);
        } catch (WFNotAuthorizedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1703", "You are not allowed to get priority for job {0}"), new Long(jobId)), e);
        } catch (WFConnectivityException e) {
            throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
        } catch (WFDBException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        // A case packet without PRIORITY gives null here, which becomes an error rather than a
        // default value.
        if (priority == null) throw new Exception(MessageFormat.format(MsgHandler.getString("1704", "Priority for job {0} not found in case packet"), new Long(jobId)));
        return priority.longValue();
    }
    
    protected void changePriority(long id, int priority) throws Exception {
        try {
            // The new priority is taken as an int, while getPriority returns long and
            // getPriorities maps to Long, so the caller narrows those values before calling.
            wfm.changePriority(id, priority);
        } catch (WFNoSuchJobException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1678", "Job {0} not found"), new Long(id)), e);
        } catch (WFNotAuthorizedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1705", "You are not allowed to change priority for job {0}"), new Long(id)), e);
        } catch (RemoteException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
        } catch (WFSuspendedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1681", "The cluster node where the job {0} is running is in suspended state"), new Long(id)), e);
        } catch (WFConnectivityException e) {
            throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
        } catch (WFDBException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
        } catch (WFAlreadyKilledException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1682", "Job {0} is already stopped"), new Long(id)), e);
        } catch (WFPriorityChangeInProgressException e) {
            // A change already in progress for the same job is reported as an error; this method
            // does not retry.
            throw new Exception(MessageFormat.format(MsgHandler.getString("1706", "Priority for job {0} is already being modified"), new Long(id)), e);
        } catch (WFWorkflowException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1707", "Unexpected workflow issues found: {0}"), e.getMessage()), e);
        } catch (WFInvalidAttributeTypeException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1694", "Case packet mismatch: {0}"), e.getMessage()), e);
        } catch (WFInvalidPriorityException e) {
            // The invalid-priority message shows the requested int value that the manager
            // rejected.
            throw new Exception(MessageFormat.format(MsgHandler.getString("1702", "Invalid priority {0}"), new Integer(priority)), e);
        } catch (Exception e) {  // non-captured exception
            e.printStackTrace();
            throw e;
        }
    }
    
    protected void startScheduledJob(long jobId) throws Exception {
        // Restarts a schedule by reading the current descriptor and writing it back with only the
        // start time replaced by now, as System.currentTimeMillis milliseconds. Period, unit, end,
        // group, description and status are copied unchanged, and the read and the write are two
        // separate manager calls.
        try {
            // We get the Scheduled Job
            ScheduledJobDescriptor sched = wfm.getScheduledJobDescriptor(jobId);
            
            // We create a new ScheduleInfo with the current values, using the current time as start time.
            ScheduleInfo schedInfo = new ScheduleInfo(System.currentTimeMillis(), // changes the time... 
                                                      sched.getScheduleInfo().getRepeatingPeriod(), 
                                                      sched.getScheduleInfo().getRepeatingPeriodUnit(), 
                                                      sched.getScheduleInfo().getEndRepeating(),
                                                      sched.getScheduleInfo().getGroupId(),
                                                      sched.getScheduleInfo().getDescription(),
                                                      sched.getScheduleInfo().getStatus());
            
            // We change the job...
            wfm.modifyScheduledJob(jobId, schedInfo);
        } catch (WFValidationException e) {
            // A validation failure carries only this fixed message, without the cause or its
            // details.
            throw new Exception(MsgHandler.getString("1708", "Scheduling information is not valid"));
        } catch (WFNoSuchJobException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1678", "Job {0} not found"), new Long(jobId)), e);
        } catch (WFNotAuthorizedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1709", "You are not allowed to start the scheduled job {0}"), new Long(jobId)), e);
        } catch (WFModuleNotDefinedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1677", "Module {0} not found"), "scheduler_module"), e);
        } catch (WFConnectivityException e) {
            throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
        } catch (WFDBException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
        } catch (WFMasterSlaveException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1684", "The module {0} in the cluster node where the job {1} is being managed is slave"), "scheduler_module", new Long(jobId)), e);
        } catch (WFSchedulingException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1710", "Unable to modify schedule for job {0}"), new Long(jobId)), e);
        } catch (WFLockedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1685", "The cluster node where the job {0} is running is locked"), new Long(jobId)), e);
        } catch (WFSuspendedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1681", "The cluster node where the job {0} is running is in suspended state"), new Long(jobId)), e);
        } catch (RemoteException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
        } catch (Exception e) {  // non-captured exception
            e.printStackTrace();
            throw e;
        }
    }

    protected void modifyScheduledJob(long jobId, ScheduleInfo schedInfo) throws Exception {
        try {
            // Passes the caller's ScheduleInfo through unchanged. Unlike startScheduledJob there
            // is no catch-all, so unmapped exceptions propagate without being printed.
            wfm.modifyScheduledJob(jobId, schedInfo);
        } catch (WFValidationException e) {
            throw new Exception(MsgHandler.getString("1708", "Scheduling information is not valid"));
        } catch (WFNoSuchJobException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1678", "Job {0} not found"), new Long(jobId)), e);
        } catch (WFNotAuthorizedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1711", "You are not allowed to modify the scheduled job {0}"), new Long(jobId)), e);
        } catch (WFModuleNotDefinedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1677", "Module {0} not found"), "scheduler_module"), e);
        } catch (WFConnectivityException e) {
            throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
        } catch (WFDBException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
        } catch (WFMasterSlaveException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1684", "The module {0} in the cluster node where the job {1} is being managed is slave"), "scheduler_module", new Long(jobId)), e);
        } catch (WFSchedulingException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1710", "Unable to modify schedule for job {0}"), new Long(jobId)), e);
        } catch (WFLockedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1685", "The cluster node where the job {0} is running is locked"), new Long(jobId)), e);
        } catch (WFSuspendedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1681", "The cluster node where the job {0} is running is in suspended state"), new Long(jobId)), e);
        } catch (RemoteException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
        }
    }

    protected void setJobAnnotation(long jobId, String annotation) throws Exception {
        try {
            // annotate takes the annotation text first and the job id second, the reverse of this
            // method's parameter order. Only the four exception types below are mapped; others
            // propagate unchanged.
            wfm.annotate(annotation, jobId);
        } catch (WFNoSuchJobException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1678", "Job {0} not found"), new Long(jobId)), e);
        } catch (RemoteException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
        } catch (WFAlreadyKilledException e) {
            // An already-stopped job is reported without the original exception attached.
            throw new Exception(MessageFormat.format(MsgHandler.getString("1682", "Job {0} is already stopped"), new Long(jobId)));
        } catch (WFSuspendedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1681", "The cluster node where the job {0} is running is in suspended state"), new Long(jobId)), e);
        }
    }
    
    protected String getJobAnnotation(long jobId) throws Exception {
        String annotation = null;
        try {
            // Reads the job's ANNOTATION case packet variable through a String cast. Unlike
            // getPriority, the value is returned with no null check, so a job without an
            // annotation can yield null.
            annotation = (String)wfm.getCasePacketForJob(jobId).getCPVariableValue("ANNOTATION");
        } catch (RemoteException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e); 
        } catch (WFNoSuchJobException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1678", "Job {0} not found"), new Long(jobId)), e);
        } catch (WFNotAuthorizedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1712", "You do not have the roles required to ask for the job {0}"), new Long(jobId)), e);
        } catch (WFConnectivityException e) {
            throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
        } catch (WFDBException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
        }
        return annotation;
    }
}
