/*
 * Backs the scheduled-jobs table and its start and delete actions. init reads the workflow
 * manager, the record limit and the column list from the HTTP session, then runs queryJobs.
 * queryJobs turns the non-empty fields of the services query bean into query parameters and a
 * matching queryString, then fetches scheduled jobs. orderOutput rebuilds the inherited values
 * list with one DisplayBean per job. startJob and deleteJob act on the selected row, whose id is
 * the job id set by orderOutput, and remove that row from the list when the call succeeds.
 */
package com.hp.ov.activator.jsf.sov;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.ScheduleInfo;
import com.hp.ov.activator.mwfm.ScheduledJobDescriptor;
import com.hp.ov.activator.mwfm.WFManager;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;

/**
 * <p>
 * Backing bean for Scheduled Jobs Tab.
 * </p>
 * 
 */
@ManagedBean(name = "SOV_ScheduledJobBean")
@ViewScoped
public class ScheduledJobBean extends CommonBean {
	private static final long serialVersionUID = -703361980634849963L;

	private int maxRecords = 0;

	/**
	 * Workflow manager taken from the session key mwfm_session in init; queryJobs uses it, while
	 * startJob and deleteJob get theirs from getWorkflowManager().
	 */
	private  WFManager session = null;
	/**
	 * Filter text rebuilt by each queryJobs call and exposed through getQueryString.
	 */
	private String queryString = "";

	public int getMaxRecords() {
		return maxRecords;
	}

	public void setMaxRecords(int maxRecords) {
		this.maxRecords = maxRecords;
	}

	public ScheduledJobBean() {
	}

	@PostConstruct
	public void init() {

		plnDebug(">>>ScheduledJobBean - init() - BEGIN<<<");
		FacesContext aContext = FacesContext.getCurrentInstance();
		Map<String, Object> aSessionMap = aContext.getExternalContext()
				.getSessionMap();

		session = (WFManager) aSessionMap.get("mwfm_session");

		String max = (String) aSessionMap.get("sov_job_max_records");
		try {
			// A null or non-numeric value throws and is swallowed, leaving maxRecords at its
			// earlier value.
			maxRecords = Integer.parseInt(max);
		} catch (Exception e) {
		}

		/* Retrieve list of user configured columns */
		setConfiguredColumns((Vector<String>) aSessionMap.get("sched_columns"));

		populateWithLocale(aContext.getExternalContext().getRequestLocale(),
				"sov_job_id");

		Map<String, String> queryParameters = aContext.getExternalContext()
				.getRequestParameterMap();

		// The tab check runs only when one of the two tab parameters is present; unlike
		// RunningJobsBean, servicesQueryForm:jobsTab is tried first, and queryJobs also runs after
		// the check in every case.
		if (queryParameters.containsKey("resultsTabForm:selectedJobsTab") ||
				queryParameters.containsKey("servicesQueryForm:jobsTab")) {
			String aTabIndex = queryParameters.get("servicesQueryForm:jobsTab");
			if (aTabIndex == null || aTabIndex.equals(""))
				aTabIndex = queryParameters
						.get("resultsTabForm:selectedJobsTab");

			if (aTabIndex != null && aTabIndex.equals("scheduledJobsTab"))
				this.queryJobs();
		}

		queryJobs();

	}

