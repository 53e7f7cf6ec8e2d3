/*
 * Wraps calls on a Workflow Manager session so the SOV beans share one place to fetch jobs,
 * queues, messages and schedules and to stop or delete them. Each static method takes the caller's
 * WFManager session and forwards its arguments to a single session call, except getRunningJobs,
 * which first sets a comparator. No state is kept here, and exceptions from the session pass
 * straight to the caller, which decides how to report them. TabSelectionBean calls listQueues and
 * then getRequestQueueLength for each returned name with the same parameters, while
 * SpecificQueueBean calls getQueue for one selected queue.
 */
package com.hp.ov.activator.jsf.sov;

import com.hp.ov.activator.mwfm.JobResponseDescriptor;
import com.hp.ov.activator.mwfm.MessageDescriptor;
import com.hp.ov.activator.mwfm.QueueResponseDescriptor;
import com.hp.ov.activator.mwfm.ScheduleInfo;
import com.hp.ov.activator.mwfm.ScheduledJobDescriptor;
import com.hp.ov.activator.mwfm.WFManager;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * Contains utility functions for the Workflow Manager Queue
 * Allows various SOV Jobs -beans to utilize convenience methods
 * around the WFManager.
 * 
 * 
 */
public class WorkflowManagerUtils {
    static public JobResponseDescriptor getRunningJobs(HashMap<String, String> queryParams, int maxRecords, WFManager session)
            throws Exception {
        // The comparator is set before the fetch so it is already in effect on the session when
        // getRunningJobs builds its result.
        session.setComparator("JobDescriptor", "JobId", false);

        JobResponseDescriptor jobResponseDescriptor = session.getRunningJobs(queryParams, maxRecords);
        return jobResponseDescriptor;
    }

    static public TreeSet<String> listQueues(HashMap<String, String> queryParams, WFManager session) throws Exception {
        TreeSet<String> queueNames = null;

        // TabSelectionBean walks this set in its sorted order, building the queue tabs and their
        // lengths side by side, so both lists share positions.
        queueNames = session.listQueues(queryParams).getQueueNamesAsSet();

        return queueNames;
    }

    static public int getRequestQueueLength(String queueName, HashMap<String, String> queryParams, WFManager session)
            throws Exception {
        // The same query parameters used for listing are passed here, so the count reflects those
        // filters.
        return session.getRequestQueueDetails(queueName, queryParams).getNumItems();
    }

    static public QueueResponseDescriptor getQueue(String queueName, HashMap<String, String> queryParams, int maxRecords,
            WFManager session) throws Exception {
        QueueResponseDescriptor response = session.getQueue(queueName, queryParams, maxRecords);
        return response;
    }

    static public MessageDescriptor[] getMessages(HashMap<String, String> queryParams, int maxRecords, WFManager session)
            throws Exception {
        MessageDescriptor[] messages = session.getMessages(queryParams, maxRecords);
        return messages;
    };

    static public ScheduledJobDescriptor[] getScheduledJobs(HashMap<String, String> queryParams, int maxRecords, WFManager session)
            throws Exception {
        ScheduledJobDescriptor[] scheduledJobs = session.getScheduledJobs(queryParams, maxRecords);
        return scheduledJobs;
    };

    static public boolean isSchedulerModuleConfigured(WFManager session) throws RemoteException {
        return session.isScheduleModuleConfigured();
    }

    static public boolean isAuditEnabled(WFManager session) throws RemoteException {
        // Passes null as the only argument to the session's audit check.
        return session.isAuditEnabled(null);
    }

    static public void stopJob(WFManager session, long jobId) throws Exception {
        session.killJob(jobId);
    }

    static public void stopJobForce(WFManager session, long jobId) throws Exception {
        session.forceKillJob(jobId);
    }

    static public boolean canKillJob(WFManager session, long jobId) throws Exception {
        return session.canKillJob(jobId);
    }

    static public void startScheduledJob(WFManager session, long jobId, ScheduleInfo da) throws Exception {
        // A scheduled job is started by modifying it with the given schedule info.
        session.modifyScheduledJob(jobId, da);
    }

    static public ScheduledJobDescriptor getSchedData(WFManager session, long jobId) throws Exception {
        return session.getScheduledJobDescriptor(jobId);
    }

    static public void deleteScheduledJob(WFManager session, long jobId) throws Exception {
        session.deleteScheduledJob(jobId);
    }

    static public void deleteMessage(WFManager session, long msgNumber, String msgId) throws Exception {
        // The session takes the message id first and the number second, the reverse of this
        // method's own parameter order.
        session.deleteMessage(msgId, msgNumber);
    }

    static public void deleteAllMessages(WFManager session, HashMap<String, String> queryParams) throws Exception {
        session.deleteAllMessages(queryParams);
    }

}
