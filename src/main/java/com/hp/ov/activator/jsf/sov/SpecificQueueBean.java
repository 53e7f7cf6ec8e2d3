package com.hp.ov.activator.jsf.sov;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.JobRequestDescriptor;
import com.hp.ov.activator.mwfm.QueueResponseDescriptor;
import com.hp.ov.activator.mwfm.WFManager;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;

/**
 * This class provides all processing to display rows from a specific queue.
 * queryJobs() makes calls into the Workflow Manager via
 * the WorkflowManagerUtils class to retrieve the requested rows.  This data is
 * then processed via orderOutput() to prepare it to be displayed.
 */
@ManagedBean(name = "SOV_SpecificQueueBean")
@ViewScoped
public class SpecificQueueBean extends CommonBean {

	private static final long serialVersionUID = 3190389884079752240L;

	/** The maximum number of records to retrieve, read from the session attribute "sov_job_max_records". */
	private int maxRecords = 0;

	/** Reference to the Workflow Manager session. */
	private WFManager session = null;

	/** Query parameters of the current query, in URL query string form. */
	private String queryString = "";

	/** Has information if debug is true. */
	private boolean debug = false;

	/**
	 * Set the values of the maxRecords and session variables
	 * from the session, and query the selected queue.
	 */
	@PostConstruct
	public void init() {

		// Retrieve the current context so that I can set the above
		// variables in the context of the application server.
		FacesContext context = FacesContext.getCurrentInstance();
		Map<String, Object> session = context.getExternalContext().getSessionMap();

		// ------------------------------
		// Set the maxRecords variable.
		String maxRecords = (String) session.get("sov_job_max_records");
		// Fetched before the parse so that the Workflow Manager session is set even when the
		// record limit cannot be read.
		this.session = (WFManager) session.get("mwfm_session");

		// A missing or non-numeric "sov_job_max_records" value leaves maxRecords at 0, which is
		// then passed unchanged as the record limit to the Workflow Manager.
		try {
			this.maxRecords = Integer.parseInt(maxRecords);
		} catch (Exception e) {
			// Keep the current maxRecords value.
		}

		// ------------------------------
		// Set the configured columns.
		Vector<String> columnNamesFromQueue = (Vector<String>) session.get("queue_columns");
		// Columns must be set before queryJobs runs, because orderOutput builds each row from
		// getConfiguredColumns().
		this.setConfiguredColumns(columnNamesFromQueue);

		// ------------------------------
		// Assign all the rest of the values
		populateWithLocale(context.getExternalContext().getRequestLocale(), "sov_job_id");

		ServicesQueryBean internalQueryBean = getServicesQueryBean();
		String selectedQueue = internalQueryBean.getSelectedQueue();

		// Without a selected queue no query is made and the values list keeps whatever CommonBean
		// holds.
		if (selectedQueue != null) {
			queryJobs(selectedQueue);
		}

	}

	public String getQueryString() {
		return this.queryString;
	}

	public int getMaxRecords() {
		return this.maxRecords;
	}

	public void setMaxRecords(int maxRecords) {
		this.maxRecords = maxRecords;
	}

