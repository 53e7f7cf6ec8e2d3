/*
 * Business hours for one day of the week: start and end hour and minute, am/pm strings, a
 * weekly-holiday flag, an index and a day name. There are two setter families. The plain setters
 * assign values as given. The *UI setters and the time-string setters mark the bean dirty, but
 * only when the value actually changes, so dirty records whether the user edited this day. In
 * twelve-hour mode the hour 12 is stored as 0 and shown as 12. normalize keeps hours within
 * 0..maxHour and minutes within 0..maxMin.
 */
package com.hp.ov.activator.jsf.businesscalendar;

import java.io.Serializable;

/**
 * Javabean representing a business hours of a day in a week
 */
public class WeeklyCalendarBean implements Serializable {
	private static final long serialVersionUID = 6494551989342175684L;

        /**
         * Set to true by the UI and time-string setters. This class never resets it, so it is
         * cleared only through setDirty.
         */
        private boolean dirty = false;
        private boolean weeklyHoliday;
	private int startHour = 0;
	private int startMin = 0;
        /**
         * Starts as null. setAmpmStartUI calls equals on it, so a value must be set before that
         * setter runs. The same holds for ampmEnd.
         */
        private String ampmStart;
        public boolean isDirty() { return dirty; }
        public void setDirty(boolean dirty) {this.dirty = dirty; }
        private int endHour = 0;
        private int endMin = 0;
        private String ampmEnd;
        private int index;
        private String weekName;
        private boolean twelveHourFormat;
        /**
         * The upper limits that normalize applies. The defaults of 23 and 59 fit a
         * twenty-four-hour clock.
         */
        private int maxHour = 23;
        private int maxMin = 59;
        
        public boolean isTwelveHourFormat() {
            return twelveHourFormat;
        }

        public void setTwelveHourFormat(boolean twelveHourFormat) {
            this.twelveHourFormat = twelveHourFormat;
        }
        
        public int getStartHour() {
            return startHour;
        }

        public void setStartHour(int startHour) {
            this.startHour = startHour;
        }

        public int getStartHourUI() {
            // In twelve-hour mode a stored 0 is shown as 12. In twenty-four-hour mode 0 is shown
            // as 0.
            if (twelveHourFormat && startHour==0) return 12;
		return startHour;
        }

        public void setStartHourUI(int startHour) {
            int h = startHour;
            // Maps the displayed 12 back to a stored 0, so in twelve-hour mode an input of 12 and
            // an input of 0 store the same value.
            if (twelveHourFormat && h==12) h = 0;
            // Dirty is set only on a real change, so submitting the same value again leaves the
            // bean clean.
            if (this.startHour != h) {
                this.startHour = h;
                this.setDirty(true);
            }
        }

        public int getStartMin() {
            return startMin;
        }

        public void setStartMin(int startMin) {
            this.startMin = startMin;
        }
        public int getStartMinUI() {
		return startMin;
        }

        public void setStartMinUI(int startMin) {
            if (this.startMin != startMin) {
                this.startMin = startMin;
                this.setDirty(true);
            }
        }

        public int getEndHour() {
            return endHour;
        }

        public void setEndHour(int endHour) {
            this.endHour = endHour;
        }

        public int getEndHourUI() {
            if (twelveHourFormat && endHour==0) return 12;
		return endHour;
        }

        public void setEndHourUI(int endHour) {
            int h = endHour;
            if (twelveHourFormat && h==12) h = 0;
            if (this.endHour != h) {
                this.endHour = h;
                this.setDirty(true);
            }
        }

        public int getEndMin() {
            return endMin;
        }

        public void setEndMin(int endMin) {
            this.endMin = endMin;
        }

        public int getEndMinUI() {
		return endMin;
        }

        public void setEndMinUI(int endMin) {
            if (this.endMin != endMin) {
                this.endMin = endMin;
                this.setDirty(true);
            }
        }

        public String getWeekName() {
            return weekName;
        }

        public void setWeekName(String weekName) {
            this.weekName = weekName;
        }

        public int getMaxHour() {
            return maxHour;
        }

        public void setMaxHour(int maxHour) {
            this.maxHour = maxHour;
        }

        public int getMaxMin() {
            return maxMin;
        }

        public void setMaxMin(int maxMin) {
            this.maxMin = maxMin;
        }
        
    public boolean isWeeklyHoliday() {
        return weeklyHoliday;
    }

    public void setWeeklyHoliday(boolean weeklyHoliday) {
        this.weeklyHoliday = weeklyHoliday;
    }
        
        public boolean isWeeklyHolidayUI() {
            return weeklyHoliday;
        }

        public void setWeeklyHolidayUI(boolean weeklyHoliday) {
                if (this.weeklyHoliday != weeklyHoliday) {
                    this.weeklyHoliday = weeklyHoliday;
                    this.setDirty(true);
                }
        }

        public String getAmpmStart() {
            return ampmStart;
        }

