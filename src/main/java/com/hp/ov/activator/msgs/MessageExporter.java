/*
 * Writes messages filtered by host, queue and the two dates to the stream as CSV. The columns are
 * fixed, so the header is printed first and each page read from the system database is written
 * straight to the output with no temporary file. Pages are fetched until one comes back null or
 * empty, and the connection is returned in a finally block whether or not a page fails.
 */
package com.hp.ov.activator.msgs;

import com.hp.ov.activator.db.DBUtils;
import com.hp.ov.activator.mwfm.component.WFConnectivityException;
import com.hp.ov.activator.mwfm.component.WFDBException;
import com.hp.ov.activator.mwfm.engine.DBMessageDAO;
import com.hp.ov.activator.mwfm.engine.MessageInfo;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This class does the logic necessary to generate exported messages.
 *
 */
public class MessageExporter {

    public static void export(String hostName, String queueName, Date beginDate, Date endDate, OutputStream os)
            throws WFConnectivityException, WFDBException {

    PrintWriter pw = new PrintWriter(os);
    
    DBMessageDAO msgDao = new DBMessageDAO();
    List messages;

    Connection sysConn = null;

    try {
        sysConn = DBUtils.getSystemDBConnection(false);
        
        int pageSize = 1000;
        // lastIndex starts one full page ahead, so the first request covers indexes 1 through
        // 1000.
        int lastIndex = pageSize;
        int startIndex = 1;
        String lastRowId = ""; //$NON-NLS-1$
        char fieldSeparator = ',';
        
        // header
        pw.println("Message Id" + fieldSeparator + "Hostname" + fieldSeparator + "Queue Name" + fieldSeparator + "Role Name" + fieldSeparator + "Job Id" + fieldSeparator + "Service Id" + fieldSeparator + "Workflow" + fieldSeparator + "Step" + fieldSeparator + "Message" + fieldSeparator + "Post Time"); //$NON-NLS-1$

        do {

            // read page of messages from database
            messages = msgDao.getMessagesFromDB(sysConn, queueName, hostName, beginDate, endDate, startIndex, lastIndex);

            // and write each row (message) into csv file
            if (messages != null) { 
                Iterator it = messages.iterator();

                // iterate through the queried messages in order to generate and write each 
                // row (message) into csv file
                while (it.hasNext()) {
                    MessageInfo info = (MessageInfo) it.next();

                    pw.print('"' + String.valueOf(info.getMessageId()) + '"' + fieldSeparator);

                    pw.print("\"" + info.getHostName() + '"' + fieldSeparator);

                    pw.print("\"" + info.getQueue() + '"' + fieldSeparator);

                    String roleName = info.getRole();

                    // Role and service id print as an empty quoted field when null or empty, while
                    // the other fields print a null value as the text null.
                    if ((roleName != null) && (roleName.length() > 0)) {
                        pw.print('"' + roleName + '"' + fieldSeparator);
                    } else {
                        pw.print('"' + "" + '"' + fieldSeparator);
                    } // end if

                    pw.print("\"" + info.getJobId() + '"' + fieldSeparator);

                    String id = info.getServiceId();

                    if ((id != null) && (id.length() > 0)) {
                        pw.print('"' + id + '"' + fieldSeparator);
                    } else {
                        pw.print('"' + "" + '"' + fieldSeparator);
                    } // end if

                    pw.print("\"" + info.getWorkflowName() + '"' + fieldSeparator);
                    pw.print("\"" + info.getStepName() + '"' + fieldSeparator);

                    String message = info.getMessage();
                    if (message != null) {
                        // Embedded quotes are doubled so the quoted CSV field stays intact, as in
                        // the audit export.
                        message = message.replaceAll("\"", "\"\"");
                    }
                    pw.print('"' + message + '"' + fieldSeparator);

                    // Like every field, the post date is followed by a separator, leaving a
                    // trailing comma on each row.
                    pw.print("\"" + info.getPostDate() + '"' + fieldSeparator);

                    pw.println();
                } // end while it.hasNext()
            } // end if

            // The next window starts right after the last one: 1 to 1000, then 1001 to 2000, then
            // 2001 to 3000.
            startIndex = lastIndex + 1;
            lastIndex += pageSize;
        } while ((messages != null) && (messages.size() > 0));

    } finally {
        if(sysConn != null) {
            DBUtils.releaseSystemDBConnection(sysConn);
        }
    }

    // Reached only when the loop completes, so an exception skips the flush; the stream itself is
    // left open for the caller.
    pw.flush();
    } // end export(String, String, date, date, OutputStream)
}
