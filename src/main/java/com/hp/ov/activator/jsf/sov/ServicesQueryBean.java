/*
 * Session-scoped JSF bean behind a service query page. It decides which query fields are shown,
 * validates the entered job, service, order, type and state values, runs the query against the
 * workflow manager, and tracks which results tab and jobs sub-tab are selected. The constructor
 * reads the "sov_query_fields" session list once to set the rendered flags. getDummy doubles as a
 * page hook that copies URL request parameters into the query fields and picks the results tab, so
 * URL values take effect only once it has been evaluated. Tab ids and indexes are kept in step
 * through the static tabIds list and the per-bean jobsTabIds list, which setQueueIds rebuilds.
 */
package com.hp.ov.activator.jsf.sov;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.WFManager;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;
import javax.faces.context.FacesContext;

import org.apache.commons.codec.net.URLCodec;
import org.primefaces.event.TabChangeEvent;

@ManagedBean(name = "SOV_ServicesQueryBean")
@SessionScoped
public class ServicesQueryBean extends PropertyBean {
	private static final long serialVersionUID = -6381701384501126991L;
	/**
	 * Codes returned by inputValidation; submit maps each non-zero one to an error message, and
	 * SUCCESS (0) lets the query run.
	 */
	private static final int NO_QUERY_PARAMS = 1;
	private static final int JOB_ID_COMBO = 2;
	private static final int INVALID_JOB_ID = 3;
	private static final int SUCCESS = 0;
	
	/**
	 * Set by the constructor from the session field list; each flag stays false unless its field
	 * name appears there.
	 */
	private boolean serviceIdRendered;
	private boolean jobIdRendered;
	private boolean orderIdRendered;
	private boolean typeRendered;
	private boolean stateRendered;
	
	/**
	 * True only when the latest getDummy call found at least one of the five query parameters in
	 * the request.
	 */
	private boolean urlParams = false;
	private String selectedTabId = "jobsTab";
	private String selectedJobsTabId;
	
	/**
	 * Value returned by getDummy; a "test" request parameter replaces it.
	 */
	private String dummy = "dummy test-value";
	/*
	 * URL Parameter names
	 */
	private static final String JOB_ID = "jobId";
	private static final String ORDER_ID = "orderId";
	private static final String SERVICE_ID = "serviceId";
	private static final String TYPE = "type";
	private static final String STATE = "state";
	private static final String RESULTS_TAB = "resultsTab";
	/**
	 * Request parameters whose presence makes getDummy clear all query fields before copying the
	 * URL values.
	 */
	String[] possibleQueryParams = new String[] { JOB_ID, SERVICE_ID, ORDER_ID,
			TYPE, STATE };
	/**
	 * Main results tab ids in display order; a tab's position here is its index for
	 * getSelectedTabIndex and setSelectedTabIndex.
	 */
	private static final Vector<String> tabIds = new Vector<String>();
	static {
		tabIds.add("jobsTab");
		tabIds.add("messagesTab");
		tabIds.add("auditTab");
		tabIds.add("transactionsTab");
	}
	// These tab ids are more complex regarding the numbers of configured MWFM
	// queues
	private static final Vector<String> staticJobsTabIds = new Vector<String>();
	/**
	 * Starts as the shared static list; setQueueIds swaps in a new list per bean, so adding queue
	 * tabs never changes staticJobsTabIds.
	 */
	private Vector<String> jobsTabIds = staticJobsTabIds;
	static {
		staticJobsTabIds.add("runningJobsTab");
		staticJobsTabIds.add("scheduledJobsTab");
	}

	/**
	 * Turns on the rendered flag of each known field name in the session's "sov_query_fields"
	 * list; unknown names are reported on stderr, and a missing list leaves all five flags false.
	 */
	public ServicesQueryBean() {
	    FacesContext context = FacesContext.getCurrentInstance();
	    @SuppressWarnings("unchecked")
	    Vector<String> queryFields = (Vector<String>) context
	            .getExternalContext().getSessionMap().get("sov_query_fields");

	    if (queryFields != null) {
	        for (int i = 0; i < queryFields.size(); i++) {
	            String queryField = queryFields.get(i);

	            if (queryField.equals("sov_service_id")) {
	                serviceIdRendered = true;
	            } else if (queryField.equals("sov_job_id")) {
	                jobIdRendered = true;
	            } else if (queryField.equals("sov_order_id")) {
	                orderIdRendered = true;
	            } else if (queryField.equals("sov_type")) {
	                typeRendered = true;
	            } else if (queryField.equals("sov_state")) {
	                stateRendered = true;
	            } else {
	                System.err.println(MessageFormat.format(MsgHandler.getString("914", "Query Field {0} not recognized."), queryField));
	            }
	        }
	    }
	}

