package com.hp.ov.activator.log;

/** The fields of an indexed log entry, by the names the log search queries use. */
public enum HPIAIndexedLoggerEntryFields {
    /**
     * Each constant's name() is the key of its field in LogSearchEntry.
     */
    Message, Level, Module, Component, Part, Topic, ServiceId, ID, Date, Time, Day, Hostname, Thread, Key
}
