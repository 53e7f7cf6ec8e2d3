/*
 * Session-scoped JSF bean behind a job queue screen: it asks a JobService for queue names, builds
 * one tab for each queue that currently holds jobs, and loads job rows only into the selected tab.
 * Column lists come from session attributes or a fixed default, and the sorted column is turned
 * back into a service sort key before each load. A non-null query field set switches to a filtered
 * mode, which changes how queue names, jobs, columns and job counts are obtained. Action methods
 * work on the selected job: stop, force stop, roles, priority and annotation calls go to the
 * service, while interact, activations and debug only build a url, window name and window features
 * for the page to open. reset(true), which most actions end with, rebuilds the tabs and then
 * re-selects the previous tab by name and the previous job by id when they still exist.
 */
package com.hp.ov.activator.jsf.jobs;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.jsf.sov.SovManager;
import com.hp.ov.activator.mwfm.JobRequestDescriptor;
import com.hp.ov.activator.mwfm.QueueDescriptor;
import com.hp.ov.activator.mwfm.comparator.ComparatorException;
import com.hp.ov.activator.mwfm.component.WFNoSuchQueueException;
import com.hp.ov.activator.mwfm.servlet.Constants;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.ListDataModel;
import javax.servlet.http.HttpSession;

import org.primefaces.event.SelectEvent;
import org.primefaces.event.TabChangeEvent;
import org.primefaces.event.data.SortEvent;
import org.primefaces.model.SelectableDataModel;

@ManagedBean
@SessionScoped
public class QueueManager implements Serializable {

    private static final long serialVersionUID = 3980119172550149935L;

    /**
     * The retrieval mode values are localized texts, and getMaximumJobsNumber compares
     * retrievalMode to them with equals, so the bound value must be one of the strings from
     * getRetrievalModes for a mode to apply.
     */
    private static final String RETRIEVE_ALL_JOBS_MODE = MsgHandler.getString("1210", "All");

    private static final String RETRIEVE_LIMITED_JOBS_MODE = MsgHandler.getString("1672", "Limited");

    private static final String RETRIEVE_SPECIFIED_JOBS_MODE = MsgHandler.getString("1673", "Specified");

    /**
     * Caps both the label position and the count of case packet variable columns, matching the ten
     * getters getCasePacketVariable0 to getCasePacketVariable9 of JobData.
     */
    private static final int MAX_CASE_PACKET_VARIABLES_AS_COLUMNS = 10;

    /**
     * Status text given to every JobData built by toJobDataList.
     */
    private static final String WAITING = MsgHandler.getString("165", "Waiting");

    /**
     * Untranslated column identifiers as found in the session's field order lists; toColumnData
     * matches them, or their sov_ counterparts, and swaps in the localized headers below.
     */
    private static final String JOB_ID_COL_NAME = "Job Id";

    private static final String HOSTNAME_COL_NAME = "Hostname";

    private static final String WORKFLOW_COL_NAME = "Workflow";

    private static final String STATUS_COL_NAME = "Status";

    private static final String START_TIME_COL_NAME = "Start Time";

    private static final String POST_TIME_COL_NAME = "Post Time";
    private static final String STEP_NAME_COL_NAME = "Step";

    private static final String DESCRIPTION_COL_NAME = "Description";

    private static final String SERVICE_ID_COL_NAME = "Service Id";

    private static final String GROUP_ID_COL_NAME = "Group Id";

    private static final String REPEATING_PERIOD_COL_NAME = "Repeating Period";

    private static final String END_REPEATING_COL_NAME = "End Repeating";

    private static final String WORKFLOW_ORDER_ID_COL_NAME = "Order Id";

    private static final String WORKFLOW_TYPE_COL_NAME = "Type";

    private static final String WORKFLOW_STATE_COL_NAME = "State";

    private static final String REPEATING_TYPE_COL_NAME = "Repeating Type";

    private static final String START_MISSED_JOBS_COL_NAME = "Start Missed Jobs";

    /**
     * Localized header texts that toColumnData stores in ColumnData.header.
     */
    private static final String JOB_ID = MsgHandler.getString("146", "Job Id");

    private static final String HOSTNAME = MsgHandler.getString("656", "Hostname");

    private static final String WORKFLOW = MsgHandler.getString("6", "Workflow");

    private static final String STATUS = MsgHandler.getString("10", "Status");

    private static final String START_TIME = MsgHandler.getString("164", "Start Time");

    private static final String POST_TIME = MsgHandler.getString("148", "Post Time");

    private static final String STEP_NAME = MsgHandler.getString("149", "Step");

    /**
     * The description column's header comes from a different message than its identifier suggests.
     */
    private static final String DESCRIPTION = MsgHandler.getString("766", "Node Description");

    private static final String SERVICE_ID = MsgHandler.getString("415", "Service Id");

    private static final String GROUP_ID = MsgHandler.getString("767", "Group Id");

    private static final String REPEATING_PERIOD = MsgHandler.getString("768", "Repeating Period");

    private static final String END_REPEATING = MsgHandler.getString("769", "End Repeating");

    private static final String WORKFLOW_ORDER_ID = MsgHandler.getString("919", "Order Id");

    private static final String WORKFLOW_TYPE = MsgHandler.getString("920", "Type");

    private static final String WORKFLOW_STATE = MsgHandler.getString("921", "State");

    private static final String REPEATING_TYPE = MsgHandler.getString("1310", "Repeating Type");

    private static final String START_MISSED_JOBS = MsgHandler.getString("1311", "Start Missed Jobs");

    /**
     * Property names stored in ColumnData; each matches a JobData getter, for example jobId and
     * getJobId, and getSortingFieldName maps them back to service sort keys.
     */
    private static final String JOB_ID_FIELD_NAME = "jobId";

    private static final String SERVICE_ID_FIELD_NAME = "serviceId";

    private static final String HOST_NAME_FIELD_NAME = "hostname";

    private static final String WORKFLOW_NAME_FIELD_NAME = "workflowName";

    private static final String STATUS_FIELD_NAME = "status";

    private static final String START_TIME_FIELD_NAME = "startTime";

    private static final String STEP_FIELD_NAME = "step";

    private static final String DESCRIPTION_FIELD_NAME = "description";

    private static final String POST_TIME_FIELD_NAME = "postTime";

    private static final String REPEATING_PERIOD_FIELD_NAME = "repeatingPeriod";

    private static final String END_REPEATING_FIELD_NAME = "endRepeating";

    private static final String REPEATING_TYPE_FIELD_NAME = "repeatingType";

    private static final String GROUP_ID_FIELD_NAME = "groupId";

    private static final String START_MISSED_JOBS_FIELD_NAME = "startMissedjobs";

    private static final String WORKFLOW_ORDER_ID_FIELD_NAME = "workflowOrderId";

    private static final String WORKFLOW_TYPE_FIELD_NAME = "workflowType";

    private static final String WORKFLOW_STATE_FIELD_NAME = "workflowState";

    /**
     * Joined with a label index from 0 to 9 to form properties such as casePacketVariable3, which
     * matches JobData.getCasePacketVariable3.
     */
    private static final String CASE_PACKET_FIELD_NAME_PREFIX = "casePacketVariable";

    /**
     * Same text that getSortingFieldName puts before a case packet column header to form its sort
     * key.
     */
    protected static final String CASE_PACKET_COMPARATOR_PREFIX = "CPVar";

    /**
     * Operation keys; resetTabs gives all six to every tab, and the TabData permission getters
     * test them with isOperationAllowed.
     */
    private static final String STOP_JOB_OP = "stop_job";

    private static final String CHANGE_ROLES_OP = "change_roles";

    private static final String FORCE_STOP_JOB_OP = "force_stop_job";

    private static final String CHANGE_PRIORITY_OP = "change_priority";

    private static final String INTERACT_OP = "interact";

    private static final String VIEW_ACTIVATIONS_OP = "view_activations";

    /**
     * Marks that no column has been sorted, so getSortingFieldName keeps its JobId default.
     */
    private static final int NO_SORTING = -1;

    /**
     * Gates the System.out tracing and the debug FacesMessage in onRowSelect; it starts false.
     */
    private boolean debug = false;

