/*
 * Renders an HTML tracking page for one transaction (by transactionSeqId) or for every transaction
 * of a job (by jobId), and the page reloads itself through a meta refresh. When neither parameter
 * is given, it stores the ongoing activations in the session and redirects to the session's
 * track_url. doGet validates the parameters and reads its settings from the session. It writes the
 * page head, queries TransactionsBean and passes each TrackDescriptor to _renderTransaction. That
 * method returns whether it emitted the "end" anchor, so doGet adds a fallback anchor only when
 * none was written.
 */
package com.hp.ov.activator.mwfm.servlet;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.resmgr.AtomicServices;
import com.hp.ov.activator.resmgr.ExecutionDescriptor;
import com.hp.ov.activator.resmgr.TrackDescriptor;
import com.hp.ov.activator.resmgr.XIDStates;
import com.hp.ov.activator.resmgr.XidSerial;
import com.hp.ov.activator.resmgr.kernel.TransactionsBean;
import com.hp.ov.activator.resmgr.kernel.XID;
import com.hp.ov.activator.db.DBUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

public class TrackServlet extends BaseServlet {

    private static final long serialVersionUID = -9119341951640811734L;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);

    }

    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        PrintWriter out = null;

        XID xid[] = null;
        ArrayList trackArray = null;

        // The content type is set before getWriter so the writer encodes UTF-8, and the request
        // encoding is set before any getParameter call so parameters decode as UTF-8.
        resp.setContentType("text/html; charset=UTF-8");
        req.setCharacterEncoding("UTF-8");

        String transactionSeqId = req.getParameter("transactionSeqId");

        // prevent cross site scripting by JobId
        String jobId = req.getParameter("jobId");

        // Parsing as a long rejects anything that is not a plain number; for example "12a" throws,
        // and the error message carries the URL-encoded value rather than the raw text. An empty
        // jobId skips the check and later falls past the jobId branch.
        if (jobId != null && jobId.length() != 0) {
            try {
                Long.parseLong(jobId);
            }
            catch (NumberFormatException nfex) {
                throw new ServletException("Invalid jobid " + URLEncoder.encode(jobId, req.getCharacterEncoding()));
            }
        }

        if (transactionSeqId != null && transactionSeqId.length() != 0) {

            try {
                Long.parseLong(transactionSeqId);
            }
            catch (NumberFormatException nfex) {
                throw new ServletException("Invalid transactionSeqId " + URLEncoder.encode(transactionSeqId, req.getCharacterEncoding()));
            }
        }

        HttpSession session = req.getSession(false);

        // The refresh interval is kept as a string because it is inserted directly into the meta
        // refresh tag.
        String refreshRate = (String) session.getAttribute("track_refresh_rate");

        // Redirect target used only by the branch that has neither a transactionSeqId nor a jobId.
        String url = (String) session.getAttribute("track_url");

        // Default refresh interval of 5 seconds when the session has none.
        if (refreshRate == null) {
            refreshRate = "5";
        }

        out = resp.getWriter();

        // Without a data source, the response is only the alert script from
        // _renderBadDBConnectionMessage, with no html or body wrapper.
        DataSource dataSource = (DataSource) session.getAttribute("dataSource");

        // check if we're able to connect to the database before continuing...
        if (dataSource == null) {
            _renderBadDBConnectionMessage(out);
            return;
        }

        // The page head is written only when a tracking parameter is present; the redirect branch
        // needs no page.
        if (transactionSeqId != null || jobId != null) {
            out.println("<html><head>");
            out.println("  <title>HP Service Activator</title> ");

            // transactionSeqId wins when both parameters are given, so the refresh reloads the
            // single-transaction view.
            if (transactionSeqId != null) {
                out.println("  <meta http-equiv=\"refresh\" content=\"" + refreshRate + "\" url=\"track\""
                        + (transactionSeqId == null ? "" : "?transactionSeqId=" + URLEncoder.encode(transactionSeqId, req.getCharacterEncoding())) + ">");
            }
            else {
                out.println("  <meta http-equiv=\"refresh\" content=\"" + refreshRate + "\" url=\"track\""
                        + (jobId == null ? "" : "?jobId=" + URLEncoder.encode(jobId, req.getCharacterEncoding())) + ">");
            }

            out.println("  <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">");
            out.println("  <link rel=\"stylesheet\" type=\"text/css\" href=\"/activator/css/activator.css\">");
            out.println("  <link rel=\"stylesheet\" type=\"text/css\" href=\"/activator/css/saTabs.css\">");

            // script that reports the scroll position so it can be restored after a refresh
            out.println("  <script>");
            // Each scroll reports the position to saveTrackPos in the top frameset's leftFrame, so
            // the position can be restored after each automatic refresh.
            out.println("    window.onscroll = function() {");
            out.println("      savePosition();");
            out.println("    }");
            // Where document.layers exists, mouse moves also trigger savePosition.
            out.println("    if (document.layers) {");
            out.println("      document.captureEvents(Event.MOUSEMOVE);");
            out.println("      document.onmousemove = savePosition;");
            out.println("    }");
            out.println("    function savePosition(){");
            out.println("      var valueX = 0;");
            out.println("      var valueY = 0;");
            out.println("      var ie = document.all;");
            out.println("      if(ie){");
            out.println("        valueX = document.body.scrollLeft;");
            out.println("        valueY = document.body.scrollTop;");
            out.println("      }else{");
            out.println("        valueX = window.pageXOffset;");
            out.println("        valueY = window.pageYOffset;");
            out.println("      }");
            out.println("      top.leftFrame.saveTrackPos(valueX, valueY);");
            out.println("      return true;");
            out.println("    }");
            out.println("  </script>");

            out.println("</head>");
            out.println("<body>");
            // print the title of the window
            String title = MsgHandler.getString("1104", "Transaction Details");
            out.println("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">");
            out.println("<tr align=left><td nowrap class=\"frameHead\">" + title + "</td></tr>");
            out.println("</table>");
            out.println("</center>");
            out.println("<hr>");
        }

        // Set to true once a rendered transaction has written the "end" anchor, so the fallback
        // anchor after the try block is not written twice.
        boolean endWritten = false;

        Connection dbConnection = null;
        try {
            // One connection per request, released in the finally block whatever the outcome.
            dbConnection = dataSource.getConnection();

            if (transactionSeqId != null && !transactionSeqId.equals("")) {

                // Looks up a single ongoing transaction; a null result means it is no longer
                // tracked, and a message is shown instead.
                TrackDescriptor x = TransactionsBean.trackOngoingTransactions(dbConnection, transactionSeqId);

                if (x == null) {
                    out.println(MsgHandler.getString("971", "No active transaction "));
                }
                else {
                    // false is passed as endWritten, so the render may write its own anchor.
                    endWritten = _renderTransaction(out, x, false, true);
                }

            }
            else if (jobId != null && !jobId.equals("")) {
                // jobId was already checked to be numeric, so this conversion cannot throw a
                // NumberFormatException here.
                xid = TransactionsBean.retrieveByJobId(dbConnection, new Long(jobId));
                if (xid == null || xid.equals(null)) {
                    out.println(MsgHandler.getString("972", "No Active transaction "));
                }
                else {

                    // Each XID is tracked on its own. A null descriptor prints a message for that
                    // entry only, and endWritten keeps only the result of the last rendered
                    // transaction.
                    for (int i = 0; i < xid.length; i++) {
                        TrackDescriptor x = xid[i].track();

                        if (x == null) {
                            out.println(MsgHandler.getString("971", "No active transaction "));
                        }
                        else {
                            endWritten = _renderTransaction(out, x, false, true);
                        }
                    }
                }
            }
            else {
                // With no identifiers, all ongoing activations are fetched. The list is stored
                // under ActivationQueues even when null or empty, and the refresh rate is stored
                // only when the list is non-empty.
                trackArray = TransactionsBean.trackOngoingActivations(dbConnection, null, false);

                if (trackArray != null && trackArray.size() > 0) {
                    session.setAttribute("ActivationQueues", trackArray);
                    session.setAttribute("track_refresh_rate", refreshRate);
                }
                else {
                    session.setAttribute("ActivationQueues", trackArray);
                }

                resp.sendRedirect(url);

            }

            out.println("</center>");
        }
        catch (SQLException ex) {
            // A connection failure shows the same alert as a missing data source; other SQL errors
            // are written inline with the message HTML-escaped.
            if (DBUtils.isDBConnectionFailure(ex)) {
                _renderBadDBConnectionMessage(out);
            }
            else {
                String error = MsgHandler.getString("80", "Error tracking activations");
                out.println("</center>" + "<b>" + error + "</b>: " + _escapeHtml(ex.getMessage()) + ".");
            }
        }
        catch (Exception ex) {
            // Any other failure is printed to standard error and shown inline, escaped, under the
            // same catalog message.
            ex.printStackTrace();
            String error = MsgHandler.getString("80", "Error tracking activations");
            out.println("</center>" + "<b>" + error + "</b>: " + _escapeHtml(ex.getMessage()) + ".");
        }
        finally {
            if (dbConnection != null) {
                try {
                    // A failure while closing is ignored so it cannot replace the page already
                    // written.
                    dbConnection.close();
                }
                catch (SQLException closeEx) {
                }
            }
        }

        // Ensures the page has an "end" anchor even when no rendered transaction wrote one.
        if (!endWritten) {
            // to enable _renderTransaction to move to the end anchor.
            out.println("<a name=\"end\">");
        }

        out.println("</body>");
        out.println("</html>");
        out.flush();
    }

    /**
     * Method that renders a message notifying the user that the database cannot be reached.
     * 
     * @param out
     */
    private static void _renderBadDBConnectionMessage(PrintWriter out) {
        // Builds a browser alert from four catalog strings. The literal \n sequences become line
        // breaks inside the JavaScript string, and the top window is then closed.
        String alert = MsgHandler.getString("47", "Unable to display Service Activator data - unable to connect to the database.");
        String paramsInfo = MsgHandler.getString("48", "Please check the following parameters located in the web.xml file: ");
        String param1 = MsgHandler.getString("49", "1.  Name of the database and database driver are correct");
        String param2 = MsgHandler.getString("50", "2.  Database user name and password are correct");

        out.println("<script language=\"JavaScript\">");
        // display an alert message
        out.println("    alert(\"" + alert + "\"");
        out.println("          \t + \"\\n\\n\"");
        out.println("          \t + \"" + paramsInfo + "\"");
        out.println("          \t + \"\\n\"");
        out.println("          \t\t + \"" + param1 + "\"");
        out.println("          \t + \"\\n\"");
        out.println("          \t\t + \"" + param2 + "\");");
        out.println("    top.window.close(); ");
        out.println("</script>");
    }

    /**
     * Replaces the five HTML-special characters with entities so values can be placed in element
     * text or attribute values; for example a<b&"c becomes a&lt;b&amp;&quot;c. A null value is
     * rendered as the text "null" by String.valueOf.
     */
    private static String _escapeHtml(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Writes one table of descriptor fields and returns endWritten, which is true if it was passed
     * in true or if an undo-status operation row wrote the anchor. With finish false, the job id
     * becomes a link that opens the track page in an 800x600 window for that transaction. With
     * finish true, the sequence id, transaction id and per-operation rows are added.
     */
    private boolean _renderTransaction(PrintWriter out, TrackDescriptor x, boolean endWritten, boolean finish) {
        int m;
        boolean doCodes;
        boolean hasUndo = false;
        String color;
        String gtrid = "";
        String bqual = "";

        try {
            // Both XID parts are turned into hex strings and URL-encoded for the link query. UTF-8
            // is always supported, so the catch is not reached in practice; if it were, the values
            // would stay empty.
            gtrid = URLEncoder.encode(XidSerial.byteToHexString(x.xidSer.getGlobalTransactionId()), "UTF-8");
            bqual = URLEncoder.encode(XidSerial.byteToHexString(x.xidSer.getBranchQualifier()), "UTF-8");
        }
        catch (UnsupportedEncodingException usex) {
        }
        out.println("<table width=\"100%\">");

        // Job ID displayed as a link - clickable to display data about the job
        out.println("<tr><td width=\"25%\" class=\"JOBID\">" + MsgHandler.getString("438", "Job Id</td>"));
        if (!finish) {
            out.println(
                    "    <td class=\"JOBID\"><a href=\"#\" " + "onclick=\"open('track?formatId=" + x.xidSer.getFormatId() + "&" + "gtrid=" + gtrid + "&bqual=" + bqual +
                            "&transactionSeqId=" + x.transactionSeqId + "', '', 'width=800,height=600,resizable=yes,scrollbars=yes');\">" + x.jobId + "</a></td></tr>");
        }
        else {
            out.println("   <td class=\"JOBID\">" + x.jobId + "</td></tr>");
        }

        out.println("<tr><td width=\"25%\" class=\"WORKFLOW\">" + MsgHandler.getString("1161", "Service ID</td>"));
        out.println("<td class=\"WORKFLOW\">" + (x.serviceId == null ? "" : _escapeHtml(x.serviceId)) + "</td></tr>");

        out.println("<tr><td width=\"25%\" class=\"WORKFLOW\">" + MsgHandler.getString("1162", "Order ID</td>"));
        out.println("<td class=\"WORKFLOW\">" + (x.workflowOrderId == null ? "" : _escapeHtml(x.workflowOrderId)) + "</td></tr>");
        out.println("<tr><td width=\"25%\" class=\"WORKFLOW\">" + MsgHandler.getString("439", "Workflow Name</td>"));
        out.println("<td class=\"WORKFLOW\">" + _escapeHtml(x.workflowName) + "</td></tr>");
        out.println("<tr><td width=\"25%\" class=\"STARTTIME\">" + MsgHandler.getString("440", "Activation Start Time</td>"));
        // The start time is formatted with the server's default locale and time zone.
        out.println("<td class=\"STARTTIME\">" + DateFormat.getDateTimeInstance().format(x.startTime) + "</td></tr>");

        // Global transaction ID - just a large number
        if (finish) {
            out.println("<tr><td width=\"25%\" class=\"TRANSACTIONSEQID\">" + MsgHandler.getString("441", "Global Transaction Id</td>"));
            out.println("<td class=\"TRANSACTIONSEQID\">" + x.transactionSeqId + "</td></tr>");
        }

        if (finish) {
            // Transaction ID
            out.println("<tr><td width=\"25%\" class=\"STATE\">" + MsgHandler.getString("442", "Transaction Id</td>"));
            out.println("<td class=\"STATE\">" + x.uid + "</td></tr>");
        }

        out.println("<tr><td width=\"25%\" class=\"HOSTNAME\">" + MsgHandler.getString("443", "Host Name</td>"));
        out.println("<td class=\"HOSTNAME\">" + _escapeHtml(x.hostName) + "</td></tr>");

        out.println("<tr><td width=\"25%\" class=\"WORKFLOW\">" + MsgHandler.getString("1163", "Type</td>"));
        out.println("<td class=\"WORKFLOW\">" + (x.workflowType == null ? "" : _escapeHtml(x.workflowType)) + "</td></tr>");

        out.println("<tr><td width=\"25%\" class=\"WORKFLOW\">" + MsgHandler.getString("1164", "State</td>"));
        out.println("<td class=\"WORKFLOW\">" + (x.workflowState == null ? "" : _escapeHtml(x.workflowState)) + "</td></tr>");

        // Transaction State
        out.println("<tr><td width=\"25%\" class=\"STATE\">" + MsgHandler.getString("444", "Transaction State</td>"));
        // XIDStates.stateToString turns the numeric transaction state into display text.
        out.println("<td class=\"STATE\">" + XIDStates.stateToString(x.state) + "</td></tr>");

        // Operation rows are drawn only in the finished view and only when the descriptor has
        // operations.
        if (finish && x.opDes != null) {

            for (m = 0; m < x.opDes.length; m = m + 1) {
                doCodes = false;

                // Status 6 deliberately falls through to 5, so it sets doCodes and also gets the
                // UNDO color. Statuses 2 and 10 show codes and are DONE only when majorCode is 0.
                // Statuses 3, 7 and 11 are INTERRUPTED, and any other status is ACTIVE. For
                // example, status 10 with majorCode 4 yields doCodes true and color UNDO.
                switch (x.opDes[m].status) {
                case 6:
                    doCodes = true;
                case 5:
                    hasUndo = true;
                    color = "UNDO";
                    break;

                case 2:
                case 10:
                    doCodes = true;
                    if (x.opDes[m].majorCode == 0) {
                        color = "DONE";
                    }
                    else {
                        color = "UNDO";
                    }
                    break;
                case 3:
                case 7:
                case 11:
                    color = "INTERRUPTED";
                    break;
                default:
                    color = "ACTIVE";
                }

                out.print("<tr><td class=\"" + color + "\">");
                // hasUndo is never reset inside the loop, so the anchor is placed in the first row
                // with status 5 or 6 and is not repeated in later rows.
                if (hasUndo && !endWritten) {
                    // to enable _renderTransaction to move to the end anchor.
                    endWritten = true;
                    out.print("<a name=\"end\">");
                }

                out.println(AtomicServices.statusToString(x.opDes[m].status));

                // Only statuses 2, 6 and 10 set doCodes, so only those rows show the major and
                // minor codes.
                if (doCodes) {
                    // write the major/minor codes only for the statuses that carry them
                    out.println(" " + ExecutionDescriptor.majorCodeToString(x.opDes[m].majorCode));
                    out.println(" " + ExecutionDescriptor.minorCodeToString(x.opDes[m].minorCode));
                }

                out.println("</td>");
                // The operation's printable text is escaped because it is placed in HTML cell
                // content.
                out.println("    <td class=\"" + color + "\">" + _escapeHtml(x.opDes[m].getPrintableFormat()) + "</td></tr>");
            }
        }

        out.println("</table>");

        return endWritten;
    }
}
