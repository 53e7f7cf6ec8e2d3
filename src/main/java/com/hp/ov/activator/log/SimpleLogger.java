package com.hp.ov.activator.log;

/** A logger with the five levels the console's parts write at. */
public interface SimpleLogger {

    /**
     * Each method takes the finished message text; nothing is formatted.
     */
    void error(String message);

    void warning(String message);

    void info(String message);

    void debug(String message);

    void debug2(String message);
}
