/*
 * Backs a view-scoped form that creates or modifies one scheduled workflow job. setCreateSchedule
 * resets every field to its default for a given workflow name, and setModifySchedule loads an
 * existing job's schedule into the same fields. save then validates the fields, builds a
 * ScheduleInfo and calls SchedulerService to create or modify the job, depending on the current
 * mode. Success and failure are reported as FacesMessages. The setters for repeating type and
 * repeating unit turn values outside the fixed choices into defaults.
 */
package com.hp.ov.activator.jsf.scheduler;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.ScheduleInfo;
import com.hp.ov.activator.mwfm.ScheduledJobDescriptor;
import com.hp.ov.activator.mwfm.servlet.Constants;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;

@ManagedBean
@ViewScoped
public class SchedulerManager  implements Serializable {

    private static final long serialVersionUID = 511596629908607953L;
    /**
     * Marks an unset repeating period; save treats null or empty as a period of 0.
     */
    private static final String NOT_DEFINED = null;

    /**
     * mode decides whether save calls createSchedule or modifyScheduledJob.
     */
    private static final int CREATE_SCHEDULE_MODE = 0;
    private static final int UPDATE_SCHEDULE_MODE = 1;

    private SchedulerService schedulerService;
    private int mode;
    /**
     * Fixed at construction; the default unit and the unit check both depend on this list, with
     * the first entry (seconds, value 1) as the fallback.
     */
    private final List<Period> schPeriods;

    private Long jobId;
    /**
     * Held as text from the form and parsed only during validation and save.
     */
    private String schRepeatingPeriod;
    private int schRepeatingType;
    private long schRepeatingUnit;
    private Date schEndRepeating;
    private boolean schStartMissedJobs;
    private Date schScheduleTime;
    private String workflowName;   
    private String schGroupId;
    private String schDescription;
    private String schStatus;
    private String schServiceId;
    
    public SchedulerManager() {
        this.schedulerService = new SchedulerService();
        this.mode = CREATE_SCHEDULE_MODE;
        // Must be assigned before the repeating-unit default below reads getSchPeriods().get(0).
        this.schPeriods = getExistingPeriods();
        
        // repeating type 1 is relative, 2 is absolute
        this.schScheduleTime       = new Date(System.currentTimeMillis());
        this.schRepeatingPeriod    = NOT_DEFINED;
        this.schRepeatingType      = 1;
        this.schRepeatingUnit      = getSchPeriods().get(0).getValue();
        this.schEndRepeating       = null;
        this.schStartMissedJobs    = false;
        this.schStatus             = null;
        this.schDescription        = null;
        this.schServiceId          = null;
        this.schGroupId            = null;
        this.jobId                 = null;
        this.workflowName          = null;
    }
    
    // Initiates the scheduling of a new workflow
    public void setCreateSchedule(String workflowName) {

        // jobId is cleared below, so getTitle shows the workflow name and save creates a new job.
        this.mode = CREATE_SCHEDULE_MODE;
        this.schScheduleTime       = new Date(System.currentTimeMillis());
        this.schRepeatingPeriod    = NOT_DEFINED;
        this.schRepeatingType      = 1;
        this.schRepeatingUnit      = getSchPeriods().get(0).getValue();
        this.schEndRepeating       = null;
        this.schStartMissedJobs    = false;
        this.schStatus             = null;
        this.schDescription        = null;
        this.schServiceId          = null;
        this.schGroupId            = null;
        this.jobId                 = null;
        this.workflowName          = workflowName;
    }

    // Initiates the update of an existing scheduled workflow
    public void setModifySchedule(String jobId) {

        // The mode switches even when jobId is null; the method then returns and the fields keep
        // their previous values.
        this.mode = UPDATE_SCHEDULE_MODE;

        if (jobId == null)
            return;

        // Parsing happens outside the try, so non-numeric text throws NumberFormatException to the
        // caller instead of producing a message.
        this.jobId = new Long(jobId);

        try {
            ScheduledJobDescriptor job = schedulerService.getScheduledJob(this.jobId);
            ScheduleInfo info = job.getScheduleInfo();
            // The values go through the setters, so an unknown repeating type or unit from the
            // stored job becomes 1 or the first period. The numeric period becomes text, for
            // example 5 becomes "5".
            setSchScheduleTime(new Date(info.getScheduleTime()));
            setSchRepeatingPeriod(info.getRepeatingPeriod() + "");
            setSchRepeatingType(info.getRepeatingType());
            setSchRepeatingUnit(info.getRepeatingPeriodUnit());
            setSchEndRepeating(new Date(info.getEndRepeating()));
            setSchStartMissedJobs(info.isHandlePastSchedulings());
            setSchGroupId(info.getGroupId());
            setSchDescription(info.getDescription());
            setSchServiceId(job.getServiceId());
            setSchStatus(info.getStatus());
            setWorkflowName(job.getName());
    
        } catch (Exception e) {
            // Any lookup failure shows the exception text as an error, and fields set before the
            // failure keep their new values.
            FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
            FacesContext.getCurrentInstance().addMessage(null, message);
        }
    }

