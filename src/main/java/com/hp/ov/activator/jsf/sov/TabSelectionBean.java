package com.hp.ov.activator.jsf.sov;

import com.hp.ov.activator.mwfm.WFManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;

import org.primefaces.component.tabview.Tab;
import org.primefaces.event.TabChangeEvent;

/**
 * This class is to display the correct tab upon entry into the results page.
 * 
 */
@ManagedBean(name = "SOV_TabSelectionBean")
@ViewScoped
public class TabSelectionBean extends PropertyBean {

	private static final long serialVersionUID = -8526030137598888983L;

	/** Possible value of jobsTab.  Is the specific queue name (e.g. sov_jobs_running) to retrieve jobs */
	private String jobsTab;

	/** Possible value of resultsTab.  Is the selected tab when the user first gets to the results page */
	private String resultsTab;

	/** Possible value of the resultsTab, as submitted from the query form. */
	private String resultsTabFromQueryForm;

	/** Possible value of the resultsTab, as submitted from the results form. */
	private String resultsTabFromResultsForm;

	/** Possible value of the jobsTab, as submitted from the query form. */
	private String jobsTabFromQueryForm;

	/** Possible value of the jobsTab, as submitted from the results form. */
	private String jobsTabFromResultsForm;

	/** The name of the queues from the Workflow Manager.
        Populated by queryQueueNames. */
	private List<QueueNameBean> queueNames = null;

	/** The number of entries in a queue */
	private Vector<Integer> queueJobLengths = null;

	/** The ID of the tab that is selected in the first tab bar. */
	private String selectedTabId;

	/** The ID of the tab that is selected in the inner job tab. */
	private String selectedJobsTabId;

	/** Position of TabView active index for first tab bar. */
	private String tabIndex;

	/** Position of TabView active index for second tab bar. */
	private String jobsTabIndex;

	// -------------------------------------------------------------------

	@PostConstruct
	public void init() {
		queueJobLengths = new Vector<>();

		FacesContext facesContext = FacesContext.getCurrentInstance();
		WFManager session = (WFManager) facesContext.getExternalContext().getSessionMap().get("mwfm_session");

		// Query parameters come from the shared query bean; with none, the queue names stay null
		// and no tabs are chosen.
		HashMap<String, String> queryParams = populateQueryParamsFromQueryBean();

		// Don't continue processing if no values were passed.
		if (queryParams.size() == 0) {
			return;
		}

		// queryQueueNames also refills queueJobLengths, so names and lengths share the same index.
		this.queueNames = queryQueueNames(queryParams, session);

		// The value from the results form takes precedence over the one from the query form.
		this.resultsTab = Utils.getQueryData(this.resultsTabFromQueryForm, this.resultsTabFromResultsForm);
		this.jobsTab = Utils.getQueryData(this.jobsTabFromQueryForm, this.jobsTabFromResultsForm);

		// With no submitted results tab, the jobs tab is the one shown first.
		if (this.resultsTab == null || this.resultsTab.equals("")) {
			this.resultsTab = "jobsTab";
		}

		// this entire if statement is for the purpose of resetting our jobs tab UNLESS we are referring
		// to a specific known tab (fixed tab)
		// If no jobs tab has been selected, use the first queue (or none if there are no queues).
		if ((this.jobsTab == null) || (this.jobsTab.equals(""))) {
			// For a queue named "sov_jobs_running" the selected id becomes
			// "jobsTab_sov_jobs_running"; with no queues it is "jobsTab_".
			if (queueNames.size() != 0) {
				this.jobsTab = queueNames.get(0).getName();
				this.selectedJobsTabId = "jobsTab" + "_" + this.jobsTab;
			} else {
				this.jobsTab = "";
				this.selectedJobsTabId = "jobsTab_";
			}
		}
		// Reset the chosen job tab, IF we are trying to use a nonfixed tab and
		// the queue the user entered is not in the list that was retrieved.
		// NEVER reset the fixed tabs.
		else if (!this.jobsTab.equals("runningJobsTab") && !this.jobsTab.equals("scheduledJobsTab")) {
			if ((queueNames.size() != 0) && queueNames.stream().noneMatch(q -> q.getName().equals(this.jobsTab))) {
				plnDebug("I am resetting the jobstab value... (" + this.selectedJobsTabId + ")");

				this.jobsTab = queueNames.get(0).getName();
				this.selectedJobsTabId = "jobsTab" + "_" + this.jobsTab;
			}
		}

		plnDebug("resultsTab in tabSelection is " + this.resultsTab);
		plnDebug("jobsTab in tabSelection is " + this.jobsTab);
	}

