/*
 * Writes log lines of the form [pool log name] [level label] message to standard output and drops
 * messages below a threshold. Levels carry values from DEBUG2 at 10 to ERROR at 50. A method
 * prints when the threshold's value is at most the value of its own level: with the default INFO
 * (30), info, warning and error print, while debug and debug2 do not. The threshold is a static
 * field, so setLevel on any instance changes it for all of them. The log name and the labels are
 * looked up once, when the class loads.
 */
package com.hp.ov.activator.resmgr.pooling;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.log.SimpleLogger;

import java.io.Serializable;

public class LazyPoolLogger implements SimpleLogger, Serializable {
    
	private static final long serialVersionUID = -5848810944404616338L;
	
	protected enum LogLevel {
    	
    	DEBUG2(10),
    	DEBUG(20),
    	INFO(30),
    	WARNING(40),
    	ERROR(50);
    	
    	private int value;
    	
    	private LogLevel(int value) {
			this.value = value;
		}
    	
    	public int getValue() {
			return this.value;
		}
    }
	
	private static LogLevel level = LogLevel.INFO;
	
	private static final String LOGNAME = MsgHandler.getString("1505", "POOLUI");
	
	private static final String ERROR = MsgHandler.getString("1270", "ERROR");
	private static final String DEBUG = MsgHandler.getString("1506", "DEBUG");
	private static final String DEBUG2 = MsgHandler.getString("1507", "DEBUG2");
	private static final String INFO = MsgHandler.getString("1508", "INFO");
	private static final String WARNING = MsgHandler.getString("1509", "WARN");
	
	public LazyPoolLogger() {}
	
	public void setLevel(LogLevel level) {
		LazyPoolLogger.level = level;
	}
	
	public LogLevel getLevel() {
		return LazyPoolLogger.level;
	}
	
	public void error(String message) {
		if (this.level.getValue() <= LogLevel.ERROR.getValue())
			System.out.println("[" + LOGNAME + "] [" + ERROR + "] " + message);
	}
	
	public void warning(String message) {
		if (this.level.getValue() <= LogLevel.WARNING.getValue())
			System.out.println("[" + LOGNAME + "] [" + WARNING + "] " + message);
	}

	public void info(String message) {
		if (this.level.getValue() <= LogLevel.INFO.getValue())
			System.out.println("[" + LOGNAME + "] [" + INFO + "] " + message);
	}

	public void debug(String message) {
		if (this.level.getValue() <= LogLevel.DEBUG.getValue())
			System.out.println("[" + LOGNAME + "] [" + DEBUG + "] " + message);
	}

	public void debug2(String message) {
		if (this.level.getValue() <= LogLevel.DEBUG2.getValue())
			System.out.println("[" + LOGNAME + "] [" + DEBUG2 + "] " + message);
	}
}
