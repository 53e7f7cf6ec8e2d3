/*
 * Holds the filter choices of an operator statistics form, including the selected workflows, and
 * turns its begin and end fields into dates. Setters trim every string, and each checkbox-style
 * field counts as selected when its value is non-empty. Callers parse the begin and end dates with
 * their own formatters first. prepareParsedDates then fills any bound still null from
 * OperatorDataProducer.getExtremumDate for the host and workflow selection, and closes the
 * connection it was given.
 */
package com.hp.ov.activator.mwfm.servlet;

import com.hp.ov.activator.stats.OperatorDataProducer;
import com.hp.ov.activator.util.Dates;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <HTML>
 * Values bean
 * </HTML>
 */
public class operatorFilterBean {
    
    private String hostName = "";
    private String beginTime = "";
    private String endTime = "";
    private String beginDate = "";
    private String endDate = "";
    /**
     * Stays -1 until set, and is passed to the date conversion only when a chart is requested.
     */
    private int timeUnit = -1;
    private String multiAxis = "";
    /**
     * Never null: an empty array stands for "no workflows selected" and is passed as such to the
     * extremum lookup.
     */
    private String[] selectedWorkflows = new String[0];
    /**
     * Also never null, for the same reason as the workflow selection.
     */
    private String[] selectedTableHeader = new String[0];
    /**
     * Non-empty means the chart option was selected; it decides which date conversion the parse
     * methods use.
     */
    private String displayChart = "";
    private String durationTime = "";
    private String activationTime = "";
    private String workflowActivations = "";
    private String processingTime = "";
    private String persistenceTime = "";
    private String waitTime = "";
    private String idleTime = "";
    
    /**
     * Null until a parse succeeds or prepareParsedDates supplies a value.
     */
    private Date parsedBeginDate = null;
    private Date parsedEndDate = null;

    public operatorFilterBean() {
        super();
    }

    protected void finalize() {
    }

    public String getMultiAxis() {
        return multiAxis;
    }

    /**
     * True for any non-empty value, e.g. "on"; input of only spaces is trimmed to "" and reads as
     * false.
     */
    public boolean isMultiAxisChecked() {
        return (getMultiAxis() != null) && !getMultiAxis().equals("");
    }

    /**
     * Every trimming setter throws NullPointerException on a null argument instead of storing it.
     */
    public void setMultiAxis(String multiAxis) {
        this.multiAxis = multiAxis.trim();
    }

    public int getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(int timeUnit) {
        this.timeUnit = timeUnit;
    }

    public String[] getSelectedWorkflows() {
        return selectedWorkflows;
    }
    
    public void setSelectedWorkflows(String[] selectedWorkflows) {
        // Null becomes an empty array, so later lookups and loops never see null.
        this.selectedWorkflows = (selectedWorkflows == null) ? new String[0] : selectedWorkflows;
    }

    public String[] getSelectedTableHeader() {
        return selectedTableHeader;
    }

    public void setSelectedTableHeader(String[] selectedTableHeader) {
        this.selectedTableHeader = (selectedTableHeader == null) ? new String[0] : selectedTableHeader;
    }

    public String getHostName() {
        return hostName;
    }
    

    public void setHostName(String hostName) {
        // The trimmed host name is the key prepareParsedDates uses for its lookups.
        this.hostName = hostName.trim();
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime.trim();
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime.trim();
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate.trim();
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate.trim();
    }

    public String getDisplayChart() {
        return displayChart;
    }

    public boolean isDisplayChartChecked() {
        return (getDisplayChart() != null) && !getDisplayChart().equals("");
    }

    public void setDisplayChart(String displayChart) {
        this.displayChart = displayChart.trim();
    }

    public String getDurationTime() {
        return durationTime;
    }

    /**
     * The is...Checked methods all apply the same test, so any non-empty value selects that
     * measure.
     */
    public boolean isDurationTimeChecked() {
        return (getDurationTime() != null) && !getDurationTime().equals("");
    }

    public void setDurationTime(String durationTime) {
        this.durationTime = durationTime.trim();
    }