	/**
	 * Make the appropriate calls into the Workflow Manager to display the information
	 * based on the selected queue.
	 * 
	 * @param curQueueName - The name of the queue to query
	 *                       (e.g. "sov_jobs_running", "sov_jobs_running:my_solution")
	 */
	private void queryJobs(String curQueueName) {
		// Debug output is switched on only for a queue literally named "debug".
		debug = curQueueName.equals("debug");

		ServicesQueryBean internalQueryBean = getServicesQueryBean();

		plnDebug("inside queryJobs for queueName " + curQueueName);
		// Values and the query string are cleared first so that an early return on error or on no
		// results leaves no rows from an earlier query.
		this.setValues(null);
		queryString = "";

		FacesContext facesContext = FacesContext.getCurrentInstance();
		FacesMessage facesMessage = new FacesMessage();

		HashMap<String, String> queryParams = new HashMap<String, String>();

		// Populate the queryParams object with the values from the
		// services query bean.
		String localJobId = internalQueryBean.getJobId();
		String localServiceId = internalQueryBean.getServiceId();
		String localOrderId = internalQueryBean.getOrderId();
		String localType = internalQueryBean.getType();
		String localState = internalQueryBean.getState();

		// A non-empty job ID is the only filter sent; service, order, type and state are ignored.
		// For job ID 42 the query string becomes "queryJobId=42".
		if (!localJobId.equals("")) {
			queryParams.put("JOB_ID", localJobId);
			queryString = "queryJobId=" + localJobId;
		} else {
			// If job ID was specified then it will override everything else
			// and those query parameters won't be submitted to the
			// Workflow Manager for processing.
			if (!localServiceId.equals("")) {
				queryParams.put("SERVICE_ID", localServiceId);
				// These checks look for "jobId" in queryString; the job ID branch writes
				// "queryJobId", so they apply only if that text is already present.
				if (queryString.indexOf("jobId") == -1) {
					queryString += "queryServiceId=" + localServiceId;
				}
			}

			if (!localOrderId.equals("")) {
				queryParams.put("WORKFLOW_ORDER_ID", localOrderId);
				if (queryString.indexOf("jobId") == -1) {
					// Each later parameter is prefixed with "&" only when something precedes it,
					// so service 7 and state "active" give "queryServiceId=7&queryState=active".
					if (queryString.length() == 0) {
						queryString += "queryOrderId=" + localOrderId;
					} else {
						queryString += "&queryOrderId=" + localOrderId;
					}
				}
			}

			if (!localType.equals("")) {
				queryParams.put("WORKFLOW_TYPE", localType);
				if (queryString.indexOf("jobId") == -1) {
					if (queryString.length() == 0) {
						queryString += "queryType=" + localType;
					} else {
						queryString += "&queryType=" + localType;
					}
				}
			}

			if (!localState.equals("")) {
				queryParams.put("WORKFLOW_STATE", localState);
				if (queryString.indexOf("jobId") == -1) {
					if (queryString.length() == 0) {
						queryString += "queryState=" + localState;
					} else {
						queryString += "&queryState=" + localState;
					}
				}
			}
		}

		QueueResponseDescriptor response;
		try {
			plnDebug("queryJobs() : queue/max = " + curQueueName + "/" + maxRecords);
			plnDebug("queryJobs() : queryParams = " + queryParams);

			// Any exception from the Workflow Manager is shown as message 916 on the page's error
			// component and leaves no rows.
			response = WorkflowManagerUtils.getQueue(curQueueName, queryParams, this.maxRecords, this.session);

		} catch (Exception e) {
			facesMessage.setSeverity(FacesMessage.SEVERITY_ERROR);

			String msgTemplate = MsgHandler.getString("916",
					"Exception received while querying jobs for the queue {0} for query parameters {1} : {2}");
			String msg = MessageFormat.format(msgTemplate, new Object[] { curQueueName, queryParams, e.getMessage() });
			facesMessage.setSummary(msg);
			facesMessage.setDetail(msg);
			facesContext.addMessage("errorMessageForm:errorMessage", facesMessage);

			return;
		}

		TreeMap<String, TreeSet<JobRequestDescriptor>> queueDescriptorsAsMap = response.getQueueDescriptorsAsMap();

		// An empty or missing map returns silently, with no "no jobs" message, unlike an empty
		// entry for this queue below.
		if (queueDescriptorsAsMap == null || queueDescriptorsAsMap.size() == 0) {
			return;
		}

		// The map is keyed by queue name; only the entry for the requested queue is shown, and
		// other queues in the response are ignored.
		TreeSet<JobRequestDescriptor> internalTreeSet = queueDescriptorsAsMap.get(curQueueName);

		if (internalTreeSet == null || internalTreeSet.size() == 0) {
			facesMessage.setSeverity(FacesMessage.SEVERITY_INFO);

			String msgTemplate = MsgHandler.getString("917", "No Jobs found for queue {0} for query parameters {1}");
			String msg = MessageFormat.format(msgTemplate, new Object[] { curQueueName, queryParams });
			facesMessage.setSummary(msg);
			facesMessage.setDetail(msg);
			facesContext.addMessage("errorMessageForm:errorMessage", facesMessage);
		} else {
			orderOutput(internalTreeSet);
		}
	}