        public void setAmpmStart(String ampmStart) {
            // Logs through Debug, which needs a current FacesContext. getAmpmEnd and getAmpmEndUI
            // do the same.
            plnDebug("getAmpmStart(): " + ampmStart);
            this.ampmStart = ampmStart;
        }

        public String getAmpmStartUI() {
            return ampmStart;
        }

        public void setAmpmStartUI(String ampmStart) {
            if (this.ampmStart.equals(ampmStart) == false) {
                    this.ampmStart = ampmStart;
                    this.setDirty(true);
            }
        }

        public String getAmpmEnd() {
            plnDebug("getAmpmEnd(): "+ampmEnd);
            return ampmEnd;
        }

        public void setAmpmEnd(String ampmEnd) {
            this.ampmEnd = ampmEnd;
        }

        public String getAmpmEndUI() {
            plnDebug("getAmpmEnd(): "+ampmEnd);
            return ampmEnd;
        }

        public void setAmpmEndUI(String ampmEnd) {
            if (this.ampmEnd.equals(ampmEnd) == false) {
                this.ampmEnd = ampmEnd;
                this.setDirty(true);
            }
        }
        
    public WeeklyCalendarBean() {
    }
        
    public String getStartTimeString() {  // hh:mm
        // normalize runs first, so this getter can change stored fields. For example, in
        // twelve-hour mode with startHour 12 and startMin 5, it stores 0 and returns "12:05". In
        // twenty-four-hour mode, 7 and 5 give "07:05".
        normalize();
        String s = intToString(startHour);
        if (twelveHourFormat && startHour==0) s = "12";
        return s + ":" + intToString(startMin);
    }

    public void setStartTimeString(String t) { // hh:mm
        plnDebug("setStartTimeString(): " + t);
        // If the input matches the current rendering, nothing is parsed and dirty stays unchanged.
        if (t.equals(getStartTimeString()))
            return;

        // Parsed values are clamped afterwards. For example, "25:70" with the default limits
        // becomes 23:59. Dirty is set even if the clamped result equals the old value.
        stringToTime(t, true);
        normalize();
        this.setDirty(true);
    }

    public String getEndTimeString() {
        normalize();
        String s = intToString(endHour);
        if (twelveHourFormat && endHour==0) s = "12";
        return s + ":" + intToString(endMin);
    }

    public void setEndTimeString(String t) { // hh:mm 
        plnDebug("setEndTimeString(): " + t);
        if (t.equals(getEndTimeString()))
            return;

        stringToTime(t, false);
        normalize();
        this.setDirty(true);
    }

    private void stringToTime (String t, boolean start) {
        if(t.indexOf(":")<0)
           throw new RuntimeException("Time '"+t+"' string must contain ':' character");
        // Underscores are removed and only the first two colon-separated parts are used. For
        // example, "__:30" gives an hour of "" (which becomes 0) and a minute of 30.
        String hr = t.split(":")[0].replaceAll("_",""); 
        String mn = t.split(":")[1].replaceAll("_",""); 
        if(start) {
            startHour = stringToInt(hr);
            startMin = stringToInt(mn);
        }
        else {
            endHour = stringToInt(hr);
            endMin = stringToInt(mn);
        }
    }
        
    private int stringToInt(String s) {
        // null or an empty string gives 0. Non-digit text raises a RuntimeException. "-5" parses
        // to -5, which normalize then raises to 0.
        if(s==null || s.equals("")) return 0;
        try{
            return Integer.parseInt(s);
        }
        catch(NumberFormatException e) {
            throw new RuntimeException("Hour/min '"+s+"' must only contain digits");
        }
    }

    private void normalize () {
        // 12 becomes 0 before clamping, so in twelve-hour mode a stored hour is never 12.
        if (twelveHourFormat == true) {
            if (startHour == 12) startHour = 0;
            if (endHour == 12) endHour = 0;
        }
        if (startHour > maxHour) startHour = maxHour;
        if (startHour < 0) startHour = 0;
        if (startMin > maxMin) startMin = maxMin;
        if (startMin < 0) startMin = 0;
        if (endHour > maxHour) endHour = maxHour;
        if (endHour < 0) endHour = 0;
        if (endMin > maxMin) endMin = maxMin;
        if (endMin < 0) endMin = 0;
    }

    private String intToString(int i) {
        // Pads one-digit values, so 5 becomes "05" and 12 stays "12". Callers normalize first, so
        // the value is never negative here.
        return (i<10) ? "0" + i : "" + i;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
    
    private void plnDebug(String line) {
        // Debug.println always looks up the FacesContext, even when debugging is off.
        Debug.println(this.getClass().getSimpleName(), line);
    }
    
    public String toString(){
        // Uses the raw fields without normalizing, so an unset am/pm string prints as "null" and
        // minutes are not padded.
        return weekName+"("+index+"): "+
               startHour+":"+startMin+ampmStart+
               " - "+ endHour+":"+endMin+ampmEnd+
               " - "+ (weeklyHoliday?"HOLIDAY":"WORKDAY");
    }
	
}
