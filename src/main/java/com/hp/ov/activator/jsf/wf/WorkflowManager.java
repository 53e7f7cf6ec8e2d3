/*
 * A view-scoped JSF bean that lists the workflows known to the session's workflow manager and lets
 * the user start, debug or reload them. The constructor calls reset, which fetches descriptors
 * through WorkflowService and wraps them in a WorkflowDataModel keyed by workflow name, so a
 * PrimeFaces row key can be mapped back to its WorkflowData. The chosen row arrives through
 * setSelectedWorkflow, and startJob and debugJob then act on that selection. Service failures
 * never propagate from the actions; they become global error FacesMessages instead.
 */
package com.hp.ov.activator.jsf.wf;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.WorkflowDescriptor;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.faces.model.ListDataModel;

import org.primefaces.event.SelectEvent;
import org.primefaces.model.SelectableDataModel;

@ManagedBean
@ViewScoped
public class WorkflowManager implements Serializable {
	private static final long serialVersionUID = 1509360828409568686L;
	/**
	 * Static, so one switch is shared by every instance; when true, the actions print traces to
	 * stdout, and onRowSelect adds a faces message.
	 */
	private static boolean debug = false;
	/**
	 * Field initializers run before the constructor's reset, and WorkflowService reads the HTTP
	 * session in its constructor, so this bean can only be built inside a faces request that
	 * already has a session.
	 */
	private WorkflowService service = new WorkflowService();
	private WorkflowDataModel workflows;
	/**
	 * Stays null until a row is selected; startJob and debugJob skip the service call while it is
	 * null.
	 */
	private WorkflowData selectedWorkflow = null;

	public WorkflowManager() {
    reset();
	}

	/**
	 * Replaces the whole model, but selectedWorkflow is not cleared, so it can still point at an
	 * entry from the previous list.
	 */
	private void reset() {
		workflows = new WorkflowDataModel(getExistingWorkflows());
	}

