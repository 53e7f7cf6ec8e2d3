/*
 * Exports audit records matching a filter as CSV to the given stream. Rows are read from the
 * system database a page at a time and written to a temporary file first, because the header must
 * name enough columns for the largest parameter count found on any row, which is only known after
 * the last page. Once the header is printed, the temporary file is copied line by line to the
 * output and deleted. The caller's stream is flushed but not closed.
 */
package com.hp.ov.activator.msgs;

import com.hp.ov.activator.audit.Audit;
import com.hp.ov.activator.audit.AuditFilterContent;
import com.hp.ov.activator.db.DBUtils;
import com.hp.ov.activator.mwfm.component.WFConnectivityException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * This class does the logic necessary to generate exported messages.
 *
 */
public class AuditExporter {
    
	public static void export(AuditFilterContent auditFilterContent, OutputStream os) throws WFConnectivityException, SQLException, IOException {

        PrintWriter pw = new PrintWriter(os);
        
		Connection sysConn = null;

		// The file goes in the tmp folder under the directory named by the MWFM_VAR system
		// property; that folder must exist or createTempFile throws IOException before any
		// database work starts.
		File tempAuditFile = File.createTempFile("auditTemp", "", new File(System.getProperty("MWFM_VAR") + File.separator + "tmp")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		FileWriter tempFileWriter = new FileWriter(tempAuditFile);
        // One-based start index advanced by a full page each pass: 1, then 1001, then 2001.
        int pageSize = 1000;
        int startIndex = 1;
        String lastRowId = ""; //$NON-NLS-1$
		int maxParameterCount = 0;
		char fieldSeparator = ',';

		try {
		    sysConn = DBUtils.getSystemDBConnection(false);

		    Audit[] p;
		    do {

		        // read page of messages from database
	            p = Audit.findAllFiltered(sysConn, pageSize, startIndex, null, true, auditFilterContent);

	            // and write each row (message) into csv file
	            if (p != null) { 
	                for (int i = 0; i < p.length; i++) {
	                    Audit a = p[i];

	                    // Every field is wrapped in double quotes and followed by the separator,
	                    // so each row also ends with a trailing comma; null values concatenate as
	                    // the text null.
	                    tempFileWriter.write('"' + String.valueOf(a.getAuditId()) + '"' + fieldSeparator);

	                    tempFileWriter.write("\"" + a.getHostName() + '"' + fieldSeparator);

	                    tempFileWriter.write("\"" + a.getEventType() + '"' + fieldSeparator);
	                    tempFileWriter.write("\"" + a.getDateTime() + '"' + fieldSeparator);
	                    tempFileWriter.write("\"" + a.getJobId() + '"' + fieldSeparator);
	                    tempFileWriter.write("\"" + a.getUserName() + '"' + fieldSeparator);
	                    tempFileWriter.write("\"" + a.getWorkflowName() + '"' + fieldSeparator);
	                    tempFileWriter.write("\"" + a.getStepName() + '"' + fieldSeparator);

	                    String sMessage = a.getMessage();
	                    if (sMessage != null) {
	                        // Only the message has embedded quotes doubled, the CSV escape for a
	                        // quote inside a quoted field, so say "hi" becomes say ""hi"".
	                        sMessage = sMessage.replaceAll("\"", "\"\"");
	                    } // end if
	                    tempFileWriter.write('"' + sMessage + '"' + fieldSeparator);
	                    
	                    tempFileWriter.write("\"" + a.getIdentifier() + '"' + fieldSeparator);
	                    tempFileWriter.write("\"" + a.getClazz() + '"' + fieldSeparator);

	                    String[] paramNames = a.getParameterNames();
	                    if (paramNames != null) {
	                        // Tracks the widest row for the header; a row with two parameters adds
	                        // two name and value pairs, four more fields.
	                        if (paramNames.length > maxParameterCount) {                        
	                            maxParameterCount = paramNames.length;
	                        } // end if
	                        for (String s : paramNames) {
	                            String value = a.getParameter(s);                           
	                            tempFileWriter.write('"' + s + '"' + fieldSeparator);
	                            tempFileWriter.write('"' + value + '"' + fieldSeparator);                           
	                        } // end for s
	                    } // end if

	                    tempFileWriter.write('\n');
	                } // end for i
	            } // end if
	            
	            // The loop ends on the first page that comes back null or empty, so an empty
	            // result still costs one query.
	            startIndex += pageSize;
	        } while ((p != null) && (p.length > 0));

		} catch (SQLException e) {
		    // SQL errors pass through unchanged while any other failure in the read loop becomes
		    // an IOException; in both cases the finally block releases the connection and closes
		    // the temp writer.
		    throw e;
		} catch (Exception e) {
		    throw new IOException(e);
		} finally {
		    if(sysConn != null) {
		        DBUtils.releaseSystemDBConnection(sysConn);
		    }
	        if (tempFileWriter != null) {
	            try {
	                tempFileWriter.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            } // end try/catch
	        } // end if
		}

		// header
		pw.print("Audit Id" + fieldSeparator + "Host Name" + fieldSeparator + "Event Type" + fieldSeparator + "Date" + fieldSeparator + "Job Id" + fieldSeparator + "User Name" + fieldSeparator + "Workflow Name" + fieldSeparator + "Step Name" + fieldSeparator + "Message" + fieldSeparator + "Service Id" + fieldSeparator + "Class"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// With maxParameterCount 2 the header ends with
		// ,ParamName0,ParamValue0,ParamName1,ParamValue1; rows with fewer parameters just have
		// fewer fields.
		for (int i = 0; i < maxParameterCount; i++) {
		    pw.print(fieldSeparator + "ParamName" + i + fieldSeparator + "ParamValue" + i);
		} // end for i
		pw.println();
		
		String str = null;
		// Rows were written ending in '\n', and println re-emits each one with the writer's own
		// line separator.
		BufferedReader textReader = new BufferedReader(new FileReader(tempAuditFile));
		while ((str = textReader.readLine()) != null) {
		    pw.print(str);		    
		    pw.println();		    
		}
		textReader.close();
		tempAuditFile.delete();

		pw.flush();
	}
}
