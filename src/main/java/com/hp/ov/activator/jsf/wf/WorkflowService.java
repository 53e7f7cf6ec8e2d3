/*
 * Wraps the workflow manager object stored in the HTTP session and turns its checked exceptions
 * into plain Exceptions carrying localized text from MsgHandler. The constructor captures the
 * manager once, and getWorkflows, startJob, debugJob and reloadWorkflows all delegate to it.
 * isUserAdmin and isDebugEnabled instead read Boolean session attributes on every call, while
 * isScheduleModuleConfigured asks the manager and swallows its errors. Instances must be created
 * during a faces request that already has a session.
 */
package com.hp.ov.activator.jsf.wf;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.WorkflowDescriptor;
import com.hp.ov.activator.mwfm.component.WFConfigException;
import com.hp.ov.activator.mwfm.component.WFConnectivityException;
import com.hp.ov.activator.mwfm.component.WFDBException;
import com.hp.ov.activator.mwfm.component.WFInvalidAttributeTypeException;
import com.hp.ov.activator.mwfm.component.WFJobNotStartedException;
import com.hp.ov.activator.mwfm.component.WFLockedException;
import com.hp.ov.activator.mwfm.component.WFMaxWorkListLengthException;
import com.hp.ov.activator.mwfm.component.WFNoSuchAttributeException;
import com.hp.ov.activator.mwfm.component.WFNotAuthorizedException;
import com.hp.ov.activator.mwfm.component.WFOfflineException;
import com.hp.ov.activator.mwfm.component.WFShutdownInProgressException;
import com.hp.ov.activator.mwfm.component.WFSuspendedException;
import com.hp.ov.activator.mwfm.component.WFUniqueWorkflowException;
import com.hp.ov.activator.mwfm.component.WFWorkflowException;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.HashMap;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

public class WorkflowService implements Serializable {
	private static final long serialVersionUID = 5154139451935566918L;
  /**
   * Read from the session once, at construction, and not refreshed later; it is null if the
   * attribute was absent. isScheduleModuleConfigured treats null as not configured.
   */
  private WFManager wfm = null;

  protected WorkflowService() {
		FacesContext context = FacesContext.getCurrentInstance();
    // getSession(false) never creates a session, so the caller must already have one.
    HttpSession session = (HttpSession) context.getExternalContext().getSession(false);

    wfm = (WFManager) session.getAttribute("mwfm_session");
  }