	public void queryJobs() {

		FacesContext aContext = FacesContext.getCurrentInstance();

		HashMap<String, String> queryParameters = new HashMap<String, String>();
		
		ScheduledJobDescriptor[] scheduledJobs = null;

		ServicesQueryBean queryBean = getServicesQueryBean();
		// Reset on each call so filters from an earlier query do not carry over.
		queryString = "";

		// Each non-empty field of the services query bean adds a key to queryParameters. A job id,
		// when present, is the only filter written into queryString. Without one, the other
		// filters are joined with &: service S1 and order O7 give
		// queryServiceId=S1&queryOrderId=O7.
		if (!queryBean.getJobId().equals("")) {

			queryParameters.put("JOB_ID", queryBean.getJobId());
			queryString = "queryJobId=" + queryBean.getJobId();
		}

		if (!queryBean.getServiceId().equals("")) {

			queryParameters.put("SERVICE_ID", queryBean.getServiceId());

			// No & is needed here, because without a job id queryString is still empty at this
			// point.
			if(queryString.indexOf("queryJobId") == -1)
				queryString +="queryServiceId=" + queryBean.getServiceId();

		}

		if (!queryBean.getOrderId().equals("")) {

			queryParameters.put("WORKFLOW_ORDER_ID", queryBean.getOrderId());
			
			if(queryString.indexOf("queryJobId") == -1) {
				if(queryString.length() == 0)
					queryString +="queryOrderId=" + queryBean.getOrderId();
				else
					queryString +="&queryOrderId=" + queryBean.getOrderId();
			}

		}

		if (!queryBean.getType().equals("")) {

			queryParameters.put("WORKFLOW_TYPE", queryBean.getType());
			if(queryString.indexOf("queryJobId") == -1) {
				if(queryString.length() == 0)
					queryString +="queryType=" + queryBean.getType();
				else
					queryString +="&queryType=" + queryBean.getType();
			}
		}

		if (!queryBean.getState().equals("")) {

			queryParameters.put("WORKFLOW_STATE", queryBean.getState());
			if(queryString.indexOf("queryJobId") == -1) {
				if(queryString.length() == 0)
					queryString +="queryState=" + queryBean.getState();
				else
					queryString +="&queryState=" + queryBean.getState();
			}
		}

		FacesMessage aFacesMsg = new FacesMessage();

		try {
			scheduledJobs = WorkflowManagerUtils.getScheduledJobs(queryParameters,
					maxRecords, session);
		} catch (Exception e) {
			// On failure, localized message 913 is filled with the parameter map and the exception
			// text, printed to stderr and posted as an error; the existing rows are left as they
			// were.
			String errorMessage = MessageFormat.format(MsgHandler.getString("913",
					"Exception received while retrieving scheduled jobs for query parameters {0} : {1}"),
					queryParameters, e.getMessage());

			System.err.println(errorMessage);

			aFacesMsg.setSeverity(FacesMessage.SEVERITY_ERROR);
			aFacesMsg.setSummary(errorMessage);
			aFacesMsg.setDetail(errorMessage);

			aContext.addMessage("errorMessageForm:errorMessage", aFacesMsg);

			return;
		}

		// An empty or null result clears the rows and returns.
		if ((scheduledJobs == null) || (scheduledJobs.length == 0)) {
			setValues(new ArrayList<DisplayBean>());
			return;
		}

		orderOutput(scheduledJobs);
	}

	private void orderOutput(ScheduledJobDescriptor[] renderOutput) {

		int size = renderOutput.length;

		// Returns before setValues when there are no columns, so earlier rows stay.
		if (getColumns().size() == 0) {
			return;
		}

		String aColumn = "";
		String aValue = "";

		ScheduledJobDescriptor currentJob;

		setValues(new ArrayList<DisplayBean>());

		for (int index = 0; index < size; index++) {

			currentJob = renderOutput[index];

			ArrayList<String> rowValues = new ArrayList<String>();

			for (Iterator<String> i = getConfiguredColumns().iterator(); i
					.hasNext();) {

				aColumn = i.next();

				if (aColumn.equals("sov_service_id")) {

					aValue = currentJob.serviceId;

				} else if (aColumn.equals("sov_job_id")) {
					aValue = Long.toString(currentJob.jobId);
				} else if (aColumn.equals("sov_order_id")) {

					aValue = currentJob.workflowOrderId;

				} else if (aColumn.equals("sov_type")) {

					aValue = currentJob.workflowType;

				} else if (aColumn.equals("sov_state")) {

					aValue = currentJob.workflowState;

				} else if (aColumn.equals("sov_workflow")) {

					aValue = currentJob.name;

				} else if (aColumn.equals("sov_hostname")) {

					aValue = currentJob.hostName;

				} else if (aColumn.equals("sov_repeating_period")) {

					aValue = Long.toString(currentJob.getRepeatingperiod());

				} else if (aColumn.equals("sov_end_repeating")) {

					aValue = Long.toString(currentJob.getEndrepeating());

				} else if (aColumn.equals("sov_repeating_type")) {
					// Repeating type 1 shows REPEATING_RELATIVE, 2 shows REPEATING_ABSOLUTE, and
					// any other value gives an empty cell.
					long type = currentJob.getRepeatingtype();

					if (type == 1)
						aValue = REPEATING_RELATIVE;

					else if (type == 2)
						aValue = REPEATING_ABSOLUTE;

					else
						aValue = "";

				} else if (aColumn.equals("sov_group_id")) {

					aValue = currentJob.getGroupid();

				} else if (aColumn.equals("sov_status")) {

					aValue = currentJob.status;

				} else if (aColumn.equals("sov_start_time")) {

					// The schedule time is epoch milliseconds, wrapped in a Date and formatted in
					// the default locale's date-time style.
					aValue = SimpleDateFormat.getDateTimeInstance().format(
							new Date(currentJob.getScheduleInfo().getScheduleTime()));

				} else if (aColumn.equals("sov_description")) {

					aValue = currentJob.description;

				} else if (aColumn.equals("sov_start_missed_instances")) {

					aValue = "";

					if (currentJob.isHandlePastSchedulings()) {
						aValue = START_MISSED_SCHEDULINGS_YES;
					} else {
						aValue = START_MISSED_SCHEDULINGS_NO;
					}
				} else {
					// Unknown columns get no value
					continue;
				}

				// Add fields to corresponding row
				rowValues.add(aValue);

			}

			// Because unknown columns are skipped, a row can have fewer cells than there are
			// configured columns, and a job is dropped when none of its columns is known. The row
			// id is the job id as text, which startJob and deleteJob parse back.
			if (!(rowValues.size() == 0)) {
				DisplayBean row = new DisplayBean(rowValues, currentJob, ""
						+ currentJob.getJobId());

				// Add row to values
				getValues().add(row);
			}

		}

	}