	public boolean getServiceIdRendered() {
		return serviceIdRendered;
	}

	public void setServiceIdRendered(boolean b) {
		serviceIdRendered = b;
	}

	public boolean getJobIdRendered() {
		return jobIdRendered;
	}

	public void setJobIdRendered(boolean b) {
		jobIdRendered = b;
	}

	public boolean getOrderIdRendered() {
		return orderIdRendered;
	}

	public void setOrderIdRendered(boolean b) {
		orderIdRendered = b;
	}

	public boolean getTypeRendered() {
		return typeRendered;
	}

	public void setTypeRendered(boolean b) {
		typeRendered = b;
	}

	public boolean getStateRendered() {
		return stateRendered;
	}

	public void setStateRendered(boolean b) {
		stateRendered = b;
	}

	public String submit() {
		FacesMessage message = new FacesMessage();
		FacesContext context = FacesContext.getCurrentInstance();

		int isVallidated = inputValidation();
		plnDebug("submit(jobId):" + getJobId());
		plnDebug("submit(type):" + getType());
		plnDebug("submit(getSelectedTabId):" + getSelectedTabId());
		plnDebug("submit(getSelectedTabIndex):" + getSelectedTabIndex());
		
		// SUCCESS matches no case, so control falls through the switch to the query.
		switch (isVallidated) {
		case NO_QUERY_PARAMS:
			message.setSeverity(FacesMessage.SEVERITY_ERROR);
			message.setSummary("No Query Data Specified");
			message.setDetail("At least one of the five parameters must be specified");
			context.addMessage("errorMessageForm:errorMessage", message);
			return "error";
		case JOB_ID_COMBO:
			message.setSeverity(FacesMessage.SEVERITY_ERROR);
			message.setSummary("Job ID is combined with other query parameters");
			message.setDetail("Job ID cannot be combined with other parameters for querying");
			context.addMessage("errorMessageForm:errorMessage", message);
			return "error";
		case INVALID_JOB_ID:
			message.setSeverity(FacesMessage.SEVERITY_ERROR);
			message.setSummary("Job ID is a numeric field");
			message.setDetail("Non numeric data found in the field");
			context.addMessage("errorMessageForm:errorMessage", message);
			return "error";
		}
		// Clearing the jobs sub-tab makes getSelectedQueue fall back to the first jobs tab for the
		// new results.
		selectedJobsTabId = null;
		try {
			query(populateQueryParamsFromQueryBean());
		} catch (Exception e) {
			message.setSeverity(FacesMessage.SEVERITY_ERROR);
			message.setSummary(e.getMessage());
			message.setDetail(e.getMessage());
			context.addMessage("errorMessageForm:errorMessage", message);
			return "error";
		}
		return "search";
	}

	/**
	 * Checks in a fixed order. All five fields null or empty gives NO_QUERY_PARAMS; a job id with
	 * any other field gives JOB_ID_COMBO; a lone job id that Long.parseLong rejects gives
	 * INVALID_JOB_ID. For example jobId "42" with type "x" returns JOB_ID_COMBO without checking
	 * the number, and jobId "42" alone returns SUCCESS. Whitespace-only values count as given.
	 */
	private int inputValidation() {
	    if ((getJobId() == null || getJobId().equals(""))
	            && (getServiceId() == null || getServiceId().equals(""))
	            && (getOrderId() == null || getOrderId().equals(""))
	            && (getState() == null || getState().equals(""))
	            && (getType() == null || getType().equals(""))) {
	        return NO_QUERY_PARAMS;
	    } else if (getJobId() != null
	            && !getJobId().equals("")
	            && ((getServiceId() != null && !getServiceId().equals(""))
	                    || (getOrderId() != null && !getOrderId().equals(""))
	                    || (getState() != null && !getState().equals("")) || (getType() != null && !getType()
	                    .equals("")))) {
	        return JOB_ID_COMBO;
	    } else if (getJobId() != null && !getJobId().equals("")) {
	        try {
	            // The job id must parse as a long, so "12a" gives INVALID_JOB_ID.
	            Long.parseLong(getJobId());
	        } catch (NumberFormatException e) {
	            return INVALID_JOB_ID;
	        }
	    }
	    return SUCCESS;
	}