    /**
     * Refreshed on every reset. A tab whose name is in this list gets interact turned off in
     * setInteractAllowed, and a null list lets every queue interact.
     */
    private List<String> notInteractQueues;

    private JobService service;

    private String retrievalMode;

    /**
     * Applies only in the Specified mode, where getMaximumJobsNumber clamps it to the service
     * maximum.
     */
    private int specifiedJobsNumber;

    /**
     * One index for all tabs, taken from the sort event's column key. getSortingFieldName reads it
     * against the column list of whichever queue is being loaded, so it may point at a different
     * column in another tab.
     */
    private int sortingColumnIndex;

    /**
     * Holds only queues whose job count is above zero.
     */
    private List<TabData> tabs;

    /**
     * The only tab that holds a loaded job model; tabs built by resetTabs start with no model.
     */
    private TabData selectedTab;

    /**
     * Position of selectedTab within tabs, recomputed by resetTabs.
     */
    private int activeTabIndex;

    /**
     * Target of every job action. After each load, getActiveJobs points it at the fresh row with
     * the same job id, or at the first row when that id is gone.
     */
    private JobData selectedJob;

    /**
     * Role dialog state filled by onChangeRoles and cleared by every reset.
     */
    private List<String> validRoles;

    private String requestRole;

    private boolean isDefaultRole;

    /**
     * Static, so every instance of the bean shares one list, and each constructor call replaces it
     * with a fresh read from the service.
     */
    private static List<Priority> priorities;

    /**
     * Held as long but narrowed to int when sent by changePriority.
     */
    private long priority;

    private String annotation;

    /**
     * url, urlwn and urlatts form one request to open a window: the address, the window name and
     * the feature string. The interact, activations and debug actions set them, and reset clears
     * them.
     */
    private String url;

    private String urlwn;

    private String urlatts;

    /**
     * A non-null value selects the filtered mode: queue names and jobs are fetched with these
     * query fields as filters, and columns come from the queue_columns session attribute.
     */
    private SovManager.QueryFields sovQueryFields;

    public QueueManager() {
        // A null query field set selects the standard, unfiltered mode.
        this(null);
    }

    /**
     * Builds tabs and job counts without loading job rows, because reset(false) skips
     * getActiveJobs; rows arrive with onLoad, search or onPoll. Needs a current FacesContext when
     * the service returns queue names, since getQueuedJobFields reads the session.
     */
    public QueueManager(SovManager.QueryFields sovQueryFields) {

        service = new JobService();

        this.sovQueryFields = sovQueryFields;

        // Failures here leave priorities null and add an error message instead of throwing.
        priorities = getExistingPriorities();

        retrievalMode = RETRIEVE_LIMITED_JOBS_MODE;

        sortingColumnIndex = NO_SORTING;

        reset(false);
    }

    /**
     * Full reload, including the rows of the selected tab.
     */
    public void onLoad() {
        reset(true);
    }

    private boolean isSovUI() {
        return sovQueryFields != null;
    }

    public List<String> getRetrievalModes() {
        return Arrays.asList(new String[]{
                    RETRIEVE_ALL_JOBS_MODE,
                    RETRIEVE_LIMITED_JOBS_MODE,
                    RETRIEVE_SPECIFIED_JOBS_MODE
                });
    }

    public String getRetrievalMode() {
        return retrievalMode;
    }

    public void setRetrievalMode(String retrievalMode) {
        this.retrievalMode = retrievalMode;
    }

    public int getSpecifiedJobsNumber() {
        return specifiedJobsNumber;
    }

    public void setSpecifiedJobsNumber(int specifiedJobsNumber) {
        this.specifiedJobsNumber = specifiedJobsNumber;
    }

    /**
     * True only in the Specified mode, the one mode that reads specifiedJobsNumber.
     */
    public boolean getIsMaxJobsEnabled() {
        return RETRIEVE_SPECIFIED_JOBS_MODE.equals(retrievalMode);
    }

    /**
     * Picks the row cap for the current mode. All uses the service maximum, Limited uses the
     * configured limit, and Specified uses the smaller of the user's number and the maximum.
     * Example: maximum 500, Specified with 50 gives 50; with 800 it gives 500. An unknown mode
     * string acts like All.
     */
    private int getMaximumJobsNumber() {

        int maxJobs = getJobsMaximumAllowed();

        if (RETRIEVE_LIMITED_JOBS_MODE.equals(retrievalMode)) {
            maxJobs = getLimitedJobsNumber();
        } else if (RETRIEVE_SPECIFIED_JOBS_MODE.equals(retrievalMode)) {
            maxJobs = Math.min(specifiedJobsNumber, maxJobs);
        }

        // Both service helpers return positive values, so only a negative specified number gets
        // below zero here, and it means no cap. Example: specified -1 gives Integer.MAX_VALUE,
        // while specified 0 stays 0 and loads no rows.
        return maxJobs < 0 ? Integer.MAX_VALUE : maxJobs;
    }

    /**
     * A failing service call means no limit. A zero or negative configured limit falls back to the
     * maximum allowed. Example: limit 0 with maximum 200 gives 200.
     */
    private int getLimitedJobsNumber() {

        int limit;

        try {
            limit = service.getJobsLimitNumber();
        } catch (Exception e) {
            limit = Integer.MAX_VALUE;
        }

        return limit <= 0 ? getJobsMaximumAllowed() : limit;
    }

    /**
     * A failure or a non-positive value maps to Integer.MAX_VALUE, so the result is always
     * positive.
     */
    private int getJobsMaximumAllowed() {

        int maximum;

        try {
            maximum = service.getJobsMaximumAllowed();
        } catch (Exception e) {
            maximum = Integer.MAX_VALUE;
        }

        return maximum <= 0 ? Integer.MAX_VALUE : maximum;
    }

    /**
     * The retrieval mode and number are already bound by their setters; this only reloads with
     * them.
     */
    public void search() {

        if (debug) {
            System.out.println("searching... " + retrievalMode + "; " + specifiedJobsNumber);
        }

        reset(true);
    }

    /**
     * notInteractQueues is refreshed before resetTabs because setInteractAllowed reads it when
     * resetTabs loads the selected tab's rows.
     */
    private void reset(boolean retrieveJobs) {

        notInteractQueues = getExistingNotInteratingQueueNames();

        resetTabs(retrieveJobs);

        // Role dialog state and any pending window request are dropped, so they do not carry over
        // into the reloaded view.
        validRoles = new ArrayList<String>(0);
        requestRole = null;
        isDefaultRole = false;

        url = null;
        urlwn = null;
        urlatts = null;
    }

    public boolean getIsRefreshAllowed() {
        return service.isRefreshAllowed();
    }

    public int getRefreshRate() {
        return service.getRefreshRate();
    }

    /**
     * True when at least one queue currently has jobs.
     */
    public boolean getIsQueueFound() {
        return tabs != null && !tabs.isEmpty();
    }

    /**
     * Chooses the column identifiers for one queue. The filtered mode uses the queue_columns
     * session list. The standard mode uses the queue's entry in the job_field_order map, then the
     * Running Jobs entry, then the fixed nine-column default. getSession(false) does not create a
     * session, so an existing session is required.
     */
    private List<ColumnData> getQueuedJobFields(String queueName) {

        ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
        HttpSession session = (HttpSession) externalContext.getSession(false);

        List<String> jobFields = null;
        List<String> jobFieldOrder = null;
        List<String> casePacketVarNames = null;

        if (isSovUI()) {
            jobFieldOrder = (List<String>) session.getAttribute("queue_columns");
        } else {
            Map<String, List<String>> fieldOrderMap = (Map<String, List<String>>) session.getAttribute("job_field_order");

            // Case packet labels are read only in the standard mode, so the filtered mode never
            // gets case packet columns.
            casePacketVarNames = service.getCasePacketVariableLabels();

            if (fieldOrderMap != null) {
                jobFieldOrder = fieldOrderMap.get(queueName);
                if (jobFieldOrder == null) {
                    jobFieldOrder = fieldOrderMap.get("Running Jobs");
                }
            }
        }

        if (jobFieldOrder != null) {
            jobFields = jobFieldOrder;
        } else {
            jobFields = Arrays.asList(new String[]{
                        JOB_ID_COL_NAME,
                        SERVICE_ID_COL_NAME,
                        HOSTNAME_COL_NAME,
                        WORKFLOW_COL_NAME,
                        STATUS_COL_NAME,
                        START_TIME_COL_NAME,
                        POST_TIME_COL_NAME,
                        STEP_NAME_COL_NAME,
                        DESCRIPTION_COL_NAME
                    });
        }

        // In the filtered mode casePacketVarNames is null, so identifiers that match no fixed
        // column are dropped.
        return toColumnData(new ArrayList<String>(jobFields), casePacketVarNames);
    }

