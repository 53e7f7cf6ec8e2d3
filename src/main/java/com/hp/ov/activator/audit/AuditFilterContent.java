/*
 * Holds filter criteria as string properties keyed by names such as HostName or BeginDate, and
 * turns the date and time entries into the two bounds of a range. Setters go through put(), which
 * drops blank values, so each has method is true only for a value set non-blank. Dates and times
 * are stored as milliseconds text and rebuilt by date(). Audit reads text criteria through get()
 * and the range through begin() and end(); format() checks that range before writing the
 * properties out, and parse() loads such text back.
 */
package com.hp.ov.activator.audit;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

/**
 * The criteria of an audit filter. Blank values count as absent. A begin or end date and a time
 * of day combine into one bound (a missing date is today; a missing time is the start or the end
 * of the day). Stored filters keep it as the text of format(), read back with parse().
 */
public class AuditFilterContent implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Keys that name a filter but select nothing. */
    private static final String[] NAMING = {"Name", "Solution", "Role"};

    /**
     * Values set through the setters are never blank; parse() loads whatever the text holds.
     */
    private final Properties values = new Properties();

    public static AuditFilterContent parse(String text) throws IOException {
        AuditFilterContent afc = new AuditFilterContent();
        // Properties.load reads key=value lines into the new object, undoing the escaping that
        // format() writes.
        afc.values.load(new StringReader(text));
        return afc;
    }

    public String format() throws AuditValidationException {
        Date begin = begin(), end = end();
        // Checked on the combined bounds, not the raw fields: the same begin and end date with no
        // times gives 00:00:00.000 to 23:59:59.999 and passes, while an end time before the begin
        // time on that same day fails.
        if (begin != null && end != null && begin.after(end)) {
            throw new AuditValidationException("The end of the date/time range is before its beginning");
        }
        StringWriter out = new StringWriter();
        try {
            // Properties.store writes its own time-stamp comment line before the escaped key=value
            // pairs; a StringWriter does not throw IOException in practice.
            values.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }

    /** True when no criterion selects records (name, solution and role select none). */
    public boolean isEmpty() {
        // Only keys other than Name, Solution and Role count, so a filter holding just a name and
        // solution is empty.
        for (String key : values.stringPropertyNames()) {
            if (!Arrays.asList(NAMING).contains(key)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Package-private so Audit can read criteria by key; null when the key is absent.
     */
    String get(String key) {
        return values.getProperty(key);
    }

    private void put(String key, String value) {
        // Blank means null, empty or only whitespace, and it removes the key, so clearing a field
        // clears the criterion. Non-blank values are kept untrimmed.
        if (value == null || value.trim().isEmpty()) {
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
    }

    private Date date(String key) {
        // Values are milliseconds since the epoch as text; a value that is not a number makes
        // parseLong throw NumberFormatException.
        return values.containsKey(key) ? new Date(Long.parseLong(get(key))) : null;
    }

    private void putDate(String key, Date value) {
        put(key, value == null ? null : String.valueOf(value.getTime()));
    }

    /** The first moment the filter selects, or null. */
    Date begin() {
        return bound(getBeginDate(), getBeginTime(), false);
    }

    /** The last moment the filter selects, or null. */
    Date end() {
        return bound(getEndDate(), getEndTime(), true);
    }

    /**
     * Works in the default time zone. A missing date keeps today, because Calendar.getInstance
     * starts at now; a missing time keeps 00:00 or 23:59. Example: begin date D with no time gives
     * D 00:00:00.000, and end date D with end time 14:30 gives D 14:30:59.999. Both missing gives
     * null, which leaves that side of the range open.
     */
    private static Date bound(Date date, Date time, boolean end) {
        if (date == null && time == null) {
            return null;
        }
        Calendar result = Calendar.getInstance();
        if (date != null) {
            result.setTime(date);
        }
        result.set(Calendar.HOUR_OF_DAY, end ? 23 : 0);
        result.set(Calendar.MINUTE, end ? 59 : 0);
        // Only hour and minute are taken from the time; its day, seconds and milliseconds are
        // ignored.
        if (time != null) {
            Calendar t = Calendar.getInstance();
            t.setTime(time);
            result.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
            result.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
        }
        // Seconds and milliseconds are set last, so an end bound covers its whole minute.
        result.set(Calendar.SECOND, end ? 59 : 0);
        result.set(Calendar.MILLISECOND, end ? 999 : 0);
        return result.getTime();
    }

    public void addEventType(String eventType) {
        if (eventType != null && !eventType.trim().isEmpty()) {
            // Types accumulate comma-separated in the order added and duplicates are kept: adding
            // A then B stores "A,B". Blank types are ignored.
            put("EventTypes", hasEventTypes() ? get("EventTypes") + "," + eventType : eventType);
        }
    }

    public String[] getEventTypes() {
        // Split on commas back into the added order; null, not an empty array, when none were
        // added.
        return hasEventTypes() ? get("EventTypes").split(",") : null;
    }

    public boolean hasEventTypes() { return values.containsKey("EventTypes"); }

    public String getName() { return get("Name"); }
    public void setName(String v) { put("Name", v); }
    public boolean hasName() { return values.containsKey("Name"); }
    public String getSolution() { return get("Solution"); }
    public void setSolution(String v) { put("Solution", v); }
    public boolean hasSolution() { return values.containsKey("Solution"); }
    public String getRole() { return get("Role"); }
    public void setRole(String v) { put("Role", v); }
    public boolean hasRole() { return values.containsKey("Role"); }
    public String getHostName() { return get("HostName"); }
    public void setHostName(String v) { put("HostName", v); }
    public boolean hasHostName() { return values.containsKey("HostName"); }
    public String getIdentifier() { return get("Identifier"); }
    public void setIdentifier(String v) { put("Identifier", v); }
    public boolean hasIdentifier() { return values.containsKey("Identifier"); }
    public String getOrderId() { return get("OrderId"); }
    public void setOrderId(String v) { put("OrderId", v); }
    public boolean hasOrderId() { return values.containsKey("OrderId"); }
    public String getWorkflowType() { return get("WorkflowType"); }
    public void setWorkflowType(String v) { put("WorkflowType", v); }
    public boolean hasWorkflowType() { return values.containsKey("WorkflowType"); }
    public String getWorkflowState() { return get("WorkflowState"); }
    public void setWorkflowState(String v) { put("WorkflowState", v); }
    public boolean hasWorkflowState() { return values.containsKey("WorkflowState"); }
    public String getClassName() { return get("ClassName"); }
    public void setClassName(String v) { put("ClassName", v); }
    public boolean hasClassName() { return values.containsKey("ClassName"); }
    public String getJobId() { return get("JobId"); }
    public void setJobId(String v) { put("JobId", v); }
    public boolean hasJobId() { return values.containsKey("JobId"); }
    public String getUserName() { return get("UserName"); }
    public void setUserName(String v) { put("UserName", v); }
    public boolean hasUserName() { return values.containsKey("UserName"); }
    public String getWorkflowName() { return get("WorkflowName"); }
    public void setWorkflowName(String v) { put("WorkflowName", v); }
    public boolean hasWorkflowName() { return values.containsKey("WorkflowName"); }
    public String getStepName() { return get("StepName"); }
    public void setStepName(String v) { put("StepName", v); }
    public boolean hasStepName() { return values.containsKey("StepName"); }
    public String getMessage() { return get("Message"); }
    public void setMessage(String v) { put("Message", v); }
    public boolean hasMessage() { return values.containsKey("Message"); }

    /**
     * bound() uses only the day part of a date and only the hour and minute of a time.
     */
    public Date getBeginDate() { return date("BeginDate"); }
    public void setBeginDate(Date v) { putDate("BeginDate", v); }
    public boolean hasBeginDate() { return values.containsKey("BeginDate"); }
    public Date getEndDate() { return date("EndDate"); }
    public void setEndDate(Date v) { putDate("EndDate", v); }
    public boolean hasEndDate() { return values.containsKey("EndDate"); }
    public Date getBeginTime() { return date("BeginTime"); }
    public void setBeginTime(Date v) { putDate("BeginTime", v); }
    public boolean hasBeginTime() { return values.containsKey("BeginTime"); }
    public Date getEndTime() { return date("EndTime"); }
    public void setEndTime(Date v) { putDate("EndTime", v); }
    public boolean hasEndTime() { return values.containsKey("EndTime"); }
}