	/**
	 * Build one DisplayBean row for each job, with one value per configured
	 * column.  Any column that is not one of the known job columns shows
	 * the job's start time.
	 * 
	 * @param internalTreeSet - The jobs used to populate the rows
	 */
	private void orderOutput(TreeSet<JobRequestDescriptor> internalTreeSet) {
		String curColumn;
		Vector<String> configuredColumns;
		String cats;
		DisplayBean newDisplayBean;

		// If there are no columns to display, there is no point wasting processor cycles
		// populating column rows since they won't be seen anyways.
		if (this.getColumns().size() == 0) {
			return;
		}

		this.setValues(new ArrayList<DisplayBean>());

		// Iterate through all the jobs.
		for (JobRequestDescriptor jobReqDesc : internalTreeSet) {

			cats = "";
			ArrayList<String> myStrings = new ArrayList<String>();
			configuredColumns = this.getConfiguredColumns();

			// Row values follow the configured column order, so each row lines up with the table
			// headers.
			for (Iterator<String> iter = configuredColumns.iterator(); iter.hasNext();) {
				curColumn = iter.next();

				if (curColumn.equals("sov_job_id")) {
					cats = Long.toString(jobReqDesc.jobId);
					myStrings.add(cats);
				} else if (curColumn.equals("sov_service_id")) {
					cats = jobReqDesc.serviceId;
					myStrings.add(cats);
				} else if (curColumn.equals("sov_order_id")) {
					cats = jobReqDesc.workflowOrderId;
					myStrings.add(cats);
				} else if (curColumn.equals("sov_workflow")) {
					cats = jobReqDesc.name;
					myStrings.add(cats);
				} else if (curColumn.equals("sov_hostname")) {
					cats = jobReqDesc.hostName;
					myStrings.add(cats);
				} else if (curColumn.equals("sov_type")) {
					cats = jobReqDesc.workflowType;
					myStrings.add(cats);
				} else if (curColumn.equals("sov_state")) {
					cats = jobReqDesc.workflowState;
					myStrings.add(cats);
				} else if (curColumn.equals("sov_step")) {
					cats = jobReqDesc.stepName;
					myStrings.add(cats);
				} else {
					// Any column name not matched above, including misspelled ones, shows the
					// start time formatted in the JVM's default locale.
					cats = DateFormat.getDateTimeInstance().format(jobReqDesc.startTime);
					myStrings.add(cats);
				}
			}

			// Make a DisplayBean Object for each row.
			if (myStrings.size() != 0) {
				plnDebug("orderOutput() - queueJob: " + jobReqDesc);

				// The job ID as a string becomes the row id, which interact() compares with the
				// selected row.
				newDisplayBean = new DisplayBean(myStrings, jobReqDesc, jobReqDesc.getJobId() + "");
				this.getValues().add(newDisplayBean);
			}

		}
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	/**
	 * Save the currently selected row's information to the InteractBean 
	 * object.
	 */
	public void interact() {
		DisplayBean rowClicked = this.getSelectedRow();
		plnDebug("interact() - row: " + rowClicked);

		// Getting here with values null and a selected row would throw in the loop below, because
		// only the debug line is guarded.
		if (rowClicked != null) {
			plnDebug("interact() - row.id: " + rowClicked.getId());
			if (this.getValues() != null) {
				plnDebug("interact() - values.size(): " + this.getValues().size());
			}

			InteractBean intBean;

			// The selected row is matched by id against the current values; if several rows share
			// the id, the last match is written to the InteractBean.
			for (DisplayBean row : this.getValues()) {
				// we have to iterate thru our current values.
				// If we can find matching id- that is the row that we need to use.
				if (row.getId().equals(rowClicked.getId())) {
					intBean = this.getInteractBean();
					intBean.setJobId("" + row.getJobReqDesc().getJobId());
					intBean.setQueue("" + row.getJobReqDesc().getQueue());
					intBean.setInteractionType("" + row.getJobReqDesc().getInteractionType());
					intBean.dump();
				}
			}
		}
	}
}
