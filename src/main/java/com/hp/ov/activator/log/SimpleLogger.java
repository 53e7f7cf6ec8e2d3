package com.hp.ov.activator.log;

/** A logger taking one message a level. */
public interface SimpleLogger {

    void error(String message);

    void warning(String message);

    void info(String message);

    void debug(String message);

    void debug2(String message);
}
