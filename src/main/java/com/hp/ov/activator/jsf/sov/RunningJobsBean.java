/*
 * Backs the running-jobs table. After construction it reads the record limit and the user's column
 * list from the HTTP session, runs a query and turns each returned job into a display row.
 * queryJobs takes its filters from the inherited query-bean helper and asks WorkflowManagerUtils
 * for running jobs. A failed call is reported as an error message, and hosts that could not answer
 * are reported as a warning. orderOutput then rebuilds the inherited values list with one
 * DisplayBean per job, whose cells follow the configured column order and whose id is the job id.
 */
package com.hp.ov.activator.jsf.sov;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.JobResponseDescriptor;
import com.hp.ov.activator.mwfm.RunningJobDescriptor;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;

/**
 * <p>
 * Backing bean for Running Jobs Tab.
 * </p>
 * 
 */
@ManagedBean(name = "SOV_RunningJobsBean")
@ViewScoped
public class RunningJobsBean extends CommonBean {

	private static final long serialVersionUID = -1758204935407278228L;

	/**
	 * Jobs from the last query that returned a response, in the set's own ordering; it stays null
	 * until such a response arrives, and orderOutput walks it to build rows.
	 */
	private TreeSet<RunningJobDescriptor> runningJobs = null;

	/**
	 * Row limit passed to WorkflowManagerUtils.getRunningJobs; init reads it from the session key
	 * sov_job_max_records.
	 */
	private int maxRecords = 0;

	public RunningJobsBean() {
	}

	@PostConstruct
	public void init() {

		FacesContext aContext = FacesContext.getCurrentInstance();
		Map<String, Object> aSessionMap = aContext.getExternalContext()
				.getSessionMap();
		Map<String, String> queryParameters = aContext.getExternalContext()
				.getRequestParameterMap();

		String max = (String) aSessionMap.get("sov_job_max_records");
		// A null or non-numeric session value makes parseInt throw; the exception is swallowed, so
		// maxRecords keeps its earlier value (0 on a new bean).
		try {
			maxRecords = Integer.parseInt(max);
		} catch (Exception e) {
		}

		/* Retrieve list of user configured columns */
		setConfiguredColumns((Vector<String>) aSessionMap.get("jobs_columns"));
		populateWithLocale(aContext.getExternalContext().getRequestLocale(),
				"sov_job_id");

		// The tab name comes from resultsTabForm:selectedJobsTab, or from
		// servicesQueryForm:jobsTab when the first is absent or empty; when it is runningJobsTab a
		// query runs here, and the query after the check runs in every case.
		String aTabIndex = queryParameters.get("resultsTabForm:selectedJobsTab");
		if (aTabIndex == null || aTabIndex.equals(""))
			aTabIndex = queryParameters.get("servicesQueryForm:jobsTab");

		if ((aTabIndex != null) && (aTabIndex.equals("runningJobsTab")))
			queryJobs();

		queryJobs();
	}

	public int getMaxRecords() {
		return maxRecords;
	}

	public void setMaxRecords(int maxRecords) {
		this.maxRecords = maxRecords;
	}