    public void save() {
        
        FacesMessage message = null;
        
        try {
            // validateSchedule adds its own messages; when it fails, nothing is sent to the
            // service and no success message appears.
            if (validateSchedule()) {
                
                // Create a scheduleInfo object
                
                long scheduleTime = schScheduleTime.getTime();
                
                long repeatingPeriod;
                try {
                    // Null or empty text becomes 0. validateSchedule has already rejected
                    // non-numeric text, so the catch falls back to 0 only as a guard.
                    repeatingPeriod = schRepeatingPeriod == null  || schRepeatingPeriod.isEmpty() ? 0 : new Long(schRepeatingPeriod).longValue();
                } catch (NumberFormatException e) {
                    repeatingPeriod = 0;
                }
                
                long repeatingUnit = schRepeatingUnit;
                long endRepeating  = schEndRepeating == null ? 0 : schEndRepeating.getTime();
                int  repeatingType = schRepeatingType;
                // A period of 0 also sends a unit of 0, so a one-time job carries no unit. For
                // example, period "" gives 0 and 0, while period "2" with unit 3 gives 2 and 3
                // (every 2 hours, by the unit table below).
                ScheduleInfo scheduleInfo = new ScheduleInfo( scheduleTime, 
                                                              repeatingPeriod, 
                                                              repeatingPeriod == 0 ? 0 : repeatingUnit, 
                                                              endRepeating, schGroupId, schDescription, schStatus, schServiceId, repeatingType, schStartMissedJobs);
                
                if (mode == CREATE_SCHEDULE_MODE) {
                    Map<String, String> hints = new HashMap<String, String>();
                    hints.put("SERVICE_ID", schServiceId);
                    // The returned job id is placed in the success message, for example "Job X has
                    // been scheduled with job id 42".
                    long id = schedulerService.createSchedule(workflowName, null, scheduleInfo);
                    message = new FacesMessage( FacesMessage.SEVERITY_INFO, 
                                                MsgHandler.getString("1657", "Success"), 
                                                MessageFormat.format( MsgHandler.getString("1730", "Job {0} has been scheduled with job id {1}"), 
                                                workflowName, id));
                    FacesContext.getCurrentInstance().addMessage(null, message);
                    
                } else {
                    // Uses the jobId loaded by setModifySchedule.
                    schedulerService.modifyScheduledJob(jobId, scheduleInfo);
                    message = new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1657", "Success"), MessageFormat.format(MsgHandler.getString("1731", "Scheduled job {0} has been modified"), workflowName));
                    FacesContext.getCurrentInstance().addMessage(null, message);
                }
            }
        } catch (Exception e) {
            // Service or parsing exceptions become a single error message containing the exception
            // text.
            message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
            FacesContext.getCurrentInstance().addMessage(null, message);
        }
    }

