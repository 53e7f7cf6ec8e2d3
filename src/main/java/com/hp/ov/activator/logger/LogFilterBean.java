package com.hp.ov.activator.logger;

import com.hp.ov.activator.util.Dates;

import java.text.SimpleDateFormat;

/**
 * This bean supports filtering of logs
 */
public class LogFilterBean {
    
    protected void finalize() {

    }
    
    /**
     * Fields start as empty strings rather than null, so isEmptyBean can call equals without a
     * null check.
     */
    private String hostName = ""; //$NON-NLS-1$
    private String beginDate = ""; //$NON-NLS-1$
    private String beginTime = ""; //$NON-NLS-1$
    
    public String getHostName() {
        return this.hostName;
    }
    
    public void setHostName(String v) {
        this.hostName = v;
    }

// --------------------------------------------------------------------------------------------------------------- begin time
    public String getBeginTime() {
        return beginTime;
    }
    
    public void setBeginTime(String v) {
        // trim makes a null argument throw NullPointerException, and surrounding blanks never
        // count as a value.
        this.beginTime = v.trim();
    }
    
// --------------------------------------------------------------------------------------------------------------- begin date
    public String getBeginDate() {
        return this.beginDate;
    }
    
    public void setBeginDate(String v) {
        this.beginDate = v.trim();
    }

    /**
     * 
     * @param dateFormat
     * @param timeFormat
     * @return false if fails, true otherwise
     */
    public boolean parseBeginDate(SimpleDateFormat dateFormat, SimpleDateFormat timeFormat)
    throws NullPointerException {
        
        // True only when the combined date and time parse to a non-null result. Nothing is stored;
        // this only validates the two fields.
        return (Dates.convertCheckDate(dateFormat, getBeginDate(),
            timeFormat, getBeginTime(), false) != null);
    }
    
    /**
     * clear this filter
     */
    public void clear() {
        this.hostName = ""; //$NON-NLS-1$
        this.beginDate = ""; //$NON-NLS-1$
        this.beginTime = ""; //$NON-NLS-1$
    }
    
    /**
     * check if whole filter is empty
     * @return true/false
     */
    public boolean isEmptyBean() {
        // The filter is empty only if all three fields are exactly "", which is the state clear()
        // sets.
        if (!getHostName().equals("")) {  //$NON-NLS-1$
            return false;
        } // else: continue

        if (!getBeginDate().equals("")) { //$NON-NLS-1$
            return false;
        } // else: continue

        if (!getBeginTime().equals("")) { //$NON-NLS-1$
            return false;
        } // else: continue

        return true;
    }
}
