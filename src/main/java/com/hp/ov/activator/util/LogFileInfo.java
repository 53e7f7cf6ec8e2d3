package com.hp.ov.activator.util;

/** A log file as the log viewer lists it: its name and when it was last written. */
public class LogFileInfo {

    private final String fileName;
    private final long lastModified;

    /**
     * Holds the values as given; the file itself is not read or checked here.
     */
    public LogFileInfo(String fileName, long lastModified) {
        this.fileName = fileName;
        this.lastModified = lastModified;
    }

    public String getFileName() { return fileName; }

    public long getLastModified() { return lastModified; }
}