  /**
   * A RemoteException is replaced by an Exception whose localized text embeds the remote message,
   * without attaching the original as cause. Any other exception is printed and rethrown
   * unchanged. The method may return null if the manager does.
   */
  protected WorkflowDescriptor[] getWorkflows() throws Exception {
    WorkflowDescriptor[] wfs = null;

    try {
      wfs = wfm.getWorkflows();
    }
		catch (RemoteException rex) {
    	throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), rex.getMessage()));
		}
    catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}

    return wfs;
  }

	/**
	 * Reads the Boolean "mwfm_services" session attribute on each call; a missing attribute counts
	 * as false.
	 */
	protected boolean isUserAdmin() {
		Boolean isAdmin = null;
		FacesContext context = FacesContext.getCurrentInstance();
		HttpSession session = (HttpSession) context.getExternalContext().getSession(false);

		isAdmin = (Boolean) session.getAttribute("mwfm_services");
		
		return isAdmin == null? false : isAdmin;
	}

	/**
	 * Same pattern as isUserAdmin, using the "mwfm_tests" attribute.
	 */
	protected boolean isDebugEnabled() {
		Boolean isDebugEnabled = null;
		FacesContext context = FacesContext.getCurrentInstance();
		HttpSession session = (HttpSession) context.getExternalContext().getSession(false);

		isDebugEnabled = (Boolean) session.getAttribute("mwfm_tests");
		
		return isDebugEnabled == null? false : isDebugEnabled;
	}

	/**
	 * Returns false when the manager is null, when a RemoteException occurs (silently) or when any
	 * other exception occurs (after printing its stack trace).
	 */
	protected boolean isScheduleModuleConfigured() {
		boolean isConfigured = false;

    try {
      isConfigured = wfm == null? false : wfm.isScheduleModuleConfigured();
    }
		catch (RemoteException rex) {
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return isConfigured;
	}

	/**
	 * Each listed manager exception is rethrown as an Exception with a localized message, naming
	 * the workflow where the text needs it and keeping the original as the cause. Unchecked
	 * exceptions not listed here propagate unchanged. Java rejects a catch of a subtype placed
	 * after its supertype, so no later type in this list extends an earlier one.
	 */
	protected long startJob(String workflowName) throws Exception {
    long jobId = -1;

    try {
      jobId = wfm.startJob(workflowName);
    }
		catch (WFNotAuthorizedException nae) {
    	throw new Exception(MessageFormat.format(MsgHandler.getString("1791", "You are not allowed to start job {0}"), workflowName), nae);
		}
		catch (WFMaxWorkListLengthException mle) {
			throw new Exception(MsgHandler.getString("1792", "Maximum number of jobs has been reached"), mle);
		}
      catch (WFWorkflowException wfe) {
        // Uses toString when the exception has no message. Newlines and double quotes become
        // spaces, so the text bad "x" followed by a newline and node comes out as bad  x  node.
        throw new Exception(MessageFormat.format(MsgHandler.getString("1793", "Unable to start workflow {0}: {1}"), workflowName, wfe.getMessage() == null ? wfe.toString().replace('\n', ' ').replace('"', ' ') : wfe.getMessage().replace('\n', ' ').replace('"', ' ')), wfe);
      } catch (WFConnectivityException ce) {
        throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), ce);
      } catch (WFDBException se) {
        throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), se.getMessage()), se);
      } catch (WFJobNotStartedException ne) {
        throw new Exception(MessageFormat.format(MsgHandler.getString("1794", "Unable to start job {0}"), workflowName), ne);
      } catch (WFInvalidAttributeTypeException ia) {
        throw new Exception(MessageFormat.format(MsgHandler.getString("1694", "Case packet mismatch: {0}"), ia.getMessage()), ia);
      } catch (WFLockedException wfle) {
        throw new Exception(MessageFormat.format(MsgHandler.getString("1685", "The cluster node where the job {0} is running is locked"), workflowName), wfle);
      } catch (WFSuspendedException wfse) {
        throw new Exception(MessageFormat.format(MsgHandler.getString("1681", "The cluster node where the job {0} is running is in suspended state"), workflowName), wfse);
      } catch (WFUniqueWorkflowException wfuwe) {
        throw new Exception(MessageFormat.format(MsgHandler.getString("1795", "Job {0} is unique and already running"), workflowName), wfuwe);
      } catch (RemoteException rex) {
        throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), rex.getMessage()), rex);
      } catch (WFShutdownInProgressException wfse) {
        throw new Exception(MessageFormat.format(MsgHandler.getString("1739", "The cluster node where the job {0} is running is shutting down"), workflowName), wfse);
      } catch (WFOfflineException offe) {
        throw new Exception(MessageFormat.format(MsgHandler.getString("1740", "The cluster node where the job {0} is running is in offline state"), workflowName), offe);
      } catch (WFNoSuchAttributeException e) {
        throw new Exception(MsgHandler.getString("1796", "An attribute is not part of the case packet"), e);
      } catch (WFConfigException ce) {
        throw new Exception(MessageFormat.format(MsgHandler.getString("1797", "The job {0} contains configuration issues in the end or error handler"), workflowName), ce);
      }

		return jobId;
	}

	/**
	 * Uses the same exception-to-message mapping as startJob; the only difference is the input map
	 * passed to the manager.
	 */
	protected long debugJob(String workflowName) throws Exception {
    long jobId = -1;

    try {
    	// A raw HashMap, handed to the manager as the job's initial input.
    	HashMap input = new HashMap();

    	// Breakpoint that halts the job at its first node
    	input.put("BREAK_POINT", "STOP IN FIRST NODE");
      // Calls the two-argument startJob overload so the breakpoint entry reaches the new job.
      jobId = wfm.startJob(workflowName, input);
    }
		catch (WFNotAuthorizedException nae) {
    	throw new Exception(MessageFormat.format(MsgHandler.getString("1791", "You are not allowed to start job {0}"), workflowName), nae);
		}
		catch (WFMaxWorkListLengthException mle) {
			throw new Exception(MsgHandler.getString("1792", "Maximum number of jobs has been reached"), mle);
		}
      catch (WFWorkflowException wfe) {
        throw new Exception(MessageFormat.format(MsgHandler.getString("1793", "Unable to start workflow {0}: {1}"), workflowName, wfe.getMessage() == null ? wfe.toString().replace('\n', ' ').replace('"', ' ') : wfe.getMessage().replace('\n', ' ').replace('"', ' ')), wfe);
      } catch (WFConnectivityException ce) {
        throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), ce);
      } catch (WFDBException se) {
        throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), se.getMessage()), se);
      } catch (WFJobNotStartedException ne) {
        throw new Exception(MessageFormat.format(MsgHandler.getString("1794", "Unable to start job {0}"), workflowName), ne);
      } catch (WFInvalidAttributeTypeException ia) {
        throw new Exception(MessageFormat.format(MsgHandler.getString("1694", "Case packet mismatch: {0}"), ia.getMessage()), ia);
      } catch (WFLockedException wfle) {
        throw new Exception(MessageFormat.format(MsgHandler.getString("1685", "The cluster node where the job {0} is running is locked"), workflowName), wfle);
      } catch (WFSuspendedException wfse) {
        throw new Exception(MessageFormat.format(MsgHandler.getString("1681", "The cluster node where the job {0} is running is in suspended state"), workflowName), wfse);
      } catch (WFUniqueWorkflowException wfuwe) {
        throw new Exception(MessageFormat.format(MsgHandler.getString("1795", "Job {0} is unique and already running"), workflowName), wfuwe);
      } catch (RemoteException rex) {
        throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), rex.getMessage()), rex);
      } catch (WFShutdownInProgressException wfse) {
        throw new Exception(MessageFormat.format(MsgHandler.getString("1739", "The cluster node where the job {0} is running is shutting down"), workflowName), wfse);
      } catch (WFOfflineException offe) {
        throw new Exception(MessageFormat.format(MsgHandler.getString("1740", "The cluster node where the job {0} is running is in offline state"), workflowName), offe);
      } catch (WFNoSuchAttributeException e) {
        throw new Exception(MsgHandler.getString("1796", "An attribute is not part of the case packet"), e);
      } catch (WFConfigException ce) {
        throw new Exception(MessageFormat.format(MsgHandler.getString("1797", "The job {0} contains configuration issues in the end or error handler"), workflowName), ce);
      }

		return jobId;
	}

	/**
	 * Maps a smaller set of manager exceptions than startJob. The suspended-node message here
	 * names no job, since no workflow name is involved. Exceptions not listed propagate unchanged.
	 */
	protected void reloadWorkflows() throws Exception {
    try {
      wfm.loadWorkflows();
    } catch (RemoteException rex) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), rex.getMessage()), rex);
    } catch (WFNotAuthorizedException nah) {
      throw new Exception(MsgHandler.getString("1798", "You are not allowed to reload workflows"), nah);
    } catch (WFConnectivityException ce) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), ce);
    } catch (WFInvalidAttributeTypeException ia) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1694", "Case packet mismatch: {0}"), ia.getMessage()), ia);
    } catch (WFSuspendedException wfse) {
      throw new Exception(MsgHandler.getString("1799", "The cluster node where the workflows are being reloaded is in suspended state"), wfse);
    } catch (WFDBException se) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), se.getMessage()), se);
    }
	}
}