    /**
     * Maps each identifier, plain or with its sov_ form, to a localized header and a JobData
     * property, keeping the input order. Unmatched identifiers are dropped, so the result can be
     * shorter than the input. A repeated identifier gives a repeated column. Post Time is matched
     * only by its plain name.
     */
    private List<ColumnData> toColumnData(List<String> jobFields, List<String> casePacketVarNames) {

        // Counts the case packet columns added so far, checked against the same cap as the label
        // position.
        int cpVarsWithColumns = 0;

        List<ColumnData> columns = new ArrayList<ColumnData>();

        for (String jobField : jobFields) {

            ColumnData columnData = null;

            if (jobField.equals(JOB_ID_COL_NAME) || jobField.equals("sov_job_id")) {

                columnData = new ColumnData(JOB_ID, JOB_ID_FIELD_NAME);

            } else if (jobField.equals(SERVICE_ID_COL_NAME) || jobField.equals("sov_service_id")) {

                columnData = new ColumnData(SERVICE_ID, SERVICE_ID_FIELD_NAME);

            } else if (jobField.equals(HOSTNAME_COL_NAME) || jobField.equals("sov_hostname")) {

                columnData = new ColumnData(HOSTNAME, HOST_NAME_FIELD_NAME);

            } else if (jobField.equals(WORKFLOW_COL_NAME) || jobField.equals("sov_workflow")) {

                columnData = new ColumnData(WORKFLOW, WORKFLOW_NAME_FIELD_NAME);

            } else if (jobField.equals(STATUS_COL_NAME) || jobField.equals("sov_status")) {

                columnData = new ColumnData(STATUS, STATUS_FIELD_NAME);

            } else if (jobField.equals(START_TIME_COL_NAME) || jobField.equals("sov_start_time")) {

                columnData = new ColumnData(START_TIME, START_TIME_FIELD_NAME);

            } else if (jobField.equals(STEP_NAME_COL_NAME) || jobField.equals("sov_step")) {

                columnData = new ColumnData(STEP_NAME, STEP_FIELD_NAME);

            } else if (jobField.equals(DESCRIPTION_COL_NAME) || jobField.equals("sov_description")) {

                columnData = new ColumnData(DESCRIPTION, DESCRIPTION_FIELD_NAME);

            } else if (jobField.equals(POST_TIME_COL_NAME)) {

                columnData = new ColumnData(POST_TIME, POST_TIME_FIELD_NAME);

            } else if (jobField.equals(REPEATING_PERIOD_COL_NAME) || jobField.equals("sov_repeating_period")) {

                columnData = new ColumnData(REPEATING_PERIOD, REPEATING_PERIOD_FIELD_NAME);

            } else if (jobField.equals(END_REPEATING_COL_NAME) || jobField.equals("sov_end_repeating")) {

                columnData = new ColumnData(END_REPEATING, END_REPEATING_FIELD_NAME);

            } else if (jobField.equals(REPEATING_TYPE_COL_NAME) || jobField.equals("sov_repeating_type")) {

                columnData = new ColumnData(REPEATING_TYPE, REPEATING_TYPE_FIELD_NAME);

            } else if (jobField.equals(GROUP_ID_COL_NAME) || jobField.equals("sov_group_id")) {

                columnData = new ColumnData(GROUP_ID, GROUP_ID_FIELD_NAME);

            } else if (jobField.equals(START_MISSED_JOBS_COL_NAME) || jobField.equals("sov_start_missed_instances")) {

                columnData = new ColumnData(START_MISSED_JOBS, START_MISSED_JOBS_FIELD_NAME);

            } else if (jobField.equals(WORKFLOW_ORDER_ID_COL_NAME) || jobField.equals("sov_order_id")) {

                columnData = new ColumnData(WORKFLOW_ORDER_ID, WORKFLOW_ORDER_ID_FIELD_NAME);

            } else if (jobField.equals(WORKFLOW_TYPE_COL_NAME) || jobField.equals("sov_type")) {

                columnData = new ColumnData(WORKFLOW_TYPE, WORKFLOW_TYPE_FIELD_NAME);

            } else if (jobField.equals(WORKFLOW_STATE_COL_NAME) || jobField.equals("sov_state")) {

                columnData = new ColumnData(WORKFLOW_STATE, WORKFLOW_STATE_FIELD_NAME);

            } else if (casePacketVarNames != null) {

                // A column for a case packet variable gets its property from the variable's
                // position in the label list, not from its place among the columns. Only variables
                // at label positions 0 to 9 get a column, because JobData has getters only for
                // indexes 0 to 9.
                int index = -1;
                for (int j = 0; j < casePacketVarNames.size(); j++) {
                    String casePacketVarName = casePacketVarNames.get(j);
                    // If labels repeat, the first position wins.
                    if (jobField.equals(casePacketVarName)) {
                        index = j;
                        break;
                    }
                }
                // Example: with labels A to L, identifier C at position 2 becomes property
                // casePacketVariable2. K at position 10 gets no column even when fewer than ten
                // case packet columns exist.
                if (index >= 0 && index < MAX_CASE_PACKET_VARIABLES_AS_COLUMNS && cpVarsWithColumns < MAX_CASE_PACKET_VARIABLES_AS_COLUMNS) {
                    columnData = new ColumnData(jobField, CASE_PACKET_FIELD_NAME_PREFIX + index);
                    cpVarsWithColumns++;
                }
            }

            if (columnData != null) {
                columns.add(columnData);
            }
        }

        return columns;
    }