    public String getActivationTime() {
        return activationTime;
    }

    public boolean isActivationTimeChecked() {
        return (getActivationTime() != null) && !getActivationTime().equals("");
    }

    public void setActivationTime(String activationTime) {
        this.activationTime = activationTime.trim();
    }

    public String getWorkflowActivations() {
        return workflowActivations;
    }

    public boolean isWorkflowActivationsChecked() {
        return (getWorkflowActivations() != null) && !getWorkflowActivations().equals("");

    }

    public void setWorkflowActivations(String workflowActivations) {
        this.workflowActivations = workflowActivations.trim();
    }

    public String getProcessingTime() {
        return processingTime;
    }

    public boolean isProcessingTimeChecked() {
        return (getProcessingTime() != null) && !getProcessingTime().equals("");
    }

    public void setProcessingTime(String processingTime) {
        this.processingTime = processingTime.trim();
    }

    public String getPersistenceTime() {
        return persistenceTime;
    }

    public boolean isPersistenceTimeChecked() {
        return (getPersistenceTime() != null) && !getPersistenceTime().equals("");
    }

    public void setPersistenceTime(String persistenceTime) {
        this.persistenceTime = persistenceTime.trim();
    }

    public String getWaitTime() {
        return waitTime;
    }

    public boolean isWaitTimeChecked() {
        return (getWaitTime() != null) && !getWaitTime().equals("");
    }

    public void setWaitTime(String waitTime) {
        this.waitTime = waitTime.trim();
    }
    
    public String getIdleTime() {
        return idleTime;
    }

    public boolean isIdleTimeChecked() {
        return (getIdleTime() != null) && !getIdleTime().equals("");
    }

    public void setIdleTime(String idleTime) {
        this.idleTime = idleTime.trim();
    }
    
    /**
     * With a chart, the time unit is passed as an extra argument; false marks the begin bound. The
     * field always takes the conversion's result, so a failed parse replaces an earlier date with
     * null, and the boolean reports success.
     */
    public boolean parseBeginDate(SimpleDateFormat dateFormatter, SimpleDateFormat timeFormatter) throws NullPointerException {
        if(isDisplayChartChecked()) {
            parsedBeginDate = Dates.convertCheckDate(dateFormatter, getBeginDate(), timeFormatter, getBeginTime(), false, getTimeUnit());
        } else {
            parsedBeginDate = Dates.convertCheckDate(dateFormatter, getBeginDate(), timeFormatter, getBeginTime(), false);
        }
        
        return (parsedBeginDate != null);
    }    

    /**
     * Same as parseBeginDate for the end fields, passing true as the bound flag.
     */
    public boolean parseEndDate(SimpleDateFormat dateFormatter, SimpleDateFormat timeFormatter) throws NullPointerException {
        if(isDisplayChartChecked()) {
            parsedEndDate = Dates.convertCheckDate(dateFormatter, getEndDate(), timeFormatter, getEndTime(), true, getTimeUnit());
        } else {
            parsedEndDate = Dates.convertCheckDate(dateFormatter, getEndDate(), timeFormatter, getEndTime(), true);
        }
        
        return (parsedEndDate != null);
    }    
    
    
    /**
     * Only null bounds are queried, with true for begin and false for end, and each query is
     * filtered by the selected workflows. The connection is closed at the end even when no query
     * was needed, so callers must not use it after this call.
     */
    public void prepareParsedDates(Connection db) throws Exception {
        if(parsedBeginDate == null){
            parsedBeginDate = OperatorDataProducer.getExtremumDate(db, hostName, true, getSelectedWorkflows());
        } 
        if(parsedEndDate == null){
            parsedEndDate = OperatorDataProducer.getExtremumDate(db, hostName, false, getSelectedWorkflows());
        }
        
        db.close();
    }

    /**
     * Can still be null if neither a parse nor prepareParsedDates has set it.
     */
    public Date getParsedBeginDate() {
        return parsedBeginDate;
    }

    public Date getParsedEndDate() {
        return parsedEndDate;
    }

}