	/**
	 * Sets all five fields to empty strings rather than null; inputValidation treats both as
	 * unset.
	 */
	public String reset() {
		setJobId("");
		setState("");
		setServiceId("");
		setType("");
		setOrderId("");
		return "reset";
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Vector<String> query(HashMap<String, String> queryParams)
			throws Exception {
	    // Collects each queue id that WorkflowManagerUtils.listQueues returns for these
	    // parameters, using the WFManager stored in the session under "mwfm_session".
	    Vector currentQueueIds = new Vector<String>();
	    FacesContext context = FacesContext.getCurrentInstance();
	    WFManager mwfm = (WFManager) context.getExternalContext().getSessionMap().get("mwfm_session");
	    for (Object id : WorkflowManagerUtils.listQueues(queryParams, mwfm)) {
	        currentQueueIds.add(id);
	    }
	    return currentQueueIds;
	}

	public String getSelectedTabId() {
		plnDebug("getSelectedTabId:" + selectedTabId);
		return selectedTabId;
	}

	public void setSelectedTabId(String selectedTabId) {
		plnDebug("getSelectedTabId:" + selectedTabId);
		this.selectedTabId = selectedTabId;
	}

	public String getSelectedJobsTabId() {
		return selectedJobsTabId;
	}

	public void setSelectedJobsTabId(String selectedJobsTabId) {
		this.selectedJobsTabId = selectedJobsTabId;
	}

	/**
	 * Linear search over tabIds; an id not in the list yields 0, the jobs tab. selectedTabId must
	 * not be null here, since equals is called on it.
	 */
	public int getSelectedTabIndex() {
		plnDebug("getSelectedTabIndex() - selectedTabId: "+getSelectedTabId());
		for (int i = 0; i < tabIds.size(); i++) {
			plnDebug("getSelectedTabIndex() - tabIds.get(i): "+tabIds.get(i));
			if (getSelectedTabId().equals(tabIds.get(i))) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * An index at or past the list size selects tab 0; with four tabs, index 7 selects "jobsTab".
	 */
	public void setSelectedTabIndex(int index) {
		if (index < tabIds.size()) {
			setSelectedTabId(tabIds.get(index));
		} else {
			setSelectedTabId(tabIds.get(0));
		}
	}

	/**
	 * Defaults to the first tab, then switches to id only when it matches a known tab, so an
	 * unknown resultsTab value from the URL leaves "jobsTab" selected.
	 */
	private void setSelectedTab(String id) {
		setSelectedTabId(tabIds.get(0));
		for (String tabId : tabIds) {
			if (id.equals(tabId)) {
				setSelectedTabId(id);
				break;
			}
		}
	}

	/**
	 * Position of the selected jobs sub-tab in the current jobsTabIds, or 0 when none is selected
	 * or it is not in the list.
	 */
	public int getSelectedJobsTabIndex() {
		if (selectedJobsTabId != null) {
			for (int i = 0; i < jobsTabIds.size(); i++) {
				if (selectedJobsTabId.equals(jobsTabIds.get(i))) {
					return i;
				}
			}
		}
		return 0;
	}

	public void setSelectedJobsTabIndex(int index) {
		if (index < jobsTabIds.size()) {
			setSelectedJobsTabId(jobsTabIds.get(index));
		} else {
			setSelectedJobsTabId(jobsTabIds.get(0));
		}
	}

	/**
	 * Unlike setSelectedJobsTabIndex, an out-of-range index here selects "runningJobsTab" by name
	 * rather than the first list entry.
	 */
	public void setJobsTabIndex(int index) {
		if (index < jobsTabIds.size()) {
			selectedJobsTabId = jobsTabIds.get(index);
		} else {
			selectedJobsTabId = "runningJobsTab";
		}
	}

	/**
	 * Builds one "jobsTab_<queueId>" id per queue, then appends the two static tabs; queues "A"
	 * and "B" give jobsTab_A, jobsTab_B, runningJobsTab, scheduledJobsTab.
	 */
	public void setQueueIds(Vector<String> queueIds) {
		jobsTabIds = new Vector<String>();
		for (String queueId : queueIds) {
			jobsTabIds.add("jobsTab_" + queueId);
		}
		jobsTabIds.addAll(staticJobsTabIds);
	}

	/**
	 * Relies on jobsTabIds being non-empty; the static list holds two entries, and setQueueIds
	 * appends both.
	 */
	private String getDefaultQueue() {
		return jobsTabIds.get(0);
	}

	/**
	 * Called as a getter, but as a side effect copies URL parameters into the query fields and the
	 * results tab.
	 */
	public String getDummy() {
		Map requestMap = FacesContext.getCurrentInstance().getExternalContext()
				.getRequestParameterMap();
		// first reset all the parameter values if at least one param was
		// provided
		for (String qParam : possibleQueryParams) {
			// Reset may run up to five times when several parameters are present; each run leaves
			// the same empty state.
			if (requestMap.containsKey(qParam)) {
				reset();
			}
		}

		// set the values to the ones provided in the url
		urlParams = false;

		if (requestMap.containsKey(JOB_ID)) {
			urlParams = true;
			setJobId((String) requestMap.get(JOB_ID));
		}
		if (requestMap.containsKey(SERVICE_ID)) {
			urlParams = true;
			setServiceId((String) requestMap.get(SERVICE_ID));
		}
		if (requestMap.containsKey(ORDER_ID)) {
			urlParams = true;
			setOrderId((String) requestMap.get(ORDER_ID));
		}
		if (requestMap.containsKey(STATE)) {
			urlParams = true;
			setState((String) requestMap.get(STATE));
		}
		if (requestMap.containsKey(TYPE)) {
			urlParams = true;
			setType((String) requestMap.get(TYPE));
		}
		// The results tab alone does not set urlParams.
		if (requestMap.containsKey(RESULTS_TAB)) {
			plnDebug("Setting resultsTab: "+(String) requestMap.get(RESULTS_TAB));
			setSelectedTab((String) requestMap.get(RESULTS_TAB));
		}
		if (requestMap.containsKey("test")) {
			setDummy((String) requestMap.get("test"));
		}
		plnDebug("getTest(): "+dummy);
		return dummy;
	}

	public void setDummy(String test) {
		plnDebug("setTest(): "+test);
		this.dummy = test;
	}

	public boolean isUrlParams() {
		return urlParams;
	}

	public void setUrlParams(boolean urlParams) {
		this.urlParams = urlParams;
	}

	/**
	 * Percent-encodes the selected queue name as UTF-8 for use in a URL; URLCodec turns a space
	 * into '+', so "my queue" becomes "my+queue". The raw name is returned if the charset is
	 * unsupported.
	 */
	public String getSelectedEncodedQueue() {
		String queue = getSelectedQueue();
		plnDebug("getSelectedEncodedQueue(): '"+queue+"'");
		try {
			URLCodec urlCodec = new URLCodec();
			return urlCodec.encode(queue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return queue;
		}

	}

	/**
	 * An explicitly chosen jobs sub-tab wins; otherwise the first jobs tab is used, in both cases
	 * with any "jobsTab_" prefix removed.
	 */
	public String getSelectedQueue() {
		plnDebug("getSelectedQueue():"+getSelectedJobsTabId()+"/"+stripPrefix(getSelectedJobsTabId()));
		if (getSelectedJobsTabId() != null) {
			return stripPrefix(getSelectedJobsTabId());
		}
		String queue = getDefaultQueue();
		plnDebug("getSelectedQueue() - default queue():"+queue+"/"+stripPrefix(queue));
		return stripPrefix(queue);
	}

	/**
	 * Turns a tab id back into a queue name: "jobsTab_Q1" gives "Q1", ids without the prefix such
	 * as "runningJobsTab" pass unchanged, and null gives an empty string.
	 */
	private String stripPrefix(String tabId){
		if( tabId != null){
			if(tabId.startsWith("jobsTab_")){
				return tabId.substring("jobsTab_".length());
			} 
			return tabId;
		}
		return "";
	}
	public void setSelectedQueue(String selectedQueue) {
		// queue for selection through the tabs should not be set, but accessed
		// through getters
	}

	/**
	 * Tab change listener
	 */
	public void onTabChange(TabChangeEvent event) {
		// The tab component id is stored as it is, so it must match an entry of tabIds for
		// getSelectedTabIndex to return its position rather than 0.
		if (event != null) {
			if (event.getTab() != null) {
				plnDebug("onTabChange():" + event.getTab().getId());
				setSelectedTabId(event.getTab().getId());
				plnDebug("onTabChange() - ID:" + getSelectedTabId());
				plnDebug("onTabChange() - Index:" + getSelectedTabIndex());
			}
		}
	}

	/**
	 * Tab change listener
	 */
	public void onJobsTabChange(TabChangeEvent event) {
		// Stores the jobs sub-tab component id; getSelectedQueue strips a "jobsTab_" prefix from
		// it to get the queue name.
		if (event != null) {
			if (event.getTab() != null) {
				plnDebug("onJobsTabChange():" + event.getTab().getId());
				setSelectedJobsTabId(event.getTab().getId());
				plnDebug("onJobsTabChange() - ID:" + getSelectedJobsTabId());
				plnDebug("onJobsTabChange() - Index:" + getSelectedJobsTabIndex());
			}
		}
	}	
}
