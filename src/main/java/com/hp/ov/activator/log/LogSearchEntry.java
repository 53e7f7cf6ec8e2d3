package com.hp.ov.activator.log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One log entry found by the log search: its fields by HPIAIndexedLoggerEntryFields name, and
 * where it is in its log file.
 */
public class LogSearchEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String uniqueIdentifier;
    private final int messageNo;
    private final HashMap<String, String> fields;

    public LogSearchEntry(String uniqueIdentifier, int messageNo, Map<String, String> fields) {
        this.uniqueIdentifier = uniqueIdentifier;
        this.messageNo = messageNo;
        // Copied, so later changes to the caller's map do not show here; getFields() returns this
        // copy itself.
        this.fields = new HashMap<String, String>(fields);
    }

    public String getUniqueIdentifier() { return uniqueIdentifier; }

    /** The number of the entry in its log file, from 1. */
    public int getMessageNo() { return messageNo; }

    /**
     * Null when the entry has no such field.
     */
    public String getModule() { return fields.get(HPIAIndexedLoggerEntryFields.Module.name()); }

    public String getHostname() { return fields.get(HPIAIndexedLoggerEntryFields.Hostname.name()); }

    /** All fields, for the result table. */
    public Map<String, String> getFields() { return fields; }
}
