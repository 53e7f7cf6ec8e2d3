/*
 * Holds the filter choices of an administrator statistics form and turns its begin and end fields
 * into dates. Setters trim every string, and a checkbox-style field counts as selected whenever
 * its value is non-empty. Callers run parseBeginDate and parseEndDate with their own formatters.
 * Then prepareParsedDates fills any bound that is still null from
 * AdministratorDataProducer.getExtremumDate for the host. The parsed getters return whatever those
 * steps left.
 */
package com.hp.ov.activator.mwfm.servlet;

import com.hp.ov.activator.stats.AdministratorDataProducer;
import com.hp.ov.activator.util.Dates;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <HTML>
 * Values bean
 * </HTML>
 */
public class administratorFilterBean {
    private String hostName = "";
    private String beginTime = "";
    private String endTime = "";
    private String beginDate = "";
    private String endDate = "";
    /**
     * Stays -1 until set, and is handed to the date conversion only when a chart is requested.
     */
    private int timeUnit = -1;
    /**
     * Non-empty means the chart option was selected; this choice decides which conversion the
     * parse methods call.
     */
    private String displayChart = "";
    private String multiAxis = "";
    /**
     * Never null: the default and the setter both use an empty array for "no selection".
     */
    private String[] selectedTableHeader = new String[0];
    private String workerThreadsInUse = "";
    private String activationThreadsInUse = "";
    private String runningWF = "";
    private String activations = "";
    private String logedInUsers = "";

    /**
     * Null until a parse succeeds or prepareParsedDates supplies a value from the statistics data.
     */
    private Date parsedBeginDate = null;
    private Date parsedEndDate = null;

    public administratorFilterBean() {
        super();
    }

    protected void finalize() {
    }

    public String getMultiAxis() {
        return multiAxis;
    }

    /**
     * True for any non-empty value, e.g. "on"; a value of only spaces is trimmed to "" by the
     * setter and reads as false.
     */
    public boolean isMultiAxisChecked() {
        return (getMultiAxis() != null) && !getMultiAxis().equals("");
    }

    /**
     * Calling trim() here means a null argument throws NullPointerException instead of being
     * stored.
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

    /**
     * The trimmed host name is also the key prepareParsedDates passes when it looks up missing
     * bounds.
     */
    public void setHostName(String newHostName) {
        hostName = newHostName.trim();
    }


    public String getHostName() {
        return hostName;
    }

    public void setBeginTime(String newBeginTime) {
        beginTime = newBeginTime.trim();
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String newEndTime) {
        endTime = newEndTime.trim();
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String newBeginDate) {
        beginDate = newBeginDate.trim();
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String newEndDate) {
        endDate = newEndDate.trim();
    }

    public String getDisplayChart() {
        return displayChart;
    }

    public boolean isDisplayChartChecked() {
        return (getDisplayChart() != null) && !getDisplayChart().equals("");
    }

    public void setDisplayChart(String newDisplayChart) {
        displayChart = newDisplayChart.trim();
    }

    public String[] getSelectedTableHeader() {
        return selectedTableHeader;
    }

    /**
     * Null is replaced by an empty array, so callers can iterate the getter's result without a
     * null check.
     */
    public void setSelectedTableHeader(String[] selectedTableHeader) {
        this.selectedTableHeader = (selectedTableHeader == null) ? new String[0] : selectedTableHeader;
    }

    public String getWorkerThreadsInUse() {
        return workerThreadsInUse;
    }

    public boolean isWorkerThreadsInUseChecked() {
        return (getWorkerThreadsInUse() != null) && !getWorkerThreadsInUse().equals("");
    }

    public void setWorkerThreadsInUse(String workerThreadsInUse) {
        this.workerThreadsInUse = workerThreadsInUse.trim();
    }

    public String getActivationThreadsInUse() {
        return activationThreadsInUse;
    }

    public boolean isActivationThreadsInUseChecked() {
        return (getActivationThreadsInUse() != null) && !getActivationThreadsInUse().equals("");
    }

    public void setActivationThreadsInUse(String activationThreadsInUse) {
        this.activationThreadsInUse = activationThreadsInUse.trim();
    }

    public String getRunningWF() {
        return runningWF;
    }

    public boolean isRunningWFChecked() {
        return (getRunningWF() != null) && !getRunningWF().equals("");
    }

    public void setRunningWF(String runningWF) {
        this.runningWF = runningWF.trim();
    }

    public String getActivations() {
        return activations;
    }

    public boolean isActivationsChecked() {
        return (getActivations() != null) && !getActivations().equals("");
    }

    public void setActivations(String activations) {
        this.activations = activations.trim();
    }

    public String getLogedInUsers() {
        return logedInUsers;
    }

    public boolean isLogedInUsersChecked() {
        return (getLogedInUsers() != null) && !getLogedInUsers().equals("");
    }

    public void setLogedInUsers(String logedInUsers) {
        this.logedInUsers = logedInUsers.trim();
    }

    /**
     * With a chart, the time unit is passed as an extra argument; the false flag marks this as the
     * begin bound, while parseEndDate passes true. The field takes whatever the conversion
     * returns, so a failed parse resets an earlier date to null, and the boolean reports success.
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
     * Mirrors parseBeginDate for the end fields, passing true as the bound flag.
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
     * Only null bounds are queried, so a date parsed from the form always wins; begin asks with
     * true and end with false. The connection is used but not closed here, so the caller keeps
     * ownership of it.
     */
    public void prepareParsedDates(Connection db) throws Exception {
        if(parsedBeginDate == null){
            parsedBeginDate = AdministratorDataProducer.getExtremumDate(db, hostName, true);
        } 
        if(parsedEndDate == null){
            parsedEndDate = AdministratorDataProducer.getExtremumDate(db, hostName, false);
        }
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
