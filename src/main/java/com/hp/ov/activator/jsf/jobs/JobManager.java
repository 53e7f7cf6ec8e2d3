/*
 * Backs a two-tab JSF page that lists running and scheduled workflow jobs and runs operations on
 * the row the user selects. The constructor builds each tab's column list from session settings
 * and case packet labels, loads the priority list and calls reset, which fetches through
 * JobService each list that is still null or belongs to the active tab; search, tab changes and
 * polls call reset again. A sort click only records a column index, and the next fetch turns it
 * into a server sort key. Stop, role, priority, annotation, start and delete actions use
 * selectedRunningJob or selectedScheduledJob, report failures as FacesMessages, and most of them
 * refetch afterwards. JobDataModel, JobData and ColumnData wrap the rows and columns for the
 * tables. A non-null SovManager.QueryFields switches the bean to SOV mode, where columns and
 * queries come from the SOV search fields.
 */
package com.hp.ov.activator.jsf.jobs;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.jsf.sov.SovManager;
import com.hp.ov.activator.mwfm.RunningJobDescriptor;
import com.hp.ov.activator.mwfm.ScheduleInfo;
import com.hp.ov.activator.mwfm.ScheduledJobDescriptor;
import com.hp.ov.activator.mwfm.servlet.Constants;

import java.io.Serializable;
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
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.ListDataModel;
import javax.servlet.http.HttpSession;

import org.primefaces.event.SelectEvent;
import org.primefaces.event.TabChangeEvent;
import org.primefaces.event.data.SortEvent;
import org.primefaces.model.SelectableDataModel;

/**
 * ViewScoped keeps this instance, with its fetched lists, selections and sort indexes, for as long
 * as the user stays on the same view; the bean and its inner row, column and priority classes are
 * Serializable so the view state holding them can be serialized.
 */
