/*
 * Builds a user-facing error text from an exception: a localized headline picked by exception
 * type, then detail text after a separator. RMI network and connection failures get only a
 * headline, server and unmarshal errors get fixed advice text, and any other exception gets its
 * own message flattened to one line. Each call also prints the stack trace.
 */
package com.hp.ov.activator.mwfm.servlet;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;

import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.ServerError;
import java.rmi.UnmarshalException;

/**
 * Error strings and exception handler. In case of some implemented exceptions, a generic message is attached
 * to a better understandable message
 * 
 */

public class ExceptionHandler {
    public static final String connectionRefused = MsgHandler.getString("407", "Connection to MWFM lost");
    public static final String networkError = MsgHandler.getString("408", "Network error occur");
    public static final String defError = MsgHandler.getString("409", "Error occur:");
    public static final String serverError = MsgHandler.getString("410", "Server error:");
    public static final String outOfMemError = MsgHandler.getString("411", "Server out of memory.\\nContact your system administrator for assistance");
    public static final String serverErrorMsg = MsgHandler.getString("412",
        "The connection to the workflow manager is lost, please check the mwfm logfiles\\nand the server.log file for further details");

    /**
     * Attach generic messages 
     * 
     * @param exception
     * @return string
     */
    public static String handle(Exception exception)
    {
        String errrorType = "";
        // The separators here and below are the two-character sequence backslash-n in the
        // resulting text, not real line breaks.
        String errorMsg = defError + "\\n";
        if (exception instanceof ConnectIOException) {
            errorMsg = networkError;
        } else if (exception instanceof ConnectException) {
            errorMsg = connectionRefused;
        } else if (exception instanceof ServerError || exception instanceof UnmarshalException) {
            errorMsg = serverError;
            errrorType = serverErrorMsg;
        } else {
            // Only this branch keeps the default headline; for example, a message "bad\nvalue"
            // yields defError, the separators, then "bad value".
            errrorType = getMessage(exception);
        }
        exception.printStackTrace();
        return errorMsg + "\\n\\n" + errrorType;
    }
    
    /* This function returns an appropriate exception message
     * taken from the exception object
     */
    private static String getMessage(Throwable exception) {
        String errrorType = "";
        String msg = null;
        // With a message, line breaks and double quotes become spaces; without one, toString() is
        // used and only its line breaks are replaced.
        if (exception.getMessage() != null) {
            msg = exception.getMessage().replace('\n', ' ');
            errrorType = msg.replace('\"', ' ');
        } else {
            msg = exception.toString();
            errrorType = msg.replace('\n', ' ');
        }

        return errrorType;
    }
}