	// -------------------------------------------------------------------

	private List<QueueNameBean> queryQueueNames(HashMap<String, String> queryParams, WFManager session) {

		// On any exception the queues read so far are still returned and queueJobLengths holds a
		// length for each, possibly leaving the last name without its length.
		ArrayList<QueueNameBean> internalQueues = new ArrayList<QueueNameBean>();
		QueueNameBean internalQueueBean = null;
		TreeSet<String> qs = null;

		queueJobLengths.clear();
		try {
			qs = WorkflowManagerUtils.listQueues(queryParams, session);

			for (String queueName : qs) {
				internalQueueBean = new QueueNameBean(queueName);
				internalQueues.add(internalQueueBean);

				// Each queue costs one extra Workflow Manager call to count its entries under the
				// same query parameters.
				int queueLength = WorkflowManagerUtils.getRequestQueueLength(queueName, queryParams, session);
				queueJobLengths.addElement(queueLength);
			}
		} catch (Exception e) {
			plnDebug("exception received -- " + e.getMessage());
		}

		return internalQueues;
	}

	// -------------------------------------------------------------------

	/**
	 * @return the queueNames - the list of queue names.
	 */
	public List<QueueNameBean> getQueueNames() {
		return queueNames;
	}

	public void setQueueNames(List<QueueNameBean> queueNames) {
		this.queueNames = queueNames;
	}

	public String getJobsTab() {
		return jobsTab;
	}

	public void setJobsTab(String jobsTab) {
		this.jobsTab = jobsTab;
	}

	// -------------------------------------------------------------------
	// "Standard" getters and setters

	public String getResultsTab() {
		return resultsTab;
	}

	public void setResultsTab(String resultsTab) {
		this.resultsTab = resultsTab;
	}

	public String getResultsTabFromQueryForm() {
		return resultsTabFromQueryForm;
	}

	public void setResultsTabFromQueryForm(String resultsTabFromQueryForm) {
		this.resultsTabFromQueryForm = resultsTabFromQueryForm;
	}

	public String getResultsTabFromResultsForm() {
		return resultsTabFromResultsForm;
	}

	public void setResultsTabFromResultsForm(String resultsTabFromResultsForm) {
		this.resultsTabFromResultsForm = resultsTabFromResultsForm;
	}

	public String getJobsTabFromQueryForm() {
		return jobsTabFromQueryForm;
	}

	public void setJobsTabFromQueryForm(String jobsTabFromQueryForm) {
		this.jobsTabFromQueryForm = jobsTabFromQueryForm;
	}

	public String getJobsTabFromResultsForm() {
		return jobsTabFromResultsForm;
	}

	public void setJobsTabFromResultsForm(String jobsTabFromResultsForm) {
		this.jobsTabFromResultsForm = jobsTabFromResultsForm;
	}

	public Vector<Integer> getQueueJobLengths() {
		return queueJobLengths;
	}

	public void setQueueJobLengths(Vector<Integer> queueJobLengths) {
		this.queueJobLengths = queueJobLengths;
	}

	public String getSelectedTabId() {
		return selectedTabId;
	}

	public void setSelectedTabId(String selectedTabId) {
		this.selectedTabId = selectedTabId;
	}

	public String getSelectedJobsTabId() {
		return selectedJobsTabId;
	}

	public void setSelectedJobsTabId(String selectedJobsTabId) {
		this.selectedJobsTabId = selectedJobsTabId;
	}

	public void onTabChange(TabChangeEvent event) {
		Tab activeTab = event.getTab();
		plnDebug("- 111 HERE 111 - onTabChange - '" + activeTab.getId() + "'");
		// Stores the component id of the newly active outer tab, so a later render can restore the
		// selection.
		this.selectedTabId = activeTab.getId();
	}

	public void onJobsTabChange(TabChangeEvent event) {
		Tab activeTab = event.getTab();
		plnDebug("- 222 HERE 222 - onJobsTabChange - '" + activeTab.getId() + "'");
		// Stores the component id of the active inner jobs tab, in the same "jobsTab_" form init()
		// builds.
		this.selectedJobsTabId = activeTab.getId();
	}

	public String getTabIndex() {
		return tabIndex;
	}

	public void setTabIndex(String tabIndex) {
		this.tabIndex = tabIndex;
	}

	public String getJobsTabIndex() {
		return jobsTabIndex;
	}

	public void setJobsTabIndex(String jobsTabIndex) {
		this.jobsTabIndex = jobsTabIndex;
	}

}