	private void queryJobs() {
		plnDebug("queryJobs()");

		FacesMessage aFacesMsg = new FacesMessage();
		FacesContext aContext = FacesContext.getCurrentInstance();

		// The same parameter map is embedded in the error text if the call below fails.
		HashMap<String, String> queryParameters = populateQueryParamsFromQueryBean();

		JobResponseDescriptor jobResponse = null;

		try {
			jobResponse = WorkflowManagerUtils.getRunningJobs(queryParameters,
					maxRecords, getWorkflowManager());
			plnDebug("queryJobs() - length:"
					+ jobResponse.getRunningJobDescriptorsAsArray().length);
		} catch (Exception e) {
			// On failure, localized message 910 is filled with the parameter map and the exception
			// text, printed to stderr and added as an error for errorMessageForm:errorMessage;
			// runningJobs and the rows keep their earlier contents.
			String errorMessage = MessageFormat.format(MsgHandler
					.getString("910",
							"Exception received while retrieving running jobs for query parameters {0} : {1}"),
					queryParameters, e.getMessage());

			System.err.println(errorMessage);

			aFacesMsg.setSeverity(FacesMessage.SEVERITY_ERROR);
			aFacesMsg.setSummary(errorMessage);
			aFacesMsg.setDetail(errorMessage);

			aContext.addMessage("errorMessageForm:errorMessage", aFacesMsg);

			return;
		}

		if (jobResponse != null) {
			this.runningJobs = jobResponse.getRunningJobDescriptorsAsSet();
			
			orderOutput(runningJobs);

			if (jobResponse.getExceptionMap().size() != 0) {

				Exception anEx = null;
				String hostNames = "";
				HashMap<String, Exception> exceptions = jobResponse
						.getExceptionMap();

				// Only hosts whose mapped exception is non-null are named, each with a leading
				// space; failures on hosts a and b give " a b", and a map holding only null values
				// adds no warning.
				for (String host : exceptions.keySet()) {
					if ((anEx = exceptions.get(host)) != null) {
						hostNames += " " + host;
					}
				}

				if (!(hostNames.equals(""))) {
					String errorMessage = MessageFormat
							.format(MsgHandler
									.getString("911",
											"Unable to retrieve running jobs from hosts : {0}"),
									hostNames);

					aFacesMsg.setSeverity(FacesMessage.SEVERITY_WARN);
					aFacesMsg.setSummary(errorMessage);
					aFacesMsg.setDetail(errorMessage);

					aContext.addMessage("errorMessageForm:errorMessage",
							aFacesMsg);
				}
			}
		}
	}

	private void orderOutput(TreeSet<RunningJobDescriptor> renderOutput) {

		// With no columns the method returns before setValues, so rows from an earlier call
		// remain.
		if (getColumns().size() == 0) {
			plnDebug(MsgHandler.getString("912", "No columns to display for Running Jobs tab"));
			return;
		}

		String aColumn = "";
		String aValue = "";
		
		RunningJobDescriptor currentJob;

		// Rows are rebuilt from scratch on each call, one per job in the set's iteration order.
		setValues(new ArrayList<DisplayBean>());

		for (Iterator<RunningJobDescriptor> it = renderOutput.iterator(); it.hasNext(); ) {
			currentJob = it.next();

			ArrayList<String> rowValues = new ArrayList<String>();

			for (Iterator<String> i = getConfiguredColumns().iterator(); i.hasNext();) {

				aColumn = i.next();

				if (aColumn.equals("sov_job_id")) {
					aValue = Long.toString(currentJob.jobId);

				} else if (aColumn.equals("sov_service_id")) {

					aValue = currentJob.serviceId;

				} else if (aColumn.equals("sov_order_id")) {

					aValue = currentJob.workflowOrderId;

				} else if (aColumn.equals("sov_workflow")) {

					aValue = currentJob.name;

				} else if (aColumn.equals("sov_hostname")) {

					aValue = currentJob.hostName;

				} else if (aColumn.equals("sov_type")) {

					aValue = currentJob.workflowType;

				} else if (aColumn.equals("sov_state")) {

					aValue = currentJob.workflowState;

				} else if (aColumn.equals("sov_step")) {

					aValue = currentJob.stepName;

				} else
				{
					// Any column name not matched above is filled with the job's start time in the
					// default locale's date-time format.
					aValue = DateFormat.getDateTimeInstance().format(
							currentJob.startTime);

				}

				// Add fields to corresponding row
				rowValues.add(aValue);

			}

			// Every configured column adds a cell, so a row is skipped only when the configured
			// list is empty; the row id is the job id as text.
			if (!(rowValues.size() == 0)) {
				DisplayBean row = new DisplayBean(rowValues, currentJob, ""
						+ currentJob.getJobId());

				// Add row to values
				getValues().add(row);
			}

		}

	}

	public TreeSet<RunningJobDescriptor> getRunningJobs() {
		return runningJobs;
	}

	public void setRunningJobs(TreeSet<RunningJobDescriptor> runningJobInfo) {
		this.runningJobs = runningJobInfo;
	}
}