    /**
     * Checks every rule without stopping at the first failure, so the user sees all errors at
     * once.
     */
    private boolean validateSchedule() {

        boolean valid = true;
        
        if (schScheduleTime == null) {
            valid = false;
            FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), MsgHandler.getString("1732", "A schedule time is required"));
            FacesContext.getCurrentInstance().addMessage(null, message);
        }
        
        if (schRepeatingPeriod != null && !schRepeatingPeriod.isEmpty()) {
            try {
               @SuppressWarnings("unused")
               Long l = new Long(schRepeatingPeriod);
            } catch (NumberFormatException e) {
                valid = false;
                FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), MessageFormat.format(MsgHandler.getString("1733", "Repeating period {0} is not a valid number"), schRepeatingPeriod));
                FacesContext.getCurrentInstance().addMessage(null, message);
            }
        }

        // The rule is checked again at save time, and the message names the allowed values 1 and
        // 2.
        if (schRepeatingType != 1 && schRepeatingType != 2) {
            valid = false;
            FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), MessageFormat.format(MsgHandler.getString("1734", "Repeating type must be one of {0} or {1}"), 1, 2));
            FacesContext.getCurrentInstance().addMessage(null, message);
        }
        
        return valid;
    }

    public String getTitle() {
        // Shows the job id when modifying, otherwise the workflow name, or "-" when neither is
        // set.
        return this.jobId == null ? ((this.workflowName == null) ? "-" : this.workflowName) : this.jobId + "";
    }

    public long getJobId() {
        return jobId;
    }
    
    /**
     * Text form of the id for the page; it is empty while no job is loaded.
     */
    public String getJobIdAS() {
        return this.jobId == null ? "" : this.jobId.toString();
    }

    public void setJobId(long jobId) {
        this.jobId = new Long(jobId);
    }

    public String getWorkflowName() {
        return workflowName;
    }

    public void setWorkflowName(String workflowName) {
        this.workflowName = workflowName;
    }

    public String getSchRepeatingPeriod() {
        return schRepeatingPeriod;
    }

    public void setSchRepeatingPeriod(String schRepeatingPeriod) {
        this.schRepeatingPeriod = schRepeatingPeriod;
    }

    public int getSchRepeatingType() {
        return schRepeatingType;
    }

    public void setSchRepeatingType(int schRepeatingType) {
        // Any value other than 1 (relative) or 2 (absolute) becomes 1.
        if (schRepeatingType == 2 || schRepeatingType == 1)
            this.schRepeatingType = schRepeatingType;
        else
            this.schRepeatingType = 1;
    }

    /**
     * Name and value pairs that the page uses to offer the two repeating types.
     */
    public String getSchRepeatingTypeRelativeName() {
        return Constants.REPEATING_RELATIVE;
    }
    public int getSchRepeatingTypeRelativeValue() {
        return 1;
    }

    public String getSchRepeatingTypeAbsoluteName() {
        return Constants.REPEATING_ABSOLUTE;
    }
    public int getSchRepeatingTypeAbsoluteValue() {
        return 2;
    }

    public long getSchRepeatingUnit() {
        return schRepeatingUnit;
    }

    public void setSchRepeatingUnit(long schRepeatingUnit) {
        // An unknown unit falls back to the first period. For example, 9 becomes 1 (seconds).
        this.schRepeatingUnit = isValidPeriodUnit(schRepeatingUnit) ? schRepeatingUnit : this.getSchPeriods().get(0).getValue();
    }
    
    /**
     * A linear scan of the period list; the assignment inside the condition records the match and
     * stops at the first equal value. A null list gives false.
     */
    private boolean isValidPeriodUnit(long schRepeatingUnit) {

        boolean match = false;
        if (this.schPeriods != null) {
            for (Period period : this.schPeriods)
                if (match = (period.getValue() == schRepeatingUnit))
                    break;
        }
        return match;
    }

    public Date getSchEndRepeating() {
        return schEndRepeating;
    }

    public void setSchEndRepeating(Date schEndRepeating) {
        this.schEndRepeating = schEndRepeating;
    }

    public boolean getSchStartMissedJobs() {
        return schStartMissedJobs;
    }

    public void setSchStartMissedJobs(boolean schStartMissedJobs) {
        this.schStartMissedJobs = schStartMissedJobs;
    }

    public Date getSchScheduleTime() {
        return schScheduleTime;
    }

    public void setSchScheduleTime(Date schScheduleTime) {
        this.schScheduleTime = schScheduleTime;
    }

    public String getSchGroupId() {
        return schGroupId;
    }

    public void setSchGroupId(String schGroupId) {
        this.schGroupId = schGroupId;
    }

    public String getSchDescription() {
        return schDescription;
    }

    public void setSchDescription(String schDescription) {
        this.schDescription = schDescription;
    }

    public String getSchStatus() {
        // A null status is shown as an empty string.
        return this.schStatus == null ? "" :  this.schStatus;
    }

    public void setSchStatus(String schStatus) {
        this.schStatus = schStatus;
    }

    public String getSchServiceId() {
        return schServiceId;
    }

    public void setSchServiceId(String schServiceId) {
        this.schServiceId = schServiceId;
    }

    public List<Period> getSchPeriods() {
        return schPeriods;
    }

    // period units: 1 second, 2 minute, 3 hour, 4 day, 5 week, 6 month
    private List<Period> getExistingPeriods() { 
        
        // Values 1 to 6 follow the unit order in the comment above. The order matters because
        // index 0 is the default unit.
        List<Period> periods = new ArrayList<Period>(6);
        periods.add(new Period(Constants.PERIOD_SEC,    1L));
        periods.add(new Period(Constants.PERIOD_MIN,    2L));
        periods.add(new Period(Constants.PERIOD_HOUR,   3L));
        periods.add(new Period(Constants.PERIOD_DAY,    4L));
        periods.add(new Period(Constants.PERIOD_WEEK,   5L));
        periods.add(new Period(Constants.PERIOD_MONTH,  6L));
        return periods;
   }
    
    public String getLocale() {
        // The language code of the JVM default locale, for example "en".
        return java.util.Locale.getDefault().getLanguage();
    }

    public String getLocaleDateTimePattern() {
        
        // Always uses the US short date and time pattern, whatever language getLocale reports.
        SimpleDateFormat formatter = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.US);
        return (formatter.toLocalizedPattern());
    }

    /**
     * A label and code pair for one repeating unit. As an inner class it is tied to its enclosing
     * manager, and it is Serializable so that it can be stored with the view state.
     */
    public class Period implements Serializable {

        private static final long serialVersionUID = 4544630722574491810L;
        private final String name;
        private final long   value;

        protected Period(String name, long value) {
        this.name = name;
        this.value = value;
        }
        
        public String getName() {
        return this.name;
        }

        public long getValue() {
        return this.value;
        }
    }
}