@ManagedBean
@ViewScoped
public class JobManager
    implements Serializable
{
    private static final long serialVersionUID = 3980119172550149935L;

    /**
     * The modes are stored as the texts MsgHandler returns, with the English word as fallback, and
     * getMaximumJobsNumber compares retrievalMode against these same strings, so the value posted
     * back must equal one of them for Limited or Specified to take effect; any other text is
     * treated like All.
     */
    private static final String RETRIEVE_ALL_JOBS_MODE = MsgHandler.getString("1210", "All");
    private static final String RETRIEVE_LIMITED_JOBS_MODE = MsgHandler.getString("1672", "Limited");
    private static final String RETRIEVE_SPECIFIED_JOBS_MODE = MsgHandler.getString("1673", "Specified");

    // max number of case packet variables as columns on tables
    private static final int MAX_CASE_PACKET_VARIABLES_AS_COLUMNS = 10;

    // job table column OBJECT headers (as opposed to labels)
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
    
    // job table labels
    private static final String JOB_ID = MsgHandler.getString("146", JOB_ID_COL_NAME);
    /**
     * Localized headers with the untranslated names as fallback; toColumnData puts them into
     * ColumnData headers, while its matching is done only on the untranslated names, so changing
     * the language never changes which columns get built.
     */
    private static final String HOSTNAME = MsgHandler.getString("656", HOSTNAME_COL_NAME);
    private static final String WORKFLOW = MsgHandler.getString("6", WORKFLOW_COL_NAME);
    private static final String STATUS = MsgHandler.getString("10", STATUS_COL_NAME);
    private static final String START_TIME = MsgHandler.getString("164", START_TIME_COL_NAME);
    private static final String POST_TIME = MsgHandler.getString("148", POST_TIME_COL_NAME);    
    private static final String STEP_NAME = MsgHandler.getString("149", STEP_NAME_COL_NAME);
    private static final String DESCRIPTION = MsgHandler.getString("9", DESCRIPTION_COL_NAME);
    private static final String SERVICE_ID = MsgHandler.getString("415", SERVICE_ID_COL_NAME);
    private static final String GROUP_ID = MsgHandler.getString("767", GROUP_ID_COL_NAME);
    private static final String REPEATING_PERIOD = MsgHandler.getString("768", REPEATING_PERIOD_COL_NAME);
    private static final String END_REPEATING = MsgHandler.getString("769", END_REPEATING_COL_NAME);
    private static final String WORKFLOW_ORDER_ID = MsgHandler.getString("919", WORKFLOW_ORDER_ID_COL_NAME);
    private static final String WORKFLOW_TYPE = MsgHandler.getString("920", WORKFLOW_TYPE_COL_NAME);
    private static final String WORKFLOW_STATE = MsgHandler.getString("921", WORKFLOW_STATE_COL_NAME);
    private static final String REPEATING_TYPE = MsgHandler.getString("1310", REPEATING_TYPE_COL_NAME);
    private static final String START_MISSED_JOBS = MsgHandler.getString("1311", START_MISSED_JOBS_COL_NAME);

    // fields in job data objects
    private static final String JOB_ID_FIELD_NAME = "jobId";
    /**
     * Property names stored in ColumnData; each matches a JobData getter, for example jobId to
     * getJobId and startMissedjobs to getStartMissedjobs, and both sorting methods map them back
     * to server sort keys, so renaming one means changing the getter and the sort mapping with it.
     */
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
     * Appending a label index from 0 to 9 gives casePacketVariable0 to casePacketVariable9, the
     * names of the ten fixed JobData getters; toColumnData only accepts indexes below
     * MAX_CASE_PACKET_VARIABLES_AS_COLUMNS, so each such property has a getter.
     */
    private static final String CASE_PACKET_FIELD_NAME_PREFIX = "casePacketVariable";

    /**
     * Joined to the column header to form the sort key of a case packet column; that header is the
     * raw label, so a column labeled region sorts by CPVarregion on both tabs.
     */
    protected static final String CASE_PACKET_COMPARATOR_PREFIX = "CPVar";

    // index identifying the active tab
    private static final int RUNNING_JOBS_TAB_ID = 0;
    private static final int SCHEDULED_JOBS_TAB_ID = 1;

    // constant representing the case of no sorting in place
    private static final int NO_SORTING = -1;

    /**
     * While false, none of the console output and none of the extra row-select and
     * priority-failure messages guarded by it are produced.
     */
    private boolean debug = false;

    // UI service/model
    private JobService service;

    // Active tab index
    private int activeTabIndex;

    // retrieval mode section
    private String retrievalMode;
    /**
     * Read only in Specified mode, where getMaximumJobsNumber caps it at the server maximum and
     * turns a negative value into no limit.
     */
    private int specifiedJobsNumber;

    //  running jobs section
    private List<ColumnData> runningJobFields;
    private List<JobData> runningJobs;               // null means uninitialized
    /**
     * Set through setSelectedRunningJob from the table selection and not touched by refetches, so
     * it can still refer to a JobData from an earlier list; every running-job action checks it for
     * null first.
     */
    private JobData selectedRunningJob;

    /**
     * Filled by onChangeRoles for the selected job and cleared by every resetRunningJobs, so these
     * fields only hold loaded values between opening the roles dialog and the next refetch.
     */
    private List<String> validRoles;
    private String traceRole;
    private String killRole;
    private String defaultRole;

    /**
     * Static, so one list is shared by all instances and each new JobManager replaces it with a
     * fresh read from the service; it is null when the service gave no map or threw.
     */
    private static List<Priority> priorities;
    /**
     * Value being edited in the priority dialog; changePriority sends it cast to int.
     */
    private long priority;

    /**
     * Text loaded by onChangeAnnotation and sent unchanged by changeAnnotation.
     */
    private String annotation;

    // SOV search boxes section, or null if non-SOV mode
    private SovManager.QueryFields sovQueryFields;

    // scheduled fields section
    private List<ColumnData> scheduledJobFields;
    private List<JobData> scheduledJobs;             // null means uninitialized
    private JobData selectedScheduledJob;            // null means none

    // column index used in sorting running jobs, or NO_SORTING for no sorting
    private int sortingRunningJobsColumnIndex;

    // column index used in sorting scheduled jobs, or NO_SORTING for no sorting
    private int sortingScheduledJobsColumnIndex;

    /**
     * No-argument constructor, as a managed bean needs one; passing null selects the Jobs UI mode,
     * with no SOV query fields.
     */
    public JobManager()
    {
        this(null);
    }

    /**
     * Order matters here: service must exist and sovQueryFields must be set before the column
     * lists are built, since both column builders call the service and the running one branches on
     * isSovUI, and the sort indexes must be set before reset because reset fetches and the sort
     * key methods read them. An active FacesContext with an existing HTTP session is required, as
     * the column builders read session attributes.
     */
    public JobManager(SovManager.QueryFields sovQueryFields)
    {

        // build UI service
        service = new JobService();

        this.sovQueryFields = sovQueryFields;

        this.runningJobFields = getExistingRunningJobFields();
        this.scheduledJobFields = getExistingScheduledJobFields();

        // Priorities are read only here, not on reset, so later changes on the server appear only
        // when another JobManager is created.
        priorities = getExistingPriorities();

        // by default, reset to default option for search
        this.retrievalMode = RETRIEVE_LIMITED_JOBS_MODE;

        // Both lists start null so that the first reset fetches both tables: the running one
        // because its tab is active and the scheduled one because it has never been fetched.
        this.activeTabIndex = RUNNING_JOBS_TAB_ID;
        this.runningJobs = null;
        this.scheduledJobs = null;

        this.sortingRunningJobsColumnIndex = NO_SORTING;
        this.sortingScheduledJobsColumnIndex = NO_SORTING;

        reset();
    }

    // Whether we are running on the SOV UI or the Jobs UI
    private boolean isSovUI()
    {
        // SOV mode changes three things: running-job columns come from the jobs_columns session
        // attribute, no case packet labels are loaded for them, and both fetches validate and send
        // the SOV query fields.
        return this.sovQueryFields != null;
    }

    /**
     * Each half refetches its list only when that list is null or its tab is active, so a reset
     * while on the running tab refreshes running jobs and leaves an already fetched scheduled list
     * as it was.
     */
    private void reset()
    {
        if (debug)
        {
            System.out.println("resetting... " + this.retrievalMode + "; " + this.specifiedJobsNumber);
        }

        resetRunningJobs();
        resetScheduledJobs();
    }

    /**
     * A new fixed-size list on each call, in the order All, Limited, Specified.
     */
    public List<String> getRetrievalModes()
    {
        return Arrays.asList(
            new String[] {RETRIEVE_ALL_JOBS_MODE, RETRIEVE_LIMITED_JOBS_MODE, RETRIEVE_SPECIFIED_JOBS_MODE});
    }

    public String getRetrievalMode()
    {
        return this.retrievalMode;
    }

    public void setRetrievalMode(String mode)
    {
        this.retrievalMode = mode;
    }

    public int getSpecifiedJobsNumber()
    {
        return this.specifiedJobsNumber;
    }

    public void setSpecifiedJobsNumber(int specifiedJobsNumber)
    {
        this.specifiedJobsNumber = specifiedJobsNumber;
    }

    /**
     * The job count input matters only in Specified mode; in the other modes specifiedJobsNumber
     * is ignored by getMaximumJobsNumber.
     */
    public boolean getIsMaxJobsEnabled()
    {
        return (RETRIEVE_SPECIFIED_JOBS_MODE.equals(retrievalMode));
    }

    /**
     * Picks the row cap for the next fetch from the mode: All uses the server maximum, Limited
     * uses the service limit with the maximum as fallback, and Specified takes the smaller of the
     * user's number and the maximum. Example: Specified with 50 and a maximum of 200 gives 50;
     * Specified with -1 gives -1, which becomes Integer.MAX_VALUE; Specified with 0 stays 0. Any
     * other mode text keeps the maximum.
     */
    private int getMaximumJobsNumber()
    {
        int maxJobsNbr = getJobsMaximumAllowed();

        if (RETRIEVE_LIMITED_JOBS_MODE.equals(retrievalMode))
        {
            maxJobsNbr = getLimitedJobsNumber();
        }
        else if (RETRIEVE_SPECIFIED_JOBS_MODE.equals(retrievalMode))
        {
            maxJobsNbr = Math.min(this.specifiedJobsNumber, maxJobsNbr);
        }

        // a negative number means no limit
        if (maxJobsNbr < 0)
        {
            maxJobsNbr = Integer.MAX_VALUE;
        }

        return maxJobsNbr;
    }

    /**
     * Row cap for Limited mode. A service exception is swallowed and leaves Integer.MAX_VALUE,
     * which passes the check below, so a failing service means no cap; a zero or negative limit
     * from the service instead falls back to the server maximum.
     */
    private int getLimitedJobsNumber()
    {
        int limitedJobsNbr = Integer.MAX_VALUE;

        try
        {
            limitedJobsNbr = this.service.getJobsLimitNumber();
        }
        catch (Exception e)
        {
        }

        // a non-positive limit falls back to the maximum allowed
        if (limitedJobsNbr <= 0)
        {
            limitedJobsNbr = getJobsMaximumAllowed();
        }

        return limitedJobsNbr;
    }

    /**
     * Server-wide cap. Exceptions and zero or negative values both give Integer.MAX_VALUE, so the
     * result is always positive and callers never see a non-positive maximum from here.
     */
    private int getJobsMaximumAllowed()
    {
        int maxJobsNbr = Integer.MAX_VALUE;

        try
        {
            maxJobsNbr = this.service.getJobsMaximumAllowed();
        }
        catch (Exception e)
        {
        }

        // a non-positive maximum means no maximum
        if (maxJobsNbr <= 0)
        {
            maxJobsNbr = Integer.MAX_VALUE;
        }

        return maxJobsNbr;
    }

    /**
     * When the mode and count are submitted with this action, JSF has already stored them through
     * their setters, so reset refetches the active tab's list with the new cap.
     */
    public void search()
    {
        if (debug)
        {
            System.out.println("searching... " + this.retrievalMode + "; " + this.specifiedJobsNumber);
        }

        reset();
    }

    public boolean getIsRefreshAllowed()
    {
        return this.service.isRefreshAllowed();
    }

    public int getRefreshRate()
    {
        return this.service.getRefreshRate();
    }

    /**
     * reset chooses which list to refetch from activeTabIndex, so the newly shown tab is refetched
     * here only if setActiveTabIndex was called before this listener; otherwise the list of the
     * previous tab is the one refreshed.
     */
    public void onTabChange(TabChangeEvent tabChangeEvent) {
        reset();
    }

    public int getActiveTabIndex()
    {
        return this.activeTabIndex;
    }

    public void setActiveTabIndex(int activeTabIndex)
    {
        this.activeTabIndex = activeTabIndex;
    }

    // called periodically for refresh
    public void onPoll()
    {
        if (debug)
        {
            System.out.println("polling... ");
        }

        // Like search, a poll refetches only the active tab's list or a list still null, so the
        // hidden tab keeps its last results until it becomes active.
        reset();
    }

    /**
     * Column order for the running-jobs table. SOV mode reads a list from the jobs_columns session
     * attribute; otherwise the Running Jobs entry of the job_field_order map is used, together
     * with the case packet labels that let toColumnData build case packet columns. When neither
     * gives a list, eight default columns from Job Id to Description are used. getSession(false)
     * does not create a session, so one must already exist.
     */
    private List<ColumnData> getExistingRunningJobFields()
    {
        HttpSession session =
            (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        
        List<String> existingRunningJobCols = null;
        List<String> casePacketLabels = null;

        if (isSovUI())
        {
            // Unchecked cast: the attribute must hold column names as Strings, or the loop in
            // toColumnData fails with a ClassCastException.
            existingRunningJobCols = (List<String>) session.getAttribute("jobs_columns");
        }
        else
        {
            Map<String, List> fieldsMap = (Map<String, List>) session.getAttribute("job_field_order");
            // Labels are loaded only outside SOV mode; in SOV mode casePacketLabels stays null and
            // names that are not standard columns are dropped.
            casePacketLabels = this.service.getCasePacketVariableLabels();

            if (fieldsMap != null)
            {
                existingRunningJobCols = fieldsMap.get("Running Jobs");
            }
        }

        if (existingRunningJobCols == null)
        {
            existingRunningJobCols =
                Arrays.asList(new String[] {
                    JOB_ID_COL_NAME, SERVICE_ID_COL_NAME, HOSTNAME_COL_NAME, WORKFLOW_COL_NAME,
                    STATUS_COL_NAME, START_TIME_COL_NAME, STEP_NAME_COL_NAME, DESCRIPTION_COL_NAME});
        }

        return toColumnData(new ArrayList<String>(existingRunningJobCols), casePacketLabels);
    }

    public List<ColumnData> getRunningJobFields()
    {
        return this.runningJobFields;
    }
    
    /**
     * Fetches running jobs capped by getMaximumJobsNumber and ordered by the current sort key. The
     * Jobs UI path also sends the configured case packet variable names; the SOV path first
     * validates the query fields and sends only the filled ones. Returns null when validation
     * fails or the call throws, which leaves runningJobs null, so the next reset fetches again
     * even from the scheduled tab.
     */
    private List<JobData> getExistingRunningJobs() {
        RunningJobDescriptor[] rjDs = null;

        boolean validQuery = true;

        try
        {
            if (!isSovUI())
            {
                rjDs =
                    this.service.getRunningJobs(getMaximumJobsNumber(), this.service.getCasePacketVariableNames(),
                        getRunningJobsSortingFieldName());
            }
            else
            {
                try
                {
                    // A validation failure adds no message here; it only suppresses the query.
                    sovQueryFields.validate();
                }
                catch (Exception ex)
                {
                    validQuery = false;
                }

                if (validQuery)
                {
                    rjDs =
                        this.service.getRunningJobs(getQueryFieldsMap(), getMaximumJobsNumber(),
                            getRunningJobsSortingFieldName());
                }
            }
        }
        catch (Exception e)
        {
            // Any exception thrown inside the try, whether by the service or while building its
            // arguments, becomes one error message carrying the exception text.
            FacesMessage msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
            FacesContext.getCurrentInstance().addMessage(null, msg);
        }

        return toJobDataList(rjDs);
    }

    /**
     * Builds the SOV filter from the fields the user filled in, keyed by upper-case column names;
     * unfilled fields are left out, so with nothing filled the map is empty. Only called in SOV
     * mode, where sovQueryFields is non-null.
     */
    private HashMap<String, String> getQueryFieldsMap()
    {
        HashMap<String, String> result = new HashMap<String, String>();

        if (this.sovQueryFields.hasJobId())
        {
            result.put("JOB_ID", this.sovQueryFields.getJobId());
        }

        if (this.sovQueryFields.hasServiceId())
        {
            result.put("SERVICE_ID", this.sovQueryFields.getServiceId());
        }

        if (this.sovQueryFields.hasOrderId())
        {
            result.put("WORKFLOW_ORDER_ID", this.sovQueryFields.getOrderId());
        }

        if (this.sovQueryFields.hasType())
        {
            result.put("WORKFLOW_TYPE", this.sovQueryFields.getType());
        }

        if (this.sovQueryFields.hasState())
        {
            result.put("WORKFLOW_STATE", this.sovQueryFields.getState());
        }

        return result;
    }

    /**
     * Server sort key for the running-jobs fetch. The stored index selects a column of
     * runningJobFields and its property picks the key: a Status column gives Status, and a case
     * packet column headed region gives CPVarregion. With no sorting, or a property not listed
     * here such as postTime or a scheduled-only one, the key is JobId. The index is the column
     * position reported to onSortJobs, so it has to stay aligned with runningJobFields.
     */
    private String getRunningJobsSortingFieldName()
    {
        String result = "JobId";

        if (this.sortingRunningJobsColumnIndex >= 0)
        {
            String sortingProperty = this.runningJobFields.get(this.sortingRunningJobsColumnIndex).getProperty();

            if (sortingProperty != null)
            {
                if (sortingProperty.equals(JOB_ID_FIELD_NAME))
                {
                    result = "JobId";
                }
                else if (sortingProperty.equals(HOST_NAME_FIELD_NAME))
                {
                    result = "HostName";
                }
                else if (sortingProperty.equals(WORKFLOW_NAME_FIELD_NAME))
                {
                    result = "WorkflowName";
                }
                else if (sortingProperty.equals(STATUS_FIELD_NAME))
                {
                    result = "Status";
                }
                else if (sortingProperty.equals(START_TIME_FIELD_NAME))
                {
                    result = "StartTime";
                }
                else if (sortingProperty.equals(STEP_FIELD_NAME))
                {
                    result = "StepName";
                }
                else if (sortingProperty.equals(DESCRIPTION_FIELD_NAME))
                {
                    result = "Description";
                }
                else if (sortingProperty.equals(SERVICE_ID_FIELD_NAME))
                {
                    result = "ServiceId";
                }
                else if (sortingProperty.equals(WORKFLOW_ORDER_ID_FIELD_NAME))
                {
                    result = "OrderId";
                }
                else if (sortingProperty.equals(WORKFLOW_TYPE_FIELD_NAME))
                {
                    result = "Type";
                }
                else if (sortingProperty.equals(WORKFLOW_STATE_FIELD_NAME))
                {
                    result = "State";
                }
                else if (sortingProperty.startsWith(CASE_PACKET_FIELD_NAME_PREFIX))
                {
                    result =
                        CASE_PACKET_COMPARATOR_PREFIX
                            + this.runningJobFields.get(this.sortingRunningJobsColumnIndex).getHeader();
                }
            }
        }

        return result;
    }

    /**
     * Converts descriptors with the running-job JobData constructor, which leaves the scheduling
     * fields zero or null; a null array stays null. Each row gets its case packet values in
     * configured name order, so value i lines up with casePacketVariable i.
     */
    private List<JobData> toJobDataList(RunningJobDescriptor[] rjDs)
    {
        List<JobData> runningJobs = null;

        if (rjDs != null)
        {
            runningJobs = new ArrayList<JobData>(rjDs.length);

            for (RunningJobDescriptor rjd : rjDs)
            {
                runningJobs.add(new JobData(
                    rjd.jobId, rjd.serviceId, rjd.hostName, rjd.name, rjd.status, rjd.startTime, rjd.stepName,
                    rjd.description, rjd.workflowOrderId, rjd.workflowState, rjd.workflowType, getCasePacketVariableValues(rjd.getSelectedCasePacketVars())));
            }
        }

        return runningJobs;
    }

    /**
     * A new model with a fresh id map is built on each call, so row-key lookups use runningJobs as
     * it is at that call; a null list gives an empty model.
     */
    public JobDataModel getRunningJobs()
    {
        return new JobDataModel(this.runningJobs);
    }

    public int getRunningJobsNumber()
    {
        return this.runningJobs == null ? 0 : this.runningJobs.size();
    }

    public JobData getSelectedRunningJob()
    {
        return this.selectedRunningJob;
    }

    public void setSelectedRunningJob(JobData job)
    {
        this.selectedRunningJob = job;
    }

    /**
     * Besides the conditional refetch, the role fields are cleared on every call, so role values
     * loaded by onChangeRoles are discarded by the next reset, poll, tab change, stop or role
     * change.
     */
    private void resetRunningJobs()
    {
        // get list of jobs based on existing criteria only if they have never been fetched yet or if we are on their tab
        if (this.runningJobs == null || this.activeTabIndex == RUNNING_JOBS_TAB_ID)
        {
            this.runningJobs = getExistingRunningJobs();
        }

        this.validRoles = new ArrayList<String>(0);
        this.traceRole = null;
        this.killRole = null;
        this.defaultRole = null;
    }

    public boolean getIsChangePriorityOperationAllowed()
    {
        return this.service.isUserAdmin();
    }

    /**
     * Role changes need both an admin user and a configured authentication module.
     */
    public boolean getIsChangeRolesOperationAllowed()
    {
        return this.service.isUserAdmin() && this.service.isAuthenticationModuleConfigured();
    }

    /**
     * The selection itself arrives through setSelectedRunningJob; this listener only adds a
     * message in debug mode.
     */
    public void onRunningJobRowSelect(SelectEvent rowSelectEvent)
    {
        if (debug)
        {
            FacesMessage msg =
                new FacesMessage("Running Job Selected", rowSelectEvent.getObject() == null ? "cacot"
                    : ((JobData) rowSelectEvent.getObject()).toString());
            FacesContext.getCurrentInstance().addMessage(null, msg);
        }
    }

    /**
     * Records the sort column for the active tab; nothing is refetched here, so the new order
     * appears on the next reset. The index is the number after the last colon of the column key,
     * so a key ending in :3 gives 3. A key with no colon or a non-numeric tail gives NO_SORTING,
     * and a negative index is ignored, keeping the previous sort.
     */
    public void onSortJobs(SortEvent sortEvent)
    {
        String id = sortEvent.getSortColumn().getColumnKey();
        int index = NO_SORTING; // default

        if (id != null)
        {
            int pos = id.lastIndexOf(":");

            if (pos >= 0 && (pos + 1) <= id.length())
            {
                String indexStr = id.substring(pos + 1);

                try
                {
                    index = Integer.parseInt(indexStr);
                }
                catch (NumberFormatException ne)
                {
                    index = NO_SORTING;
                }
            }
        }

        if (index >= 0)
        {
            if (this.activeTabIndex == RUNNING_JOBS_TAB_ID)
            {
                this.sortingRunningJobsColumnIndex = index;
            }
            else
            {
                this.sortingScheduledJobsColumnIndex = index;
            }
        }
    }

    /**
     * Asks the service to stop the selected job and refreshes the running list whether or not the
     * stop succeeded; without a selection nothing is sent or refetched. The selection stays set
     * after the refetch.
     */
    public void stopJob(ActionEvent actionEvent)
    {
        if (debug)
        {
            System.out.println("Stopping job " + (this.selectedRunningJob == null ? null : this.selectedRunningJob.getJobId() + ""));
        }

        if (this.selectedRunningJob != null)
        {
            try
            {
                this.service.stopJob(this.selectedRunningJob.getJobId());
            }
            catch (Exception e)
            {
                FacesMessage msg =
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
                FacesContext.getCurrentInstance().addMessage(null, msg);
            }

            // Refetches only when the running tab is active or the list is still null, and clears
            // the role fields as well.
            resetRunningJobs();
        }

        if (debug)
        {
            System.out.println("Stopped job " + (this.selectedRunningJob == null ? null : this.selectedRunningJob.getJobId() + ""));
        }
    }

    /**
     * Always true; unlike force stop, this flag does not depend on the user being an admin.
     */
    public boolean getIsStopJobOperationAllowed()
    {
        return true;
    }

    /**
     * Same flow as stopJob, but through the service's forced stop.
     */
    public void forceStopJob(ActionEvent actionEvent)
    {
        if (debug)
        {
            System.out.println("Forcefully stopping job " + (this.selectedRunningJob == null ? null : this.selectedRunningJob.getJobId() + ""));
        }

        if (this.selectedRunningJob != null)
        {
            try
            {
                this.service.forceStopJob(this.selectedRunningJob.getJobId());
            }
            catch (Exception e)
            {
                FacesMessage msg =
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
                FacesContext.getCurrentInstance().addMessage(null, msg);
            }

            resetRunningJobs();
        }

        if (debug)
        {
            System.out.println("Forcefully stopped job " + (this.selectedRunningJob == null ? null : this.selectedRunningJob.getJobId() + ""));
        }
    }

    /**
     * Force stop is offered only to admin users.
     */
    public boolean getIsForceStopJobOperationAllowed()
    {
        return this.service.isUserAdmin();
    }

    /**
     * Prepares the roles dialog: clears the three roles, then for a selected job loads the valid
     * roles and the job's trace, kill and default roles. A loaded role that is not among the valid
     * roles is dropped to null, so with valid roles admin and ops a stored trace role guest shows
     * as no selection. Without a selection all fields stay empty.
     */
    public void onChangeRoles()
    {
        this.validRoles = new ArrayList<String>(0);
        this.traceRole = null;
        this.killRole = null;
        this.defaultRole = null;

        if (this.selectedRunningJob != null)
        {
            this.validRoles = getExistingValidRoles();

            if (debug)
            {
                System.out.println("Valid roles:");

                if (this.validRoles == null)
                {
                    System.out.println("  [null]");
                }
                else if (this.validRoles.isEmpty())
                {
                    System.out.println("  [empty]");
                }
                else
                {
                    for (String role : this.validRoles)
                    {                    
                        System.out.println("  - " + role);
                    }
                }
            }

            this.traceRole = getExistingTraceRole(this.selectedRunningJob.getJobId());

            if (this.traceRole != null && this.validRoles != null && !this.validRoles.contains(this.traceRole))
            {
                this.traceRole = null;
            }

            this.killRole = getExistingKillRole(this.selectedRunningJob.getJobId());

            if (this.killRole != null && this.validRoles != null && !this.validRoles.contains(this.killRole))
            {
                this.killRole = null;
            }

            this.defaultRole = getExistingDefaultRole(this.selectedRunningJob.getJobId());

            if (this.defaultRole != null && this.validRoles != null && !this.validRoles.contains(this.defaultRole))
            {
                this.defaultRole = null;
            }

            if (debug)
            {
                System.out.println("Trace role: " + this.traceRole);
                System.out.println("Kill role: " + this.killRole);
                System.out.println("Default role: " + this.defaultRole);
            }
        }
    }

    /**
     * Valid role names, or an empty list when the service returns null or throws, in which case an
     * error message is added; the list from Arrays.asList has a fixed size.
     */
    private List<String> getExistingValidRoles()
    {
        String [] roles = null;

        try
        {
            roles = this.service.getValidRoles();
        }
        catch (Exception e)
        {
            FacesMessage msg =
                new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
            FacesContext.getCurrentInstance().addMessage(null, msg);
        }

        return roles == null ? new ArrayList<String>(0) : Arrays.asList(roles);
    }

    /**
     * Current trace role of the job, or null when none is set or the service throws, the latter
     * also adding an error message; getExistingKillRole and getExistingDefaultRole follow the same
     * pattern.
     */
    private String getExistingTraceRole(long jobId)
    {
        String traceRole = null;

        try
        {
            traceRole = this.service.getTraceRole(jobId);
        }
        catch (Exception e)
        {
            FacesMessage msg =
                new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
            FacesContext.getCurrentInstance().addMessage(null, msg);
        }

        return traceRole;
    }

    private String getExistingKillRole(long jobId)
    {
        String killRole = null;

        try
        {
            killRole = this.service.getKillRole(jobId);
        }
        catch (Exception e)
        {
            FacesMessage msg =
                new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
            FacesContext.getCurrentInstance().addMessage(null, msg);
        }

        return killRole;
    }

    private String getExistingDefaultRole(long jobId)
    {
        String defaultRole = null;

        try
        {
            defaultRole = this.service.getDefaultRole(jobId);
        }
        catch (Exception e)
        {
            FacesMessage msg =
                new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
            FacesContext.getCurrentInstance().addMessage(null, msg);
        }

        return defaultRole;
    }

    public List<String> getValidRoles()
    {
        return this.validRoles;
    }

    public String getTraceRole()
    {
        return this.traceRole;
    }

    public String getKillRole()
    {
        return this.killRole;
    }

    public String getDefaultRole()
    {
        return this.defaultRole;
    }

    public void setTraceRole(String role)
    {
        this.traceRole = role;
    }

    public void setKillRole(String role)
    {
        this.killRole = role;
    }

    public void setDefaultRole(String role)
    {
        this.defaultRole = role;
    }

    /**
     * Saves the three roles of the selected job. Blank or whitespace-only values become null
     * first, so a role of two spaces is sent as null. The setters run in the order trace, kill,
     * default; if one throws, the later ones are not called while earlier ones stay applied, and a
     * single error message is shown. The running list is refetched afterwards even without a
     * selection, which also clears the role fields.
     */
    public void changeRoles()
    {
        if (debug)
        {
            System.out.println("Changing roles for job " + (this.selectedRunningJob == null ? null : this.selectedRunningJob.getJobId()));
            System.out.println("  - Trace role is " + this.traceRole);
            System.out.println("  - Kill role is " + this.killRole);
            System.out.println("  - Default role is " + this.defaultRole);
        }

        if (this.selectedRunningJob != null)
        {
            try
            {
                if (this.traceRole != null && this.traceRole.trim().isEmpty())
                {
                    this.traceRole = null;
                }

                if (this.killRole != null && this.killRole.trim().isEmpty())
                {
                    this.killRole = null;
                }

                if (this.defaultRole != null && this.defaultRole.trim().isEmpty())
                {
                    this.defaultRole = null;
                }

                this.service.setTraceRole(this.selectedRunningJob.getJobId(), this.traceRole);
                this.service.setKillRole(this.selectedRunningJob.getJobId(), this.killRole);
                this.service.setDefaultRole(this.selectedRunningJob.getJobId(), this.defaultRole);

                FacesContext.getCurrentInstance().addMessage(null, 
                    new FacesMessage(FacesMessage.SEVERITY_INFO,
                        MsgHandler.getString("1657", "Success"),
                        MessageFormat.format(MsgHandler.getString("1674", "Roles have been set for job {0}"),
                            this.selectedRunningJob.getJobId())));
            }
            catch (Exception e)
            {
                FacesMessage msg =
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
                FacesContext.getCurrentInstance().addMessage(null, msg);
            }
        }

        resetRunningJobs();

        if (debug)
        {
            System.out.println("Changing roles for job " + (this.selectedRunningJob == null ? null : this.selectedRunningJob.getJobId()));
        }
    }

    /**
     * Turns the service's name-to-value map into Priority objects in the map's iteration order;
     * onChangePriority uses the first one as default. Returns null when the service gives no map
     * or throws, with an error message in the second case.
     */
    private List<Priority> getExistingPriorities()
    {
        List<Priority> result = null;

        try
        {
            Map<String, Long> priorityMap = this.service.getPriorities();

            if (priorityMap != null)
            {
                Iterator<String> it = priorityMap.keySet().iterator();

                if (it != null)
                {
                    result = new ArrayList<Priority>(priorityMap.size());

                    while (it.hasNext())
                    {
                        String name = it.next();
                        result.add(new Priority(name, priorityMap.get(name)));
                    }
                }
            }
        }
        catch (Exception e)
        {
            FacesMessage msg =
                new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
            FacesContext.getCurrentInstance().addMessage(null, msg);
        }

        return result;
    }

    /**
     * Prepares the priority dialog. With a selected job its current priority is loaded, and a
     * failure sets 0 with a message only in debug mode. Without a selection the value of the first
     * configured priority is used, or 0 when no list is configured.
     */
    public void onChangePriority()
    {
        if (this.selectedRunningJob != null)
        {
            try
            {
                this.priority = this.service.getPriority(this.selectedRunningJob.getJobId());
            }
            catch (Exception e)
            {
                if (debug)
                {
                    FacesMessage msg =
                        new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
                    FacesContext.getCurrentInstance().addMessage(null, msg);
                }

                this.priority = 0;
            }
        }
        else
        {
            if (getIsPriorityListConfigured())
            {
                this.priority = priorities.get(0).getValue();
            }
            else
            {
                this.priority = 0;
            }
        }
    }

    /**
     * Sends the priority for the selected job. The long is cast to int, which keeps only its low
     * 32 bits, so values outside the int range are not sent as entered. On success a message shows
     * the priority and job id; the job list is not refetched.
     */
    public void changePriority()
    {
        if (debug)
        {
            System.out.println("Changing priority for job "
                + (this.selectedRunningJob == null ? null : this.selectedRunningJob.getJobId() + "") + " to " + this.priority);
        }

        if (this.selectedRunningJob != null)
        {
            try
            {
                this.service.changePriority(this.selectedRunningJob.getJobId(), (int) this.priority);

                FacesContext.getCurrentInstance().addMessage(null, 
                    new FacesMessage(FacesMessage.SEVERITY_INFO,
                        MsgHandler.getString("1657", "Success"),
                        MessageFormat.format(MsgHandler.getString("1675", "Priority {0} has been set for job {1}"),
                            this.priority, this.selectedRunningJob.getJobId())));
            }
            catch (Exception e)
            {
                FacesMessage msg =
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
                FacesContext.getCurrentInstance().addMessage(null, msg);
            }
        }

        if (debug)
        {
            System.out.println("Changed priority for job "
                + (this.selectedRunningJob == null ? null : this.selectedRunningJob.getJobId() + "") + " to " + this.priority);
        }
    }

    public long getPriority()
    {
        return this.priority;
    }

    public void setPriority(long priority)
    {
        this.priority = priority;
    }

    /**
     * Returns the shared static list built by the most recently constructed instance.
     */
    public List<Priority> getPriorities()
    {
        return this.priorities;
    }

    /**
     * True only for a non-null, non-empty list; onChangePriority checks this before reading the
     * first entry.
     */
    public boolean getIsPriorityListConfigured()
    {
        return this.priorities != null && !this.priorities.isEmpty();
    }

    /**
     * Name and numeric value of one priority option; as a non-static inner class, each instance
     * holds a reference to the JobManager that created it.
     */
    public class Priority
        implements Serializable
    {
        private static final long serialVersionUID = 4544630722574491810L;

        private final String name;
        private final long value;

        protected Priority(String name, long value)
        {
            this.name = name;
            this.value = value;
        }

        public String getName()
        {
            return this.name;
        }

        public long getValue()
        {
            return this.value;
        }
    }

    /**
     * Loads the selected job's annotation for editing; a failure adds an error message and clears
     * the text, and without a selection the text is cleared too.
     */
    public void onChangeAnnotation()
    {
        if (this.selectedRunningJob != null)
        {
            try
            {
                this.annotation = this.service.getJobAnnotation(this.selectedRunningJob.getJobId());
            }
            catch (Exception e)
            {
                FacesMessage msg =
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
                FacesContext.getCurrentInstance().addMessage(null, msg);

                this.annotation = null;
            }
        }
        else
        {
            this.annotation = null;
        }
    }

    /**
     * Sends the annotation text as it stands, null or empty included, for the selected job; no
     * refetch follows.
     */
    public void changeAnnotation()
    {
        if (debug)
        {
            System.out.println("Changing annotation for job "
                + (this.selectedRunningJob == null ? null : this.selectedRunningJob.getJobId() + "") + " to " + this.annotation);
        }

        if (this.selectedRunningJob != null)
        {
            try
            {
                this.service.setJobAnnotation(this.selectedRunningJob.getJobId(), this.annotation);

                FacesContext.getCurrentInstance().addMessage(null, 
                    new FacesMessage(FacesMessage.SEVERITY_INFO,
                        MsgHandler.getString("1657", "Success"),
                        MessageFormat.format(MsgHandler.getString("1676", "Job {0} has been annotated successfully"),
                            this.selectedRunningJob.getJobId())));
            }
            catch (Exception e)
            {
                FacesMessage msg =
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
                FacesContext.getCurrentInstance().addMessage(null, msg);
            }
        }

        if (debug)
        {
            System.out.println("Changed annotation for job "
                + (this.selectedRunningJob == null ? null : this.selectedRunningJob.getJobId() + "") + " to " + this.annotation);
        }
    }

    public String getAnnotation()
    {
        return this.annotation;
    }

    public void setAnnotation(String annotation)
    {
        this.annotation = annotation;
    }

    // ----------------------------------------------------------------------------------

    // builds the scheduled job columns from the session field order, enriched with the case packet var labels
    private List<ColumnData> getExistingScheduledJobFields()
    {
        HttpSession session =
            (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        // Unlike the running-job columns there is no SOV branch: the scheduled_jobs entry of the
        // job_field_order map is used in both modes and the case packet labels are always loaded.
        // The default has eleven columns, among them the repeating, group and missed-job ones.
        Map<String, List> fieldsMap = (Map<String, List>) session.getAttribute("job_field_order");

        List<String> existingScheduledJobCols = null;
        List<String> casePacketLabels = this.service.getCasePacketVariableLabels();

        if (fieldsMap != null)
        {
            existingScheduledJobCols = fieldsMap.get("scheduled_jobs");
        }

        if (existingScheduledJobCols == null)
        {
            existingScheduledJobCols =
                Arrays.asList(new String[] {
                    JOB_ID_COL_NAME, SERVICE_ID_COL_NAME, WORKFLOW_COL_NAME, START_TIME_COL_NAME,
                    REPEATING_PERIOD_COL_NAME, END_REPEATING_COL_NAME, REPEATING_TYPE_COL_NAME, GROUP_ID_COL_NAME,
                    STATUS_COL_NAME, DESCRIPTION_COL_NAME, START_MISSED_JOBS_COL_NAME});
        }

        return toColumnData(new ArrayList<String>(existingScheduledJobCols), casePacketLabels);
    }

    // called from the JSF page
    public List<ColumnData> getScheduledJobFields()
    {
        return this.scheduledJobFields;
    }

    /**
     * Same flow as getExistingRunningJobs, except that the Jobs UI path sends no case packet
     * variable names and the sort key comes from getScheduledJobsSortingFieldName. A null result
     * leaves scheduledJobs null, so the next reset fetches again whichever tab is active.
     */
    private List<JobData> getExistingScheduledJobs()
    {
        ScheduledJobDescriptor[] sjDs = null;

        boolean validQuery = true;

        try
        {
            if (!isSovUI())
            {
                sjDs =
                    this.service.getScheduledJobs(getMaximumJobsNumber(), getScheduledJobsSortingFieldName());
            }
            else
            {
                try
                {
                    sovQueryFields.validate();
                }
                catch (Exception ex)
                {
                    validQuery = false;
                }

                if (validQuery)
                {
                    sjDs =
                        this.service.getScheduledJobs(getQueryFieldsMap(), getMaximumJobsNumber(),
                            getScheduledJobsSortingFieldName());
                }
            }
        }
        catch (Exception e)
        {
            FacesMessage msg =
                new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
            FacesContext.getCurrentInstance().addMessage(null, msg);
        }

        return toJobDataList(sjDs);
    }

    /**
     * Sort clause for the scheduled-jobs fetch, built from column names with directions. Most
     * columns sort descending with schedule_time ascending as tie-breaker, so a Status column
     * gives status desc, schedule_time asc, and the repeating period sorts by unit first and then
     * period. Case packet columns use CPVar plus the header, as on the running tab. With no
     * sorting or an unmapped property such as hostname or step, the clause is job_id desc.
     */
    private String getScheduledJobsSortingFieldName()
    {
        // default sort order is newest first
        String result = "job_id desc";

        if (this.sortingScheduledJobsColumnIndex >= 0)
        {
            String sortingProperty = this.scheduledJobFields.get(this.sortingScheduledJobsColumnIndex).getProperty();

            if (sortingProperty != null)
            {
                if (sortingProperty.equals(JOB_ID_FIELD_NAME))
                {
                    result = "job_id desc, schedule_time asc";
                }
                else if (sortingProperty.equals(WORKFLOW_NAME_FIELD_NAME))
                {
                    result = "workflow_name desc, schedule_time asc";
                }
                else if (sortingProperty.equals(STATUS_FIELD_NAME))
                {
                    result = "status desc, schedule_time asc";
                }
                else if (sortingProperty.equals(START_TIME_FIELD_NAME))
                {
                    result = "schedule_time desc, schedule_time asc";
                }
                else if (sortingProperty.equals(DESCRIPTION_FIELD_NAME))
                {
                    result = "description desc, schedule_time asc";
                }
                else if (sortingProperty.equals(SERVICE_ID_FIELD_NAME))
                {
                    result = "service_id desc, schedule_time asc";
                }
                else if (sortingProperty.equals(WORKFLOW_ORDER_ID_FIELD_NAME))
                {
                    result = "workflow_order_id desc, schedule_time asc";
                }
                else if (sortingProperty.equals(WORKFLOW_TYPE_FIELD_NAME))
                {
                    result = "workflow_type desc, schedule_time asc";
                }
                else if (sortingProperty.equals(WORKFLOW_STATE_FIELD_NAME))
                {
                    result = "workflow_state desc, schedule_time asc";
                }
                else if (sortingProperty.equals(REPEATING_PERIOD_FIELD_NAME))
                {
                    result = "REOCCURING_PERIOD_UNIT desc, reoccuring_period desc, schedule_time asc";
                }
                else if (sortingProperty.equals(END_REPEATING_FIELD_NAME))
                {
                    result = "reoccurence_end_time desc, schedule_time asc";
                }
                else if (sortingProperty.equals(GROUP_ID_FIELD_NAME))
                {
                    result = "group_id desc, schedule_time asc";
                }
                else if (sortingProperty.equals(REPEATING_TYPE_FIELD_NAME))
                {
                    result = "REOCCURING_TYPE desc, schedule_time asc";
                }
                else if (sortingProperty.equals(START_MISSED_JOBS_FIELD_NAME))
                {
                    result = "HANDLE_MISSED_SCHEDULINGS desc, schedule_time asc";
                }
                else if (sortingProperty.startsWith(CASE_PACKET_FIELD_NAME_PREFIX))
                {
                    result =
                        CASE_PACKET_COMPARATOR_PREFIX
                            + this.scheduledJobFields.get(this.sortingScheduledJobsColumnIndex).getHeader();
                }
            }
        }

        return result;
    }

    /**
     * Converts scheduled descriptors with the scheduled-job JobData constructor; status,
     * description and times come from each descriptor's ScheduleInfo. A schedule time of 0 becomes
     * a null Date, so the start time column shows nothing. The array type selects this overload,
     * so both converters share one name.
     */
    private List<JobData> toJobDataList(ScheduledJobDescriptor[] sjDs)
    {
        List<JobData> scheduledJobs = null;

        if (sjDs != null)
        {
            scheduledJobs = new ArrayList<JobData>(sjDs.length);

            for (ScheduledJobDescriptor sjd : sjDs)
            {
                ScheduleInfo scheduleInfo = sjd.getScheduleInfo();

                scheduledJobs.add(new JobData(
                    sjd.jobId, sjd.serviceId, sjd.hostName, sjd.name, scheduleInfo.getStatus(),
                    scheduleInfo.getScheduleTime() == 0 ? null : new Date(scheduleInfo.getScheduleTime()),
                    sjd.stepName, scheduleInfo.getDescription(), sjd.workflowOrderId, sjd.workflowState,
                    sjd.workflowType, scheduleInfo.getRepeatingPeriod(), scheduleInfo.getRepeatingType(),
                    scheduleInfo.getEndRepeating(), scheduleInfo.getRepeatingPeriodUnit(), scheduleInfo.getGroupId(),
                    scheduleInfo.isHandlePastSchedulings(), getCasePacketVariableValues(sjd.getSelectedCasePacketVars())));
            }
        }

        return scheduledJobs;
    }

    /**
     * Built afresh from the current scheduledJobs on each call, as getRunningJobs is.
     */
    public JobDataModel getScheduledJobs()
    {
        return new JobDataModel(this.scheduledJobs);
    }

    public int getScheduledJobsNumber()
    {
        return this.scheduledJobs == null ? 0 : this.scheduledJobs.size();
    }

    public JobData getSelectedScheduledJob()
    {
        return this.selectedScheduledJob;
    }

    public void setSelectedScheduledJob(JobData job)
    {
        this.selectedScheduledJob = job;
    }

    /**
     * Unlike resetRunningJobs, this leaves the role fields alone.
     */
    private void resetScheduledJobs()
    {
        // get list of jobs based on existing criteria only if they have never been fetched yet or if we are on their tab
        if (this.scheduledJobs == null || this.activeTabIndex == SCHEDULED_JOBS_TAB_ID)
        {
            this.scheduledJobs = getExistingScheduledJobs();
        }
    }

    /**
     * The selection arrives through setSelectedScheduledJob; this listener only adds a message in
     * debug mode.
     */
    public void onScheduledJobRowSelect(SelectEvent rowSelectEvent)
    {
        if (debug)
        {
            FacesMessage msg =
                new FacesMessage("Scheduled Job Selected", rowSelectEvent.getObject() == null ? "cacot"
                    : ((JobData) rowSelectEvent.getObject()).toString());
            FacesContext.getCurrentInstance().addMessage(null, msg);
        }
    }

    /**
     * Starts the selected scheduled job now, then calls reset, so the role fields are cleared and
     * each list is refetched only if it is null or on the active tab; from the scheduled tab that
     * normally refreshes the scheduled list alone.
     */
    public void startJob()
    {
        if (debug)
        {
            System.out.println("Starting scheduled job "
                + (this.selectedScheduledJob == null ? null : this.selectedScheduledJob.getJobId() + ""));
        }

        if (this.selectedScheduledJob != null)
        {
            try
            {
                this.service.startScheduledJob(this.selectedScheduledJob.getJobId());
            }
            catch (Exception e)
            {
                FacesMessage msg =
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
                FacesContext.getCurrentInstance().addMessage(null, msg);
            }
        }

        reset();

        if (debug)
        {
            System.out.println("Started scheduled job " + (this.selectedScheduledJob == null ? null : this.selectedScheduledJob.getJobId() + ""));
        }
    }

    public boolean getIsStartJobOperationAllowed()
    {
        return true;
    }

    public boolean getIsModifyScheduleOperationAllowed()
    {
        return true;
    }

    /**
     * Deletes the selected scheduled job and refetches only the scheduled list; the selection
     * stays set afterwards.
     */
    public void deleteJob()
    {
        if (debug)
        {
            System.out.println("Deleting job " + (this.selectedScheduledJob == null ? null : this.selectedScheduledJob.getJobId() + ""));
        }

        if (this.selectedScheduledJob != null)
        {
            try
            {
                this.service.deleteJob(this.selectedScheduledJob.getJobId());
            }
            catch (Exception e)
            {
                FacesMessage msg =
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
                FacesContext.getCurrentInstance().addMessage(null, msg);
            }
        }

        resetScheduledJobs();

        if (debug)
        {
            System.out.println("Deleted job " + (this.selectedScheduledJob == null ? null : this.selectedScheduledJob.getJobId() + ""));
        }
    }

    public boolean getIsDeleteJobOperationAllowed()
    {
        return true;
    }

    // for either running or scheduled
    private List<ColumnData> toColumnData(List<String> columnNames, List<String> casePacketLabels)
    {
        // Maps each configured name, raw or through its sov_ alias, to a localized header and a
        // JobData property, keeping the input order. A name that matches no standard column is
        // looked up in casePacketLabels, and the label at index i becomes property
        // casePacketVariable i. Unknown names are dropped and a name listed twice gives two
        // columns. Example: labels region and owner with names Job Id, owner and other give Job Id
        // to jobId and owner to casePacketVariable1, with other dropped.
        ColumnData field;
        // Counts the case packet columns built so far; together with the label index check it caps
        // them at MAX_CASE_PACKET_VARIABLES_AS_COLUMNS.
        int casePacketCount = 0;
        List<ColumnData> fields = new ArrayList<ColumnData>();

        for (String colName : columnNames)
        {
            field = null;

            // note that localization must not apply when catching the column object names
            if (colName.equals("Job Id") || colName.equals("sov_job_id"))
            {
                field = new ColumnData(JOB_ID, JOB_ID_FIELD_NAME);
            }
            else if (colName.equals("Service Id") || colName.equals("sov_service_id"))
            {
                field = new ColumnData(SERVICE_ID, SERVICE_ID_FIELD_NAME);
            }
            else if (colName.equals("Hostname") || colName.equals("sov_hostname"))
            {
                field = new ColumnData(HOSTNAME, HOST_NAME_FIELD_NAME);
            }
            else if (colName.equals("Workflow") || colName.equals("sov_workflow"))
            {
                field = new ColumnData(WORKFLOW, WORKFLOW_NAME_FIELD_NAME);
            }
            else if (colName.equals("Status") || colName.equals("sov_status"))
            {
                field = new ColumnData(STATUS, STATUS_FIELD_NAME);
            }
            else if (colName.equals("Start Time") || colName.equals("sov_start_time"))
            {
                field = new ColumnData(START_TIME, START_TIME_FIELD_NAME);
            }
            else if (colName.equals("Step") || colName.equals("sov_step"))
            {
                field = new ColumnData(STEP_NAME, STEP_FIELD_NAME);
            }
            else if (colName.equals("Description") || colName.equals("sov_description"))
            {
                field = new ColumnData(DESCRIPTION, DESCRIPTION_FIELD_NAME);
            }
            else if (colName.equals("Post Time"))
            {
                // Post Time is the only column here with no sov_ alias, so an SOV column list
                // cannot select it.
                field = new ColumnData(POST_TIME, POST_TIME_FIELD_NAME);
            }
            else if (colName.equals("Repeating Period") || colName.equals("sov_repeating_period"))
            {
                field = new ColumnData(REPEATING_PERIOD, REPEATING_PERIOD_FIELD_NAME);
            }
            else if (colName.equals("End Repeating") || colName.equals("sov_end_repeating"))
            {
                field = new ColumnData(END_REPEATING, END_REPEATING_FIELD_NAME);
            }
            else if (colName.equals("Repeating Type") || colName.equals("sov_repeating_type"))
            {
                field = new ColumnData(REPEATING_TYPE, REPEATING_TYPE_FIELD_NAME);
            }
            else if (colName.equals("Group Id") || colName.equals("sov_group_id"))
            {
                field = new ColumnData(GROUP_ID, GROUP_ID_FIELD_NAME);
            }
            else if (colName.equals("Start Missed Jobs") || colName.equals("sov_start_missed_instances"))
            {
                field = new ColumnData(START_MISSED_JOBS, START_MISSED_JOBS_FIELD_NAME);
            }
            else if (colName.equals("Order Id") || colName.equals("sov_order_id"))
            {
                field = new ColumnData(WORKFLOW_ORDER_ID, WORKFLOW_ORDER_ID_FIELD_NAME);
            }
            else if (colName.equals("Type") || colName.equals("sov_type"))
            {
                field = new ColumnData(WORKFLOW_TYPE, WORKFLOW_TYPE_FIELD_NAME);
            }
            else if (colName.equals("State") || colName.equals("sov_state"))
            {
                field = new ColumnData(WORKFLOW_STATE, WORKFLOW_STATE_FIELD_NAME);
            }
            else
            {
                // casePacketLabels is null for the SOV running columns, so there no case packet
                // column is built.
                if (casePacketLabels != null)
                {
                    int index = -1;

                    for (int i = 0; i < casePacketLabels.size(); i++)
                    {
                        if (colName.equals(casePacketLabels.get(i)))
                        {
                            index = i;
                            break;
                        }
                    }

                    // A label at index ten or beyond has no JobData getter and is skipped even
                    // when listed; the counter also stops further case packet columns after ten.
                    if (index >= 0 && index < MAX_CASE_PACKET_VARIABLES_AS_COLUMNS
                        && casePacketCount < MAX_CASE_PACKET_VARIABLES_AS_COLUMNS)
                    {
                        // The header is the raw label, not a localized text, and the sort key
                        // methods append this same header to CPVar.
                        field = new ColumnData(colName, CASE_PACKET_FIELD_NAME_PREFIX + index);
                        casePacketCount++;
                    }
                }
            }

            if (field != null)
            {
                fields.add(field);
            }
        }

        return fields;
    }

    /**
     * Lines up a job's case packet values with the configured variable names: value i belongs to
     * name i, and a name missing from the map gets null. Example: names region and owner with a
     * map holding only owner set to x give null, x. Returns null when either input is null, which
     * makes every casePacketVariable getter return null. The names are fetched from the service on
     * each call, that is once per row.
     */
    private List<Object> getCasePacketVariableValues(Map<String, Object> map)
    {
        List<Object> values = null;
        List<String> cpNames = this.service.getCasePacketVariableNames();

        if (cpNames != null && map != null)
        {
            values = new ArrayList<Object>(cpNames.size());

            for (String name : cpNames)
            {
                values.add(map.get(name));
            }
        }

        return values;
    }

    // used this wrapper so that a row key is used in the <p:datatable> rather than the index
    public class JobDataModel extends ListDataModel<JobData>
                              implements Serializable, SelectableDataModel<JobData>
    {
        private static final long serialVersionUID = -4847763717778089739L;

        /**
         * Job id to row, so the PrimeFaces table can find a selected row by its key instead of by
         * index; with duplicate ids the later row wins. Null when the model wraps no list.
         */
        private Map<Long, JobData> jobsById;

        /**
         * A null list is replaced by an empty one so the model always wraps a list.
         */
        public JobDataModel(List<JobData> jobs)
        {
            super(jobs == null ? Arrays.asList(new JobData[0]) : jobs);

            if (jobs != null)
            {
                this.jobsById = new HashMap<Long, JobData>(jobs.size());

                for (JobData j : jobs)
                {
                    this.jobsById.put(new Long(j.getJobId()), j);
                }
            }
            else
            {
                jobsById = null;
            }
        }

        /**
         * Turns a row key back into a row; a key that is not a number, or an id not in the map,
         * gives null.
         */
        @Override
        public JobData getRowData(String rowKey)
        {
            JobData j;

            try 
            {
                j = this.jobsById == null ? null : this.jobsById.get(new Long(rowKey));
            }
            catch (NumberFormatException ne)
            {
                j = null;
            }

            return j;
        }

        /**
         * The job id autoboxes to a Long, the same type used as key in jobsById, so getRowData can
         * find the row from this key.
         */
        @Override
        public Object getRowKey(JobData j)
        {
            return j.getJobId();
        }

        /**
         * Row count of the wrapped list, or 0 when no list is wrapped.
         */
        public int getNumberOfJobs()
        {
            List<JobData> jobs = (List<JobData>) getWrappedData();
            return jobs == null ? 0 : jobs.size();
        }
    }

    /**
     * One table row for either tab. The first constructor fills the running-job fields and leaves
     * the scheduling ones zero or null; the second fills the scheduling fields too. Getters return
     * display strings, formatting dates and periods, and give null for fields the row kind does
     * not have.
     */
    public class JobData
        implements Serializable
    {
        private static final long serialVersionUID = 1L;

        // running job
        private final long jobId;
        private String serviceId;
        private String hostname;
        private String workflowName;
        private String status;
        private Date startTime;
        private String step;
        private String description;
        private String workflowOrderId;
        private String workflowState;
        private String workflowType;

        // scheduled job
        private long repeatingPeriod;
        /**
         * Epoch milliseconds, with 0 meaning no end; getEndRepeating formats it.
         */
        private long endRepeating;
        private int repeatingType;
        /**
         * Unit code from 1 for seconds to 6 for months, read by getRepeatingPeriod.
         */
        private long repeatingUnit;
        private String groupId;
        /**
         * Holds one of the two Constants display strings for scheduled rows and null for running
         * rows.
         */
        private String startMissedjobs;
        private Date postTime;

        // both
        private int interactiontype;

        /**
         * Values in configured name order; may be null, in which case every casePacketVariable
         * getter returns null.
         */
        private List<Object> casePacket;

        public JobData(long jobId, String serviceId, String hostname, String workflowName, String status,
            Date startTime, String step, String description, String workflowOrderId, String workflowState,
            String workflowType, List<Object> casePacket)
        {
            this.jobId = jobId;
            this.serviceId = serviceId;
            this.hostname = hostname;
            this.workflowName = workflowName;
            this.status = status;
            this.startTime = startTime;
            this.step = step;
            this.description = description;
            this.workflowOrderId = workflowOrderId;
            this.workflowState = workflowState;
            this.workflowType = workflowType;
            this.casePacket = casePacket;

            this.interactiontype = 0;
            this.postTime = null;
            this.repeatingPeriod = 0;
            this.repeatingType = 0;
            this.repeatingUnit = 0;
            this.endRepeating = 0;
            this.groupId = null;
            this.startMissedjobs = null;
        }

        public JobData(long jobId, String serviceId, String hostname, String workflowName, String status,
            Date startTime, String step, String description, String workflowOrderId, String workflowState,
            String workflowType, long repeatingPeriod, int repeatingType, long endRepeating, long repeatingUnit,
            String groupId, boolean startMissedjobs, List<Object> casePacket)
        {
            this.jobId = jobId;
            this.serviceId = serviceId;
            this.hostname = hostname;
            this.workflowName = workflowName;
            this.status = status;
            this.startTime = startTime;
            this.step = step;
            this.description = description;
            this.workflowOrderId = workflowOrderId;
            this.workflowState = workflowState;
            this.workflowType = workflowType;
            this.repeatingPeriod = repeatingPeriod;
            this.repeatingType = repeatingType;
            this.repeatingUnit = repeatingUnit;
            this.endRepeating = endRepeating;
            this.groupId = groupId;
            // Stored as the display string from Constants rather than as a boolean.
            this.startMissedjobs =
                    startMissedjobs ? Constants.START_MISSED_SCHEDULINGS_YES
                            : Constants.START_MISSED_SCHEDULINGS_NO;
            this.casePacket = casePacket;

            this.interactiontype = 0;
            this.postTime = null;
        }

        public long getJobId()
        {
            return jobId;
        }

        public String getServiceId()
        {
            return this.serviceId;
        }

        public String getHostname()
        {
            return this.hostname;
        }

        public String getWorkflowName()
        {
            return this.workflowName;
        }

        public String getStatus()
        {
            return this.status;
        }

        /**
         * Formats with the default locale's date-time style; a null date gives null, and any
         * formatting error falls back to Date.toString.
         */
        public String getStartTime()
        {
            String result = null;

            if (startTime != null)
            {
                try
                {
                    result = SimpleDateFormat.getDateTimeInstance().format(this.startTime);
                }
                catch (Exception e)
                {
                    result = this.startTime.toString();
                }
            }

            return result;
        }

        public String getStep()
        {
            return this.step;
        }
        
        public String getDescription()
        {
            return this.description;
        }
        
        // scheduled job
        public String getRepeatingPeriod()
        {
            // A zero period means not repeating and gives null; a formatting error falls back to
            // the bare number.
            String result = null;

            if (repeatingPeriod != 0)
            {
                try
                {
                    result = getRepeatingPeriod(repeatingPeriod, repeatingUnit);
                }
                catch (Exception e)
                {
                    result = repeatingPeriod + "";
                }
            }

            return result;
        }

        // unit: 1 = second, 2 = minute, 3 = hour, 4 = day, 5 = week, 6 = month
        private String getRepeatingPeriod(long period, long unit)
        {
            // Moves the period into larger units by recursion: seconds into minutes, minutes into
            // hours, hours into days and days into weeks, never into months. Example: 3725 seconds
            // gives 62 minutes, then 1 hour and 2 minutes, so the text is 1 PERIOD_HOUR 2
            // PERIOD_MIN 5 PERIOD_SEC joined by spaces; 10 days gives 1 PERIOD_WEEK 3 PERIOD_DAY.
            // Zero remainders are left out, and an unknown unit code gives an empty string.
            String result = "";

            if (unit == 6)
            {
                result = period + " " + Constants.PERIOD_MONTH;
            }
            else if (unit == 5)
            {
                result = period + " " + Constants.PERIOD_WEEK;
            }
            else if (unit == 4)
            {
                long weeks = period / 7;

                if (weeks > 0)
                {
                    // recursion over weeks
                    result = getRepeatingPeriod(weeks, 5);
                    long days = period % 7;

                    if (days != 0)
                    {
                        result += " " + days + " " + Constants.PERIOD_DAY;
                    }
                }
                else
                {
                    result = period + " " + Constants.PERIOD_DAY;
                }
            }
            else if (unit == 3)
            {
                long days = period / 24;

                if (days > 0)
                {
                    // recursion over days
                    result = getRepeatingPeriod(days, 4);
                    long hours = period % 24;

                    if (hours != 0)
                    {
                        result += " " + hours + " " + Constants.PERIOD_HOUR;
                    }
                }
                else
                {
                    result = period + " " + Constants.PERIOD_HOUR;
                }
            }
            else if (unit == 2)
            {
                long hours = period / 60;

                if (hours > 0)
                {
                    // recursion over hours
                    result = getRepeatingPeriod(hours, 3);
                    long minutes = period % 60;

                    if (minutes != 0)
                    {
                        result += " " + minutes + " " + Constants.PERIOD_MIN;
                    }
                }
                else
                {
                    result = period + " " + Constants.PERIOD_MIN;
                }
            }
            else if (unit == 1)
            {
                long minutes = period / 60;

                if (minutes > 0)
                {
                    // recursion over minutes
                    result = getRepeatingPeriod(minutes, 2);
                    long seconds = period % 60;

                    if (seconds != 0)
                    {
                        result += " " + seconds + " " + Constants.PERIOD_SEC;
                    }
                }
                else
                {
                    result = period + " " + Constants.PERIOD_SEC;
                }
            }

            return result;
        }

        /**
         * endRepeating is passed as a number, which DateFormat formats as milliseconds since the
         * epoch; 0 means no end and gives null.
         */
        public String getEndRepeating()
        {
            String result = null;

            if (endRepeating != 0)
            {
                try
                {
                    result = SimpleDateFormat.getDateTimeInstance().format(this.endRepeating);
                }
                catch (Exception e)
                {
                    result = this.endRepeating + "";
                }
            }

            return result;
        }

        /**
         * Codes 1 and 2 map to the relative and absolute texts; any other value, including the 0
         * of running rows, gives null.
         */
        public String getRepeatingType()
        {
            String result = null;

            if (repeatingType == 1)
            {
                result = Constants.REPEATING_RELATIVE;
            }
            else if (repeatingType == 2)
            {
                result = Constants.REPEATING_ABSOLUTE;
            }

            return result;
        }
        
        public String getGroupId()
        {
            return this.groupId;
        }

        public String getStartMissedjobs()
        {
            return this.startMissedjobs;
        }

        // running job
        public String getPostTime()
        {
            String result = null;

            if (postTime != null)
            {
                try
                {
                    result = SimpleDateFormat.getDateTimeInstance().format(this.postTime);
                }
                catch (Exception e)
                {
                    result = this.postTime.toString();
                }
            }

            return result;
        }

        // both
        public String getWorkflowOrderId()
        {
            return this.workflowOrderId;
        }

        public String getWorkflowState()
        {
            return this.workflowState;
        }

        public String getWorkflowType()
        {
            return this.workflowType;
        }

        public int getInteractionType()
        {
            return this.interactiontype;
        }

        /**
         * Fixed getters casePacketVariable0 to casePacketVariable9 back the properties built by
         * toColumnData, one per allowed case packet column.
         */
        public String getCasePacketVariable0()
        {
            return getCasePacketVariable(0);
        }

        public String getCasePacketVariable1()
        {
            return getCasePacketVariable(1);
        }

        public String getCasePacketVariable2()
        {
            return getCasePacketVariable(2);
        }

        public String getCasePacketVariable3()
        {
            return getCasePacketVariable(3);
        }

        public String getCasePacketVariable4()
        {
            return getCasePacketVariable(4);
        }

        public String getCasePacketVariable5()
        {
            return getCasePacketVariable(5);
        }

        public String getCasePacketVariable6()
        {
            return getCasePacketVariable(6);
        }

        public String getCasePacketVariable7()
        {
            return getCasePacketVariable(7);
        }

        public String getCasePacketVariable8()
        {
            return getCasePacketVariable(8);
        }

        public String getCasePacketVariable9()
        {
            return getCasePacketVariable(9);
        }

        /**
         * A null list, an index past its end or a null value gives null; any other value is shown
         * through toString.
         */
        private String getCasePacketVariable(int index)
        {
            String result = null;

            if (casePacket != null && index < casePacket.size())
            {
                result = casePacket.get(index) == null ? null : casePacket.get(index).toString();
            }

            return result;
        }

        /**
         * Just the job id, as shown in the debug row-select messages.
         */
        @Override
        public String toString()
        {
            return this.jobId + "";
        }
    }

    /**
     * One table column: header is the displayed text and property the JobData field it shows; both
     * sort key methods read property, and for case packet columns also header.
     */
    public class ColumnData
        implements Serializable
    {
        private static final long serialVersionUID = 1002456351035095578L;

        private final String header;
        private final String property;

        public ColumnData(String header, String property)
        {
            this.header = header;
            this.property = property;
        }

        public String getHeader()
        {
            return this.header;
        }

        public String getProperty()
        {
            return this.property;
        }
    }
}
