/*
 * Describes a job the scheduler will start, with its timing held in the public scheduleInfo field.
 * The lowercase-named getters read their values through that field.
 */
package com.hp.ov.activator.mwfm;

/** A job the scheduler will start. */
public class ScheduledJobDescriptor extends JobDescriptor {

    private static final long serialVersionUID = 1L;

    public ScheduleInfo scheduleInfo;

    public ScheduleInfo getScheduleInfo() { return scheduleInfo; }
    /**
     * Each of these delegating getters throws NullPointerException while scheduleInfo is still
     * null.
     */
    public long getRepeatingperiod() { return scheduleInfo.getRepeatingPeriod(); }
    public long getEndrepeating() { return scheduleInfo.getEndRepeating(); }
    /**
     * Widens the int repeating type to long.
     */
    public long getRepeatingtype() { return scheduleInfo.getRepeatingType(); }
    public String getGroupid() { return scheduleInfo.getGroupId(); }
    public boolean isHandlePastSchedulings() { return scheduleInfo.isHandlePastSchedulings(); }
}
