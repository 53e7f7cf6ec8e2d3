/*
 * Holds when a scheduled job runs and how it repeats, as immutable values set once through one of
 * two public constructors. Both public constructors forward to a private one that also records in
 * full whether serviceId, repeatingType and handlePastSchedulings were supplied.
 * WFManager.startJob and modifyScheduledJob take an instance, so a reader can check isFull to tell
 * supplied values from defaults. As an example of the unit codes, period 2 with unit 3 reads as
 * two hours.
 */
package com.hp.ov.activator.mwfm;

import java.io.Serializable;

/**
 * When a scheduled job runs. Unit codes 1 second, 2 minute, 3 hour, 4 day, 5 week, 6 month; type 1
 * relative (the next run counts from the last run), 2 absolute (from the schedule time).
 */
public class ScheduleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long scheduleTime, repeatingPeriod, repeatingPeriodUnit, endRepeating;
    private final String groupId, description, status, serviceId;
    private final int repeatingType;
    private final boolean handlePastSchedulings;
    /** Whether the three last fields were given (the short constructor keeps the old ones). */
    private final boolean full;

    /**
     * Fills the three later values with defaults: serviceId null, repeatingType 1 (relative) and
     * handlePastSchedulings false, and marks the instance as not full.
     */
    public ScheduleInfo(long time, long period, long unit, long end, String group, String descr, String status) {
        this(time, period, unit, end, group, descr, status, null, 1, false, false);
    }

    public ScheduleInfo(long time, long period, long unit, long end, String group, String descr, String status,
            String serviceId, int repeatingType, boolean handlePast) {
        // Marks the instance as full even when the caller passes the same values the short
        // constructor uses as defaults, so isFull reflects how the object was made, not what it
        // holds.
        this(time, period, unit, end, group, descr, status, serviceId, repeatingType, handlePast, true);
    }

    /**
     * Private, so only the two public constructors can set full, and full cannot contradict which
     * arguments were given.
     */
    private ScheduleInfo(long time, long period, long unit, long end, String group, String descr, String status,
            String serviceId, int repeatingType, boolean handlePast, boolean full) {
        this.scheduleTime = time;
        this.repeatingPeriod = period;
        this.repeatingPeriodUnit = unit;
        this.endRepeating = end;
        this.groupId = group;
        this.description = descr;
        this.status = status;
        this.serviceId = serviceId;
        this.repeatingType = repeatingType;
        this.handlePastSchedulings = handlePast;
        this.full = full;
    }

    public long getScheduleTime() { return scheduleTime; }
    public long getRepeatingPeriod() { return repeatingPeriod; }
    public long getRepeatingPeriodUnit() { return repeatingPeriodUnit; }
    public long getEndRepeating() { return endRepeating; }
    public String getGroupId() { return groupId; }
    public String getDescription() { return description; }
    public String getStatus() { return status; }
    public String getServiceId() { return serviceId; }
    public int getRepeatingType() { return repeatingType; }
    public boolean isHandlePastSchedulings() { return handlePastSchedulings; }
    /**
     * False means serviceId, repeatingType and handlePastSchedulings hold defaults, not caller
     * values.
     */
    public boolean isFull() { return full; }
}