	public String getQueryString() {
		return queryString;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}
	
	/**
	 * Does nothing when no row is selected. On success it shows an info growl message and removes
	 * the row from the table; on any exception it shows an error growl with the job id and the
	 * exception text, and the row stays.
	 */
	public void startJob() {
		plnDebug("startJob(void)");
		if (getSelectedRow() != null) {
			plnDebug("startJob -- selected row id: "+ getSelectedRow().getId());
			
			WFManager session = getWorkflowManager();
			// The row id was built from the job id in orderOutput, so it parses back to the job's
			// long id.
			long id = Long.valueOf(getSelectedRow().getId());
			
			try {
				ScheduledJobDescriptor details = WorkflowManagerUtils.getSchedData(session, id);
				// The new ScheduleInfo copies repeating period, unit, end, group, description and
				// status from the stored schedule, and only the start time changes, to the current
				// clock time in milliseconds.
				WorkflowManagerUtils.startScheduledJob(session, id, new ScheduleInfo(
						System.currentTimeMillis(), details.getScheduleInfo().getRepeatingPeriod(),
						details.getScheduleInfo().getRepeatingPeriodUnit(),
						details.getScheduleInfo().getEndRepeating(), details.getScheduleInfo().getGroupId(),
						details.getScheduleInfo().getDescription(), details.getScheduleInfo().getStatus()));
				
				writeGrowlMessage("start_sched_job_success", null, "start_sched_job_success_desc",
						new Object[] {"" + id}, FacesMessage.SEVERITY_INFO);	
				this.getValues().remove(getSelectedRow());
			} catch (Exception stopE) {
				writeGrowlMessage("start_sched_job_fail", null, "start_sched_job_fail_desc",
						new Object[] {"" + id, stopE.getMessage() }, FacesMessage.SEVERITY_ERROR);
			}
		}
	}
	
	/**
	 * Deletes the selected scheduled job with the same flow as startJob: no selection does
	 * nothing, success shows an info growl and drops the row, and failure shows an error growl and
	 * keeps it.
	 */
	public void deleteJob() {
		plnDebug("startJob(void)");
		if (getSelectedRow() != null) {
			plnDebug("startJob -- selected row id: "+ getSelectedRow().getId());
			
			WFManager session = getWorkflowManager();
			long id = Long.valueOf(getSelectedRow().getId());
			
			try {
				WorkflowManagerUtils.deleteScheduledJob(session, id);
				
				writeGrowlMessage("delete_sched_job_success", null, "delete_sched_job_success_desc",
						new Object[] {"" + id}, FacesMessage.SEVERITY_INFO);
				this.getValues().remove(getSelectedRow());
			} catch (Exception stopE) {
				writeGrowlMessage("delete_sched_job_fail", null, "delete_sched_job_fail_desc",
						new Object[] {"" + id, stopE.getMessage() }, FacesMessage.SEVERITY_ERROR);
			}
		}
	}
}