    /**
     * Rebuilds every tab from scratch with columns and a job count from the service. Queues with
     * zero jobs are skipped, and so are queues whose count failed, since that reads as 0. The old
     * selection is then matched by name against the new tabs; when it is gone or was null, the
     * first tab is taken.
     */
    private void resetTabs(boolean retrieveJobs) {

        String[] queueNames = getQueueNames();

        this.tabs = new ArrayList<TabData>(queueNames == null ? 0 : queueNames.length);

        if (queueNames != null) {
            TabData tab;
            for (String queueName : queueNames) {
                // Every tab gets all six operation keys and starts with no job model.
                tab = new TabData(queueName, getQueuedJobFields(queueName), Arrays.asList(new String[]{
                            INTERACT_OP,
                            STOP_JOB_OP,
                            CHANGE_ROLES_OP,
                            FORCE_STOP_JOB_OP,
                            CHANGE_PRIORITY_OP,
                            VIEW_ACTIVATIONS_OP
                        }));
                // One count request goes to the service for each queue on every reset.
                tab.setNumberOfJobs(getActiveJobsCount(queueName));
                if (tab.getNumberOfJobs() > 0) {
                    tabs.add(tab);
                }
            }
        }

        if (!tabs.isEmpty()) {
            boolean found = false;
            // selectedTab still refers to an object from the previous tab list, so tabs are
            // matched by name, not identity.
            if (selectedTab != null) {
                // Starts at -1 and is incremented before each compare, so on a match it equals
                // that tab's position. Without a match it is overwritten with 0 below.
                activeTabIndex = -1;
                for (TabData tab : tabs) {
                    activeTabIndex++;
                    if (tab.getName().equals(selectedTab.getName())) {
                        selectedTab = tab;
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                activeTabIndex = 0;
                selectedTab = tabs.get(0);
            }
        } else {
            activeTabIndex = 0;
            selectedTab = null;
        }

        // With false the tabs exist but have no model; the constructor relies on this to avoid
        // loading rows.
        if (retrieveJobs) {
            getActiveJobs();
        }
    }

    /**
     * Drops the model of the tab being left, so only the newly selected tab holds rows.
     */
    private void clearActiveJobs() {
        if (selectedTab != null) {
            selectedTab.jobs = null;
        }
    }

    /**
     * Loads rows for the selected tab only. The standard mode passes the case packet variable
     * names so descriptors carry their values. The filtered mode first validates the query fields
     * and loads nothing when validate throws. Only the first returned QueueDescriptor is used. On
     * an exception the stack trace is printed and the previous model and selectedJob stay as they
     * were.
     */
    private void getActiveJobs() {

        QueueDescriptor[] queues = null;

        if (debug) {
            System.out.println(" ");
            System.out.println("Getting SJs for tab " + (selectedTab == null ? "null" : selectedTab.getTitle()));
        }

        if (selectedTab != null) {
            try {

                if (!isSovUI()) {

                    queues = service.getQueuedJobs(selectedTab.getName(), service.getCasePacketVariableNames(),
                            getSortingFieldName(selectedTab.getName()));

                } else {

                    boolean isValid = true;
                    try {
                        sovQueryFields.validate();
                    } catch (Exception e) {
                        isValid = false;
                    }

                    // When validation failed, queues stays null and the tab keeps its previous
                    // model.
                    if (isValid) {
                        queues = service.getQueuedJobs(selectedTab.getName(), getQueryFieldsMap(sovQueryFields), getSortingFieldName(selectedTab.getName()));
                    }
                }
                if (queues != null && queues.length > 0) {

                    // toJobDataList may cut the list to getMaximumJobsNumber rows.
                    List<JobData> jobs = toJobDataList(queues[0].jobs);

                    selectedTab.setJobs(jobs);

                    if (jobs != null && !jobs.isEmpty()) {
                        boolean found = false;
                        if (selectedJob != null) {
                            for (JobData job : jobs) {
                                // Job ids are compared as long values, since the row objects are
                                // rebuilt on each load.
                                if (job.getJobId() == selectedJob.getJobId()) {
                                    selectedJob = job;
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (!found) {
                            selectedJob = jobs.get(0);
                        }
                    } else {
                        selectedJob = null;
                    }

                    // The standard mode asks the service for the full count, so a tab title can
                    // exceed the rows shown. The filtered mode counts distinct job ids among the
                    // loaded rows. Example: 120 waiting jobs with a limit of 50 show 120 in the
                    // standard title and 50 in the filtered title.
                    if (!isSovUI()) {
                        selectedTab.setNumberOfJobs(getActiveJobsCount(selectedTab.getName()));
                    } else {
                        selectedTab.calculateNumberOfJobs();
                    }
                }
            } catch (RemoteException | WFNoSuchQueueException | ComparatorException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds only the fields the query reports as present, under the upper-case keys the service
     * receives. A null query gives an empty map, which means no filter.
     */
    private static HashMap<String, String> getQueryFieldsMap(SovManager.QueryFields queryFields) {
        HashMap<String, String> fields = new HashMap<String, String>();
        if (queryFields != null) {
            if (queryFields.hasJobId()) {
                fields.put("JOB_ID", queryFields.getJobId());
            }
            if (queryFields.hasServiceId()) {
                fields.put("SERVICE_ID", queryFields.getServiceId());
            }
            if (queryFields.hasOrderId()) {
                fields.put("WORKFLOW_ORDER_ID", queryFields.getOrderId());
            }
            if (queryFields.hasType()) {
                fields.put("WORKFLOW_TYPE", queryFields.getType());
            }
            if (queryFields.hasState()) {
                fields.put("WORKFLOW_STATE", queryFields.getState());
            }
        }
        return fields;
    }

    /**
     * Rebuilds the queue's column list to find the property at sortingColumnIndex, then maps it to
     * the service's sort key. Properties with no mapping, such as post time, group id or the
     * repeating fields, keep JobId. Case packet columns sort by CPVar plus the header, which is
     * the raw label. Example: columns Job Id, Workflow and a case packet column Owner, with index
     * 2, give CPVarOwner.
     */
    private String getSortingFieldName(String queueName) {

        String name = "JobId";

        List<ColumnData> sortingColumns = getQueuedJobFields(queueName);

        // A stored index beyond the current column count falls back to sorting by JobId.
        if (sortingColumnIndex >= 0 && sortingColumnIndex < sortingColumns.size()) {

            String property = sortingColumns.get(sortingColumnIndex).getProperty();

            if (property != null) {
                if (property.equals(JOB_ID_FIELD_NAME)) {
                    name = "JobId";
                } else if (property.equals(HOST_NAME_FIELD_NAME)) {
                    name = "HostName";
                } else if (property.equals(WORKFLOW_NAME_FIELD_NAME)) {
                    name = "WorkflowName";
                } else if (property.equals(STATUS_FIELD_NAME)) {
                    name = "Status";
                } else if (property.equals(START_TIME_FIELD_NAME)) {
                    name = "StartTime";
                } else if (property.equals(STEP_FIELD_NAME)) {
                    name = "StepName";
                } else if (property.equals(DESCRIPTION_FIELD_NAME)) {
                    name = "Description";
                } else if (property.equals(SERVICE_ID_FIELD_NAME)) {
                    name = "ServiceId";
                } else if (property.equals(WORKFLOW_ORDER_ID_FIELD_NAME)) {
                    name = "OrderId";
                } else if (property.equals(WORKFLOW_TYPE_FIELD_NAME)) {
                    name = "Type";
                } else if (property.equals(WORKFLOW_STATE_FIELD_NAME)) {
                    name = "State";
                } else if (property.startsWith(CASE_PACKET_FIELD_NAME_PREFIX)) {
                    name = "CPVar" + sortingColumns.get(sortingColumnIndex).getHeader();
                }
            }
        }
        return name;
    }

    /**
     * A failed count reads as 0, which makes resetTabs skip that queue.
     */
    private int getActiveJobsCount(String queueName) {

        int jobCount;

        try {
            jobCount = service.countQueuedJobs(queueName);
        } catch (RemoteException | WFNoSuchQueueException e) {
            e.printStackTrace();
            jobCount = 0;
        }

        return jobCount;
    }

    /**
     * In the filtered mode the query fields also filter the queue list. Any failure returns null,
     * which yields no tabs.
     */
    private String[] getQueueNames() {

        if (debug) {
            System.out.println("Queues: ");
        }

        String[] names = null;
        try {
            names = isSovUI() ? service.getSovQueueNames(getQueryFieldsMap(sovQueryFields)) : service.getQueueNames();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (debug && names != null) {
            for (String name : names) {
                System.out.println("  " + name);
            }
        }

        return names;
    }

    /**
     * Position i of the result holds the value for the service's name i, and a name with no value
     * adds null. toColumnData uses the same position in the label list as the column property.
     * Returns null when either the names or the values are null.
     */
    private List<Object> getCasePacketVariableValues(Map<String, Object> caseValues) {

        List<Object> values = null;

        List<String> names = service.getCasePacketVariableNames();

        if (names != null && caseValues != null) {

            values = new ArrayList<Object>(names.size());

            for (String name : names) {
                values.add(caseValues.get(name));
            }
        }
        return values;
    }

    /**
     * Converts descriptors in the service's order and stops after getMaximumJobsNumber rows.
     * Example: 80 descriptors in the Limited mode with limit 50 keep the first 50. A null array
     * gives a null list, which getActiveJobs treats as no rows.
     */
    private List<JobData> toJobDataList(JobRequestDescriptor[] jobdescs) {

        List<JobData> jobs = null;

        if (jobdescs != null) {

            // Taking the minimum with the array length keeps the initial capacity small when the
            // cap is Integer.MAX_VALUE.
            int max = Math.min(jobdescs.length, getMaximumJobsNumber());

            jobs = new ArrayList<JobData>(max);

            for (JobRequestDescriptor jobdesc : jobdescs) {
                if (jobs.size() >= max) {
                    break;
                }
                // Status is always WAITING here, and the repeating, group and missed-jobs fields
                // are left at their empty defaults by the JobData constructor.
                JobData jobData
                        = new JobData(
                                jobdesc.jobId,
                                jobdesc.serviceId,
                                jobdesc.hostName,
                                jobdesc.name,
                                WAITING,
                                jobdesc.startTime,
                                jobdesc.stepName,
                                jobdesc.description,
                                jobdesc.workflowOrderId,
                                jobdesc.workflowState,
                                jobdesc.workflowType,
                                jobdesc.postDate,
                                jobdesc.getInteractionType(),
                                jobdesc.manualUserInteraction,
                                getCasePacketVariableValues(jobdesc.getSelectedCasePacketVars())
                        );
                jobs.add(jobData);
            }
        }
        return jobs;
    }

    public List<TabData> getTabs() {
        return tabs;
    }

    public int getActiveTabIndex() {
        return activeTabIndex;
    }

    public void setActiveTabIndex(int activeTabIndex) {
        this.activeTabIndex = activeTabIndex;
    }

    /**
     * Switches to the tab object carried by the event and loads only its rows. activeTabIndex is
     * not updated here.
     */
    public void onTabChange(TabChangeEvent event) {

        if (debug) {
            System.out.println("Tab change from " + (selectedTab == null ? "null" : selectedTab.getTitle()) + " to " + (event.getData() == null ? "null" : (((TabData) event.getData()).getTitle())));
        }

        clearActiveJobs();

        selectedTab = (TabData) event.getData();

        getActiveJobs();
    }

    /**
     * Full reset, so every poll asks the service again for all queue names and counts.
     */
    public void onPoll() {
        if (debug) {
            System.out.println("polling... ");
        }
        reset(true);
    }

    public JobData getSelectedJob() {
        return selectedJob;
    }

    /**
     * A null job is ignored, so clearing the selection keeps the previous job as the action
     * target.
     */
    public void setSelectedJob(JobData job) {
        if (job != null) {
            selectedJob = job;
        }
    }

    /**
     * Does nothing unless debug is on; selection itself arrives through setSelectedJob.
     */
    public void onRowSelect(SelectEvent event) {
        if (debug) {
            FacesMessage msg = new FacesMessage("Job Selected", event.getObject() == null ? "cacot" : ((JobData) event.getObject()).toString());
            FacesContext.getCurrentInstance().addMessage(null, msg);
        }
    }

    /**
     * Reads the number after the last colon of the column key as the column index. Example: a key
     * ending in :3 stores 3. A key with no colon, or with a non-numeric or empty tail, leaves the
     * stored index unchanged. Sort direction is not recorded.
     */
    public void onSortJobs(SortEvent event) {

        String columnKey = event.getSortColumn().getColumnKey();

        int index = NO_SORTING;

        if (columnKey != null) {

            int semicolonIndex = columnKey.lastIndexOf(":");

            if (semicolonIndex >= 0 && semicolonIndex + 1 <= columnKey.length()) {

                String indexAsString = columnKey.substring(semicolonIndex + 1);

                try {
                    index = Integer.parseInt(indexAsString);
                } catch (NumberFormatException e) {
                    index = NO_SORTING;
                }
            }
        }

        if (index >= 0) {
            sortingColumnIndex = index;
        }
    }

    /**
     * Builds the interaction page address from the queue name, job id and interaction type.
     * Interaction type 0 gets a 750 by 300 window, and any other type gets 850 by 600. Needs a
     * selected tab whenever a job is selected.
     */
    public void interactWithJob() {

        url = null;
        urlwn = null;
        urlatts = null;

        if (selectedJob != null) {
            url = FacesContext.getCurrentInstance().getExternalContext().getRequestContextPath() + "/jsp/saInteractWithJob.jsp?" + "queueName=" + selectedTab.getName() + "&jobId=" + selectedJob.getJobId() + "&interactionType=" + selectedJob.getInteractionType();
            urlwn = "interact";
            urlatts = selectedJob.getInteractionType() == 0 ? "resizable=yes,status=yes,width=750,height=300,scrollbars=yes" : "resizable=yes,status=yes,width=850,height=600,scrollbars=yes";
        }

        if (debug) {
            System.out.println("Job " + selectedJob.getJobId() + " interaction requested: " + url + "; " + urlwn + "; " + urlatts);
        }
    }

    private List<String> getExistingNotInteratingQueueNames() {
        return service.getNotInteratingQueueNames();
    }

    /**
     * A null list makes every queue interactable.
     */
    private boolean isInteractableQueue(String queueName) {
        return notInteractQueues == null ? true : !notInteractQueues.contains(queueName);
    }

    /**
     * Stops the selected job.
     */
    public void stopJob(ActionEvent actionEvent) {

        if (debug) {
            System.out.println("Stopping job " + (selectedJob == null ? null : (selectedJob.getJobId() + "")));
        }

        // Service errors become an error message. The reset runs either way so the tab reflects
        // the job's new state.
        if (selectedJob != null) {
            try {
                service.stopJob(selectedJob.getJobId());
            } catch (Exception e) {
                FacesMessage facesMessage = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());

                FacesContext.getCurrentInstance().addMessage(null, facesMessage);
            }
            reset(true);
        }

        if (debug) {
            System.out.println("Stopped job " + (selectedJob == null ? null : (selectedJob.getJobId() + "")));
        }
    }

    /**
     * Forcefully stops the selected job.
     */
    public void forceStopJob(ActionEvent actionEvent) {

        if (debug) {
            System.out.println("Forcefully stopping job " + (selectedJob == null ? null : (selectedJob.getJobId() + "")));
        }

        // Same flow as stopJob, but with the service's forced stop.
        if (selectedJob != null) {
            try {
                service.forceStopJob(selectedJob.getJobId());
            } catch (Exception e) {
                FacesMessage facesMessage = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());

                FacesContext.getCurrentInstance().addMessage(null, facesMessage);
            }
            reset(true);
        }

        if (debug) {
            System.out.println("Forcefully stopped job " + (selectedJob == null ? null : (selectedJob.getJobId() + "")));
        }
    }

    /**
     * Points at the /track address for the selected job; only the job id is passed.
     */
    public void viewActivations() {

        url = null;
        urlwn = null;
        urlatts = null;

        if (selectedJob != null) {
            url = FacesContext.getCurrentInstance().getExternalContext().getRequestContextPath() + "/track?jobId=" + selectedJob.getJobId();
            urlwn = "viewacts";
            urlatts = "resizable=yes,status=yes,width=750,height=300,scrollbars=yes";
        }

        if (debug) {
            System.out.println("View job activations requested: " + url + "; " + urlwn + "; " + urlatts);
        }
    }

    /**
     * Prepares the URL of the debug view for the selected job.
     */
    public void debug() {
        url = null;
        urlwn = null;
        urlatts = null;
        // Both a job and a tab are required, because the address carries the queue name.
        if (selectedJob != null && selectedTab != null) {
            url = FacesContext.getCurrentInstance().getExternalContext().getRequestContextPath() + "/jsf/debugGUI/saDebugUI.jsf?jobId=" + selectedJob.getJobId() + "&queueName=" + selectedTab.getName();
            urlwn = "debugview";
            urlatts = "resizable=yes,status=yes,width=1130,height=870,scrollbars=yes";
        }

        if (debug) {
            System.out.println("Debug job requested: " + url + "; " + urlwn + "; " + urlatts);
        }
    }

    /**
     * Prepares the roles dialog. It loads the valid roles, the job's default role and the request
     * role for the current queue, and drops any role not in the valid list. isDefaultRole becomes
     * true when the request role equals the default role. Example: valid a and b, default c,
     * request b give default null, request b and isDefaultRole false. selectedTab is read before
     * any null check, so a tab must be selected.
     */
    public void onChangeRoles() {

        String queueName = selectedTab.getName();
        String defaultRole;

        validRoles = new ArrayList<String>(0);
        defaultRole = null;
        requestRole = null;
        isDefaultRole = false;

        if (selectedJob != null) {
            // getExistingValidRoles returns an empty list on failure, so a failed lookup discards
            // both roles below.
            validRoles = getExistingValidRoles();
            defaultRole = getExistingDefaultRole(selectedJob.getJobId());
            if (defaultRole != null && validRoles != null && !validRoles.contains(defaultRole)) {
                defaultRole = null; // default role is not valid
            }

            requestRole = getExistingRequestRole(selectedJob.getJobId(), queueName);
            if (requestRole != null) {
                if (validRoles != null && !validRoles.contains(requestRole)) {
                    requestRole = null; // request role is not valid
                } else {
                    isDefaultRole = (requestRole.equals(defaultRole)); // request role is default role
                }
            }
        }
    }

    /**
     * Service errors become an error message and an empty list, never null.
     */
    private List<String> getExistingValidRoles() {
        String[] roles = null;

        try {
            roles = service.getValidRoles();
        } catch (Exception e) {
            FacesMessage msg
                    = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
            FacesContext.getCurrentInstance().addMessage(null, msg);
        }

        return roles == null ? new ArrayList<String>(0) : Arrays.asList(roles);
    }

    private String getExistingDefaultRole(long jobId) {
        String role = null;

        try {
            role = service.getDefaultRole(jobId);
        } catch (Exception e) {
            FacesMessage msg
                    = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
            FacesContext.getCurrentInstance().addMessage(null, msg);
        }

        return role;
    }

    private String getExistingRequestRole(long jobId, String queueName) {
        String role = null;

        try {
            role = service.getRequestRole(jobId, queueName);
        } catch (Exception e) {
            FacesMessage msg
                    = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
            FacesContext.getCurrentInstance().addMessage(null, msg);
        }

        return role;
    }

    public List<String> getValidRoles() {
        return validRoles;
    }

    public String getRequestRole() {
        return requestRole;
    }

    public void setRequestRole(String requestRole) {
        this.requestRole = requestRole;
    }

    public boolean getIsDefaultRole() {
        return isDefaultRole;
    }

    public void setIsDefaultRole(boolean isDefaultRole) {
        this.isDefaultRole = isDefaultRole;
    }

    /**
     * Sets the request role for the job in the current queue, and then the default role too when
     * isDefaultRole is set. If the first call throws, the second is skipped. A null or empty
     * request role makes no service call and shows no message. The reset at the end runs in all
     * cases and clears the role state.
     */
    public void changeRoles() {

        String queueName = selectedTab.getName();

        if (debug) {
            System.out.println("Changing roles for job " + (selectedJob == null ? null : (selectedJob.getJobId() + "")));
            System.out.println("  - Request role is " + requestRole);
            System.out.println("  - Is default role: " + isDefaultRole);
        }

        if (selectedJob != null) {
            try {
                if (requestRole != null && !requestRole.isEmpty()) {
                    service.setRequestRole(selectedJob.getJobId(), queueName, requestRole);
                    if (isDefaultRole) {
                        service.setDefaultRole(selectedJob.getJobId(), requestRole);
                    }
                    FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1657", "Success"), MessageFormat.format(MsgHandler.getString("1674", "Roles have been set for job {0}"), selectedJob.getJobId())));
                }
            } catch (Exception e) {
                FacesMessage msg
                        = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
                FacesContext.getCurrentInstance().addMessage(null, msg);
            }
        }
        reset(true);

        if (debug) {
            System.out.println("Changed roles for job " + (selectedJob == null ? null : selectedJob.getJobId()));
        }
    }

    /**
     * The list follows the key order of the service's map. The result is null when the service
     * returns null or fails; a failure also adds an error message.
     */
    private List<Priority> getExistingPriorities() {

        List<Priority> priorityList = null;

        try {
            Map<String, Long> priorityMap = service.getPriorities();
            if (priorityMap != null) {
                Iterator<String> nameIterator = priorityMap.keySet().iterator();
                if (nameIterator != null) {
                    priorityList = new ArrayList<Priority>(priorityMap.size());
                    while (nameIterator.hasNext()) {
                        String priorityName = nameIterator.next();
                        priorityList.add(new Priority(priorityName, priorityMap.get(priorityName)));
                    }
                }
            }
        } catch (Exception e) {
            FacesMessage msg
                    = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
            FacesContext.getCurrentInstance().addMessage(null, msg);
        }

        return priorityList;
    }

    /**
     * Seeds the priority dialog with the selected job's current priority. Without a selected job
     * it uses the first configured priority, or 0 when none is configured. A service failure also
     * gives 0 and adds an error message.
     */
    public void onChangePriority() {

        if (selectedJob != null) {
            try {
                priority = service.getPriority(selectedJob.getJobId());
            } catch (Exception e) {
                FacesMessage msg
                        = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
                FacesContext.getCurrentInstance().addMessage(null, msg);
                priority = 0;
            }
        } else if (getIsPriorityListConfigured()) {
            priority = priorities.get(0).getValue();
        } else {
            priority = 0;
        }
    }

    /**
     * No reset follows, so the tabs are not reloaded after the change.
     */
    public void changePriority() {

        if (debug) {
            System.out.println("Changing priority for job " + (selectedJob == null ? null : ((selectedJob.getJobId() + ""))) + " to " + priority);
        }

        if (selectedJob != null) {
            try {
                // The value is narrowed to int here, so only values within int range are sent
                // unchanged.
                service.changePriority(selectedJob.getJobId(), (int) priority);
                FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1657", "Success"), MessageFormat.format(MsgHandler.getString("1675", "Priority {0} has been set for job {1}"), priority, selectedJob.getJobId())));
            } catch (Exception e) {
                FacesMessage msg
                        = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
                FacesContext.getCurrentInstance().addMessage(null, msg);
            }
        }

        if (debug) {
            System.out.println("Changed priority for job " + (selectedJob == null ? null : ((selectedJob.getJobId() + ""))) + " to " + priority);
        }
    }

    public long getPriority() {
        return priority;
    }

    public void setPriority(long priority) {
        this.priority = priority;
    }

    public List<Priority> getPriorities() {
        return priorities;
    }

    public boolean getIsPriorityListConfigured() {
        return priorities != null && !priorities.isEmpty();
    }

    /**
     * Immutable pair of a priority's name and value. As an inner class, each instance keeps a
     * reference to the QueueManager that built it.
     */
    public class Priority implements java.io.Serializable {

        private static final long serialVersionUID = 4544630722574491810L;

        private final String name;

        private final long value;

        protected Priority(String name, long value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public long getValue() {
            return value;
        }
    }

    /**
     * Loads the selected job's current annotation into the dialog field; without a job, or on
     * failure, the field is null.
     */
    public void onChangeAnnotation() {
        if (selectedJob != null) {
            try {
                annotation = service.getJobAnnotation(selectedJob.getJobId());
            } catch (Exception e) {
                FacesMessage msg
                        = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
                FacesContext.getCurrentInstance().addMessage(null, msg);
                annotation = null;
            }
        } else {
            annotation = null;
        }
    }

    /**
     * Sends whatever text the dialog bound, null included. Like changePriority, it does not reload
     * the tabs.
     */
    public void changeAnnotation() {

        if (debug) {
            System.out.println("Changing annotation for job " + (selectedJob == null ? null : (selectedJob.getJobId() + "")) + " to " + annotation);
        }

        if (selectedJob != null) {
            try {
                service.setJobAnnotation(selectedJob.getJobId(), annotation);
                FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1657", "Success"), MessageFormat.format(MsgHandler.getString("1676", "Job {0} has been annotated successfully"), selectedJob.getJobId())));
            } catch (Exception e) {
                FacesMessage msg
                        = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
                FacesContext.getCurrentInstance().addMessage(null, msg);
            }
        }

        if (debug) {
            System.out.println("Changed annotation for job " + (selectedJob == null ? null : (selectedJob.getJobId() + "")) + " to " + annotation);
        }
    }

    public String getAnnotation() {
        return annotation;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlwn() {
        return urlwn;
    }

    public void setUrlwn(String urlwn) {
        this.urlwn = urlwn;
    }

    public String getUrlatts() {
        return urlatts;
    }

    public void setUrlatts(String urlatts) {
        this.urlatts = urlatts;
    }

    /**
     * One queue tab holding its column list, allowed operation keys, a job count for its title
     * and, once selected, a model of loaded rows. Permission flags are recomputed by updateFlags
     * each time rows are set. Before that they keep their constructor values, with all of them on
     * except debugging.
     */
    public class TabData implements Serializable {

        private static final long serialVersionUID = 1L;

        private String name;

        private JobDataModel jobs;

        private List<ColumnData> columns;

        private List<String> operations;

        /**
         * Either the service's count for the queue or, in the filtered mode, the count of loaded
         * rows.
         */
        private int jobCount;

        private boolean interact;

        private boolean debugging;

        private boolean changeRoles;

        private boolean changePriority;

        private boolean annotate;

        private boolean viewActivations;

        private TabData(String name, List<ColumnData> columns, List<String> operations) {
            this.name = name;
            this.jobs = null;
            this.columns = columns;
            this.operations = operations;
            this.jobCount = 0;
            this.interact = true;
            this.debugging = false;
            this.annotate = true;
            this.changePriority = true;
            this.changeRoles = true;
            this.viewActivations = true;
        }

        public String getName() {
            return name;
        }

        /**
         * The name is URL-encoded as UTF-8 and followed by the count. Example: My Queue with 3
         * jobs gives My+Queue (3). If encoding fails, the raw name is used.
         */
        public String getTitle() {
            String title;
            try {
                title = URLEncoder.encode(name, "UTF-8") + " (" + getNumberOfJobs() + ")";
            } catch (UnsupportedEncodingException e) {
                title = name + " (" + getNumberOfJobs() + ")";
            } catch (Exception e) {
                e.printStackTrace();
                title = name + " (" + getNumberOfJobs() + ")";
            }

            return title;
        }

        /**
         * Returns null until this tab has been loaded as the selected tab.
         */
        public JobDataModel getJobDataModel() {

            if (debug) {
                System.out.println(" ");
                System.out.println("Getting JDM of tab " + getTitle());
                System.out.println("  " + (jobs == null ? "null" : jobs.getRowCount()));
            }

            return jobs;
        }

        /**
         * setDebugAllowed runs first because the priority, roles, activations, interact and
         * annotate flags all read debugging.
         */
        private void updateFlags() {
            setDebugAllowed();
            setChangePriorityAllowed();
            setChangeRolesAllowed();
            setViewActivationsAllowed();
            setInteractAllowed();
            setAnnotateAllowed();
        }

        /**
         * A null list still yields a model, an empty one whose job map is null.
         */
        private void setJobs(List<JobData> jobs) {
            this.jobs = new JobDataModel(jobs);
            updateFlags();
        }

        public int getNumberOfJobs() {
            return jobCount;
        }

        public void setNumberOfJobs(int jobCount) {
            this.jobCount = jobCount;
        }

        /**
         * Counts distinct job ids, since getJobs reads the id map; it is called only after setJobs
         * has created the model.
         */
        private void calculateNumberOfJobs() {
            jobCount = jobs.getJobs() == null ? 0 : jobs.getJobs().length;
        }

        public List<ColumnData> getColumns() {
            return columns;
        }

        /**
         * Name compared without regard to case.
         */
        private boolean isActivationQueue() {
            return "ACTIVATION".equalsIgnoreCase(name);
        }

        /**
         * A null operation list allows nothing.
         */
        public boolean isOperationAllowed(String operation) {
            return operations == null ? false : operations.contains(operation);
        }

        /**
         * Needs no debug candidate, the operation key, and an admin user.
         */
        private void setChangePriorityAllowed() {
            changePriority = !debugging
                    && isOperationAllowed(CHANGE_PRIORITY_OP)
                    && service.isUserAdmin();
        }

        public boolean getIsChangePriorityOperationAllowed() {
            return changePriority;
        }

        /**
         * Also needs an authentication module configured in the service.
         */
        private void setChangeRolesAllowed() {
            changeRoles = !debugging
                    && isOperationAllowed(CHANGE_ROLES_OP)
                    && service.isUserAdmin()
                    && service.isAuthenticationModuleConfigured();
        }

        public boolean getIsChangeRolesOperationAllowed() {
            return changeRoles;
        }

        /**
         * Computed on each call and not affected by the debugging flag.
         */
        public boolean getIsForceStopJobOperationAllowed() {
            return isOperationAllowed(FORCE_STOP_JOB_OP) && service.isUserAdmin();
        }

        private void setViewActivationsAllowed() {
            viewActivations = !debugging && isOperationAllowed(VIEW_ACTIVATIONS_OP);
        }

        public boolean getIsViewActivationsOperationAllowed() {
            return viewActivations;
        }

        /**
         * Disabled for every queue except ACTIVATION.
         */
        public boolean getIsViewActivationsOperationDisabled() {
            return !isActivationQueue();
        }

        /**
         * Depends only on the operation key, not on the debugging flag or the user.
         */
        public boolean getIsStopJobOperationAllowed() {
            return isOperationAllowed(STOP_JOB_OP);
        }

        private void setInteractAllowed() {
            interact = !debugging && isOperationAllowed(INTERACT_OP) && isInteractableQueue(name);
        }

        public boolean getIsInteractOperationAllowed() {
            return interact;
        }

        /**
         * Requires a loaded model, at least one online cluster node, and at least one row with
         * interaction type 2. Example: rows with types 0, 2 and 1 set it true and stop at the
         * second row. When it is true, interact, roles, priority, view activations and annotate
         * all turn off.
         */
        private void setDebugAllowed() {

            debugging = false;

            if (jobs != null) {
                List<?> onlineNodeIds = service.getOnlineClusterNodes();
                if (onlineNodeIds != null && !onlineNodeIds.isEmpty()) {
                    JobData[] jds = jobs.getJobs();
                    if (jds != null) {
                        // debugging is allowed once any job waits with interaction type 2
                        for (JobData jd : jds) {
                            debugging = jd.getInteractionType() == 2;
                            if (debugging) {
                                break;
                            }
                        }
                    }
                }
            }
        }

        public boolean getIsDebugOperationAllowed() {
            return debugging;
        }

        private void setAnnotateAllowed() {
            annotate = !debugging;
        }

        public boolean getIsAnnotateOperationAllowed() {
            return annotate;
        }
    }

    /**
     * Row model keyed by job id for PrimeFaces selection: getRowKey returns the id, and getRowData
     * turns that key back into the row through the id map.
     */
    public class JobDataModel extends ListDataModel<JobData> implements Serializable, SelectableDataModel<JobData> {

        private static final long serialVersionUID = -4847763717778089739L;

        /**
         * If two rows share an id, the later one replaces the earlier in this map, though both
         * stay in the list.
         */
        private Map<Long, JobData> jds; // jobs by job id

        public JobDataModel(List<JobData> jobs) {
            super(jobs == null ? Arrays.asList(new JobData[0]) : jobs);
            if (jobs != null) {
                this.jds = new HashMap<Long, JobData>(jobs.size());
                for (JobData j : jobs) {
                    jds.put(new Long(j.jobId), j);
                }
            } else {
                this.jds = null;
            }
        }

        /**
         * Values come in HashMap order, not list order; this is used for counting and the debug
         * scan.
         */
        private JobData[] getJobs() {
            return jds == null ? null : (JobData[]) jds.values().toArray(new JobData[0]);
        }

        /**
         * A key that is not a number gives null instead of an exception.
         */
        @Override
        public JobData getRowData(String rowKey) {

            JobData job;

            try {
                job = jds == null ? null : jds.get(new Long(rowKey));
            } catch (NumberFormatException e) {
                job = null;
            }

            return job;
        }

        @Override
        public Object getRowKey(JobData job) {
            return job.getJobId();
        }
    }

    /**
     * One table row. Only the constructor fills it, and it always sets the repeating, group and
     * missed-jobs fields to zero or null, so their getters return null for rows built here.
     */
    public class JobData implements Serializable {

        private static final long serialVersionUID = 1L;

        private final long jobId;

        private String serviceId;

        private String hostname;

        private String workflowName;

        private String status;

        private Date startTime;

        private String step;

        private String description;

        private long repeatingPeriod;

        private long endRepeating;

        private int repeatingType;

        /**
         * Unit code read by the private getRepeatingPeriod, see the unit list there.
         */
        private long repeatingUnit;

        private String groupId;

        private String startMissedjobs;

        private Date postTime;

        private String workflowOrderId;

        private String workflowState;

        private String workflowType;

        private int interactiontype;

        private boolean manualUserInteraction;

        private List<Object> casePacket;

        public JobData(
                long jobId,
                String serviceId,
                String hostname,
                String workflowName,
                String status,
                Date startTime,
                String step,
                String description,
                String workflowOrderId,
                String workflowState,
                String workflowType,
                Date postTime,
                int interactiontype,
                boolean manualUserInteraction,
                List<Object> casePacket
        ) {
            this.jobId = jobId;
            this.serviceId = serviceId;
            this.hostname = hostname;
            this.workflowName = workflowName;
            this.status = status;
            this.startTime = startTime;
            this.postTime = postTime;
            this.step = step;
            this.description = description;
            this.workflowOrderId = workflowOrderId;
            this.workflowState = workflowState;
            this.workflowType = workflowType;
            this.interactiontype = interactiontype;
            this.casePacket = casePacket;
            this.repeatingPeriod = 0;
            this.repeatingType = 0;
            this.repeatingUnit = 0;
            this.endRepeating = 0;
            this.groupId = null;
            this.startMissedjobs = null;
            this.manualUserInteraction = manualUserInteraction;
        }

        public long getJobId() {
            return jobId;
        }

        public String getServiceId() {
            return serviceId;
        }

        public String getHostname() {
            return hostname;
        }

        public String getWorkflowName() {
            return workflowName;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Formatted with the default locale's date-time style; null when no start time is set.
         */
        public String getStartTime() {
            String time = null;
            if (startTime != null) {
                try {
                    time = SimpleDateFormat.getDateTimeInstance().format(startTime);
                } catch (Exception e) {
                    time = startTime.toString();
                }
            }
            return time;
        }

        public String getStep() {
            return step;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Zero means no repetition and gives null. A formatting failure falls back to the bare
         * number.
         */
        public String getRepeatingPeriod() {
            String period = null;
            if (repeatingPeriod != 0) {
                try {
                    period = getRepeatingPeriod(repeatingPeriod, repeatingUnit);
                } catch (Exception e) {
                    period = repeatingPeriod + "";
                }
            }
            return period;
        }

        // units: 1 = seconds, 2 = minutes, 3 = hours, 4 = days, 5 = weeks, 6 = months
        private String getRepeatingPeriod(long period, long unit) {
            // Splits a period into larger units by recursion, appending the remainder after each
            // step. Example: 90 with unit 2 becomes 1 hour, then a remainder of 30 minutes, each
            // number followed by the matching Constants period text. 3725 with unit 1 gives 1
            // hour, 2 minutes and 5 seconds. Days stop at weeks, and an unknown unit gives an
            // empty string.
            String result = "";
            if (unit == 6) {
                result = period + " " + Constants.PERIOD_MONTH;
            } else if (unit == 5) {
                result = period + " " + Constants.PERIOD_WEEK;
            } else if (unit == 4) {
                long days = period / 7;
                if (days > 0) {
                    result = getRepeatingPeriod(days, 5);
                    long daysLeft = period % 7;
                    if (daysLeft != 0) {
                        result += " " + daysLeft + " " + Constants.PERIOD_DAY;
                    }
                } else {
                    result = period + " " + Constants.PERIOD_DAY;
                }
            } else if (unit == 3) {
                long hours = period / 24;
                if (hours > 0) {
                    result = getRepeatingPeriod(hours, 4);
                    long hoursLeft = period % 24;
                    if (hoursLeft != 0) {
                        result += " " + hoursLeft + " " + Constants.PERIOD_HOUR;
                    }
                } else {
                    result = period + " " + Constants.PERIOD_HOUR;
                }
            } else if (unit == 2) {
                long mins = period / 60;
                if (mins > 0) {
                    result = getRepeatingPeriod(mins, 3);
                    long minsLeft = period % 60;
                    if (minsLeft != 0) {
                        result += " " + minsLeft + " " + Constants.PERIOD_MIN;
                    }
                } else {
                    result = period + " " + Constants.PERIOD_MIN;
                }
            } else if (unit == 1) {
                long secs = period / 60;
                if (secs > 0) {
                    result = getRepeatingPeriod(secs, 2);
                    long secsLeft = period % 60;
                    if (secsLeft != 0) {
                        result += " " + secsLeft + " " + Constants.PERIOD_SEC;
                    }
                } else {
                    result = period + " " + Constants.PERIOD_SEC;
                }
            }
            return result;
        }

        /**
         * The long is formatted as milliseconds since the epoch; zero means no end and gives null.
         */
        public String getEndRepeating() {
            String period = null;
            if (endRepeating != 0) {
                try {
                    period = SimpleDateFormat.getDateTimeInstance().format(endRepeating);
                } catch (Exception e) {
                    period = endRepeating + "";
                }
            }
            return period;
        }

        /**
         * 1 maps to the relative text, 2 to the absolute text, and any other value gives null.
         */
        public String getRepeatingType() {
            String tp = null;
            if (repeatingType == 1) {
                tp = Constants.REPEATING_RELATIVE;
            } else if (repeatingType == 2) {
                tp = Constants.REPEATING_ABSOLUTE;
            }
            return tp;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getStartMissedjobs() {
            return startMissedjobs;
        }

        public String getPostTime() {
            String time = null;
            if (postTime != null) {
                try {
                    time = SimpleDateFormat.getDateTimeInstance().format(postTime);
                } catch (Exception e) {
                    time = postTime.toString();
                }
            }
            return time;
        }

        public String getWorkflowOrderId() {
            return workflowOrderId;
        }

        public String getWorkflowState() {
            return workflowState;
        }

        public String getWorkflowType() {
            return workflowType;
        }

        public int getInteractionType() {
            return interactiontype;
        }

        public boolean isManualUserInteraction() {
            return manualUserInteraction;
        }

        /**
         * Ten fixed getters exist so column properties casePacketVariable0 to casePacketVariable9
         * can resolve by name.
         */
        public String getCasePacketVariable0() {
            return getCasePacketVariable(0);
        }

        public String getCasePacketVariable1() {
            return getCasePacketVariable(1);
        }

        public String getCasePacketVariable2() {
            return getCasePacketVariable(2);
        }

        public String getCasePacketVariable3() {
            return getCasePacketVariable(3);
        }

        public String getCasePacketVariable4() {
            return getCasePacketVariable(4);
        }

        public String getCasePacketVariable5() {
            return getCasePacketVariable(5);
        }

        public String getCasePacketVariable6() {
            return getCasePacketVariable(6);
        }

        public String getCasePacketVariable7() {
            return getCasePacketVariable(7);
        }

        public String getCasePacketVariable8() {
            return getCasePacketVariable(8);
        }

        public String getCasePacketVariable9() {
            return getCasePacketVariable(9);
        }

        /**
         * An index past the list end, or a null value, gives null; any other value gives its
         * toString.
         */
        private String getCasePacketVariable(int index) {
            String value = null;
            if (casePacket != null && index < casePacket.size()) {
                value = casePacket.get(index) == null ? null : casePacket.get(index).toString();
            }
            return value;
        }

        /**
         * Only the job id, as used in the debug selection message.
         */
        @Override
        public String toString() {
            return jobId + "";
        }
    }

    /**
     * Pairs a header text with a JobData property name. For case packet columns the header is the
     * raw variable label, which getSortingFieldName also reuses as the sort key suffix.
     */
    public class ColumnData implements java.io.Serializable {

        private static final long serialVersionUID = 1002456351035095578L;

        private final String header;

        private final String property;

        public ColumnData(String header, String property) {
            this.header = header;
            this.property = property;
        }

        public String getHeader() {
            return header;
        }

        public String getProperty() {
            return property;
        }
    }
}
