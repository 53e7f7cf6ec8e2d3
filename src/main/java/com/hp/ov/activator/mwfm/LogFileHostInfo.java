package com.hp.ov.activator.mwfm;

import java.io.Serializable;

/** The host a log entry was written on and the name of its log file in that host's log directory. */
public class LogFileHostInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String host;
    private final String logFileName;

    /**
     * Both values are kept as given, nulls included, and never change afterwards.
     */
    public LogFileHostInfo(String host, String logFileName) {
        this.host = host;
        this.logFileName = logFileName;
    }

    public String getHost() { return host; }

    public String getLogFileName() { return logFileName; }
}