  /**
   * Returns null, not an empty list, when the service returns null or throws; the
   * WorkflowDataModel constructor turns that null into an empty table. On failure, the stack trace
   * is printed and an error message with a null client id is added, so it shows as a global
   * message.
   */
  public List<WorkflowData> getExistingWorkflows() {
    List<WorkflowData> wfs = null;

    try {
      WorkflowDescriptor[] wfda = service.getWorkflows();

			if (wfda != null) {
				wfs = new ArrayList<WorkflowData>(wfda.length);

				for (WorkflowDescriptor wfd : wfda) {
					// The descriptor's workflow_state becomes WorkflowData.state, which decides
					// whether getDescription shows the description or the error text.
					wfs.add(new WorkflowData(wfd.name, wfd.description, wfd.workflow_state, wfd.error));
				}
			}
    }
    catch (Exception ex) {
      ex.printStackTrace();
			FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), ex.getMessage()));
    }

		return wfs;
  }

	public WorkflowDataModel getWorkflows() {
		return workflows;
	}

	public WorkflowData getSelectedWorkflow() {
		return selectedWorkflow;
	}

	public void setSelectedWorkflow(WorkflowData selectedWorkflow) {
		this.selectedWorkflow = selectedWorkflow;
	}

	/**
	 * The selection itself is stored through the setSelectedWorkflow binding; this listener only
	 * reports the selected name when debug is on.
	 */
	public void onRowSelect(SelectEvent event) {
		if (debug) {
			FacesContext.getCurrentInstance().addMessage(null, new FacesMessage("Job Selected", event.getObject() == null? "cacot" : ((WorkflowData) event.getObject()).getName()));
		}
	}

	/**
	 * Does nothing beyond the debug trace.
	 */
	public void onSchedule() {
		if (debug) {
			System.out.println("Scheduling job " + (selectedWorkflow == null ? "-" : selectedWorkflow.getName()) + "...");
		}
	}

	public boolean getIsScheduleJobOperationAllowed() {
		return service.isScheduleModuleConfigured();
	}

	public void startJob() {
		// Stays -1 when nothing is selected or the service throws; that value only appears in the
		// debug trace.
		long jobId = -1;

		if (debug) {
			System.out.println("Starting job " + (selectedWorkflow == null ? "-" : selectedWorkflow.getName()) + "...");
		}

		if (selectedWorkflow != null) {
			try {
				jobId = service.startJob(selectedWorkflow.getName());
				// MessageFormat formats the long with locale grouping, so job id 12345 appears as
				// "12,345" in an English locale.
				FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1657", "Success"), MessageFormat.format(MsgHandler.getString("1788", "Job {0} has been started with job id {1}"), selectedWorkflow.getName(), jobId)));
			}
			catch (Exception ex) {
				FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), ex.getMessage()));
			}
		}

		if (debug) {
			System.out.println("Started job " + jobId);
		}
	}

	/**
	 * Starting is always offered, unlike debug and reload, which depend on session flags.
	 */
	public boolean getIsStartJobOperationAllowed() {
		return true;
	}

	public boolean getIsReloadOperationAllowed() {
		return service.isUserAdmin();
	}

	public void reloadWorkflows() {
		if (debug) {
			System.out.println("Reloading workflows...");
		}

			try {
				service.reloadWorkflows();
				FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1657", "Success"), MsgHandler.getString("1789", "Workflows have been reloaded")));
			}
			catch (Exception ex) {
				FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), ex.getMessage()));
			}

		// Runs whether or not the reload succeeded, so the table is always re-read from the
		// manager after this action.
		reset();

		if (debug) {
			System.out.println("Reloaded workflows");
		}
	}

	public void debugJob() {
		long jobId = -1;

		if (debug) {
			System.out.println("Debugging job " + (selectedWorkflow == null ? "-" : selectedWorkflow.getName()) + "...");
		}

		if (selectedWorkflow != null) {
			try {
				jobId = service.debugJob(selectedWorkflow.getName());
				FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1657", "Success"), MessageFormat.format(MsgHandler.getString("1790", "Job {0} has been started for debugging with job id {1}"), selectedWorkflow.getName(), jobId)));
			}
			catch (Exception ex) {
				FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), ex.getMessage()));
			}
		}

		if (debug) {
			System.out.println("Started job " + jobId + " for debugging");
		}
	}

	public boolean getIsDebugJobOperationAllowed() {
		return service.isDebugEnabled();
	}

	/**
	 * Implements SelectableDataModel so PrimeFaces can identify rows by workflow name. The name
	 * map is built once in the constructor; if two entries share a name, the list keeps both rows
	 * but the map keeps only the later one.
	 */
	public class WorkflowDataModel extends ListDataModel<WorkflowData> implements Serializable, SelectableDataModel<WorkflowData> {
		private static final long serialVersionUID = 2009141076139214610L;
		private Map<String, WorkflowData> wds;

		public WorkflowDataModel(List<WorkflowData> wds) {
			// A null list becomes an empty fixed-size list so the table renders no rows; the name
			// map is then left null.
			super(wds == null ? Arrays.asList(new WorkflowData[0]) : wds);

			if (wds != null) {
				this.wds = new HashMap<String, WorkflowData>(wds.size());

				for (WorkflowData wd : wds) {
					this.wds .put(wd.getName(), wd);
				}
			}
			else {
				this.wds = null;
			}
		}

		@Override
		public Object getRowKey(WorkflowData wd) {
			return wd.getName();
		}

		@Override
		public WorkflowData getRowData(String id) {
			WorkflowData wd;

			try {
				// Yields null for an unknown name, and for every name when the model was built
				// from a null list.
				wd = wds == null? null : wds.get(id);
			}
			catch (NumberFormatException nfe) {
				wd = null;
			}

			return wd;
		}
	}

	/**
	 * An inner, non-static class, so each instance holds a reference to its enclosing
	 * WorkflowManager, and serializing it also serializes that manager.
	 */
	public class WorkflowData implements Serializable {
		private static final long serialVersionUID = -8608894032273702377L;
		private final String name;
		private final String description;
		private final int state;
		private final String error;

		private WorkflowData(String name, String description, int state, String error) {
			this.name = name;
			this.description = description;
			this.state = state;
			this.error = error;
		}

		public String getName() {
			return name;
		}

		// Workflows that are not in state 0 show their error text instead of the description
		public String getDescription() {
			// For example, a workflow with state 1 and error "missing node" shows "missing node"
			// in place of its description.
			return state == 0? description : error;
		}

		public int getState() {
			return state;
		}

		public String getError() {
			return error;
		}

		/**
		 * Fixed code 2, returned for comparison with getState.
		 */
		public int getErrorState() {
			return 2;
		}

		/**
		 * Fixed code 1, returned for comparison with getState.
		 */
		public int getWarningState() {
			return 1;
		}
	}
}
