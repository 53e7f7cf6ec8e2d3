/*
 * Wraps the workflow manager's scheduled-job operations for the JSF layer: reading a job, changing
 * its schedule, and starting a job with a schedule. Each method passes its arguments to the
 * WFManager fetched at construction. Each specific workflow or RMI exception it catches is
 * rethrown as a plain Exception, whose localized message is built with MessageFormat, so callers
 * handle a single exception type. Where the caught exception is passed as the cause, its stack
 * trace stays reachable through getCause.
 */
package com.hp.ov.activator.jsf.scheduler;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.ScheduleInfo;
import com.hp.ov.activator.mwfm.ScheduledJobDescriptor;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFConnectivityException;
import com.hp.ov.activator.mwfm.component.WFDBException;
import com.hp.ov.activator.mwfm.component.WFJobNotStartedException;
import com.hp.ov.activator.mwfm.component.WFLockedException;
import com.hp.ov.activator.mwfm.component.WFMasterSlaveException;
import com.hp.ov.activator.mwfm.component.WFModuleNotDefinedException;
import com.hp.ov.activator.mwfm.component.WFNoSuchJobException;
import com.hp.ov.activator.mwfm.component.WFNotAuthorizedException;
import com.hp.ov.activator.mwfm.component.WFOfflineException;
import com.hp.ov.activator.mwfm.component.WFSchedulingException;
import com.hp.ov.activator.mwfm.component.WFShutdownInProgressException;
import com.hp.ov.activator.mwfm.component.WFSuspendedException;
import com.hp.ov.activator.mwfm.component.WFValidationException;
import com.hp.ov.activator.mwfm.component.WFWorkflowException;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.HashMap;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

/**
 * Management of shedule jobs
 */

public class SchedulerService implements Serializable {
	private static final long serialVersionUID = -4851375898054813019L;
	/**
	 * Set once by the constructor and shared by all three methods. Nothing here reassigns or
	 * checks it, so every call depends on the session lookup having found a manager.
	 */
	private WFManager wfm = null;

	/**
	 * Constructor: it takes the workflow manager instance from the current
	 * session
	 */
	protected SchedulerService() {
		// getSession(false) returns null rather than creating a session, so this constructor needs
		// an existing HTTP session that holds the manager under the mwfm_session attribute. It
		// must also run inside a JSF request, where FacesContext.getCurrentInstance() is set.
		wfm = (WFManager) ((HttpSession) FacesContext.getCurrentInstance()
				.getExternalContext().getSession(false))
				.getAttribute("mwfm_session");
	}

	/**
	 * Returns the manager's descriptor for jobId unchanged. Each caught failure becomes an
	 * Exception whose text names the job, the module or the underlying message.
	 */
	protected ScheduledJobDescriptor getScheduledJob(long jobId) throws Exception {
		try {
			return wfm.getScheduledJobDescriptor(jobId);
		} 
		catch (WFModuleNotDefinedException e) {
			// The module name is the fixed text scheduler_module, not a value taken from the
			// caught exception.
			throw new Exception(MessageFormat.format(MsgHandler.getString("1677", "Module {0} not found"), "scheduler_module"));
		}
		catch (WFNoSuchJobException e) {
			// MessageFormat formats the long jobId as a number, so under an English default locale
			// a jobId of 1234567 reads as Job 1,234,567 not found, with grouping separators.
			throw new Exception(MessageFormat.format(MsgHandler.getString("1678", "Job {0} not found"), jobId), e);
		} 
		catch (WFNotAuthorizedException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1679", "You are not allowed to get scheduled job {0}"), jobId), e);
		} 
		catch (WFDBException e) {
			// The database exception's own message fills {0}: a message of timeout yields
			// Unexpected SQL issues found: timeout.
			throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
		} 
		catch (WFConnectivityException e) {
			throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
		} 
		catch (RemoteException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()));
		}
	}
	
	/**
	 * Replaces the schedule of an existing job with info. Nothing is returned, so success shows
	 * only as returning without an exception. Validation failures carry the validator's message,
	 * while the other cases name the job ID.
	 */
	protected void modifyScheduledJob(long jobId, ScheduleInfo info) throws Exception {
		try {
			wfm.modifyScheduledJob(jobId, info);
		}
		catch (WFValidationException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1735", "Scheduling information is not valid: {0}"), e.getMessage()));
		} 
		catch (WFNoSuchJobException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1678", "Job {0} not found"), jobId), e);
		} 
		catch (WFNotAuthorizedException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1711", "You are not allowed to modify the scheduled job {0}"), jobId), e);
		} 
		catch (WFModuleNotDefinedException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1677", "Module {0} not found"), "scheduler_module"), e);

		} 
		catch (WFConnectivityException e) {
			throw new Exception(MsgHandler.getString("1650","Database connectivity issues found"), e);
		} 
		catch (WFDBException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
		} 
		catch (WFMasterSlaveException e) {
			// Two arguments fill {0} and {1}: for jobId 42 the default text reads The module
			// scheduler_module in the cluster node where the job 42 is being managed is slave.
			throw new Exception(MessageFormat.format(MsgHandler.getString("1684", "The module {0} in the cluster node where the job {1} is being managed is slave"), "scheduler_module", jobId), e);
		} 
		catch (WFSchedulingException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1710", "Unable to modify schedule for job {0}"), jobId), e);
		} 
		catch (WFLockedException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1685", "The cluster node where the job {0} is running is locked"), jobId), e);
		} 
		catch (WFSuspendedException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1681", "The cluster node where the job {0} is running is in suspended state"), jobId), e);
		} 
		catch (RemoteException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
		}
	}
	
	/**
	 * Starts the named job with params and the schedule in info, and returns the long that
	 * startJob yields. It catches more cases than the other two methods, including nodes that are
	 * shutting down or offline, and its messages name the job by jobName instead of by an ID.
	 */
	protected long createSchedule(String jobName, HashMap<String, Object> params, ScheduleInfo info) throws Exception {
		try {
			return wfm.startJob(jobName, params, info);
		} 
		catch (WFNotAuthorizedException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1736", "You are not allowed to schedule job {0}"), jobName), e);
		} 
		catch (WFLockedException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1685", "The cluster node where the job {0} is running is locked"), jobName), e);
		} 
		catch (WFModuleNotDefinedException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1677", "Module {0} not found"), "scheduler_module"), e);
		} 
		catch (WFConnectivityException e) {
			throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
		} 
		catch (WFMasterSlaveException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1684", "The module {0} in the cluster node where the job {1} is being managed is slave"), "scheduler_module", jobName), e);
		} 
		catch (WFJobNotStartedException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1737", "Unable to schedule job {0}"), jobName), e);
		} 
		catch (WFDBException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
		} 
		catch (WFWorkflowException e) {
			throw new Exception(MessageFormat.format(
					MsgHandler.getString("1738", "Unable to schedule job {0}. Either it does not exist, or it refers to nodes and handlers which does not exist, or it has errors"), jobName), e);
		}
		catch (WFValidationException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1735", "Scheduling information is not valid: {0}"), e.getMessage()));
		} 
		catch (WFSchedulingException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1710", "Unable to modify schedule for job {0}"), jobName), e);
		} 
		catch (WFSuspendedException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1681", "The cluster node where the job {0} is running is in suspended state"), jobName), e);
		} 
		catch (RemoteException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
		} 
		catch (WFShutdownInProgressException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1739", "The cluster node where the job {0} is running is shutting down"), jobName), e);
		} 
		catch (WFOfflineException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1740", "The cluster node where the job {0} is running is in offline state"), jobName), e);
		}
	}
	
}
