/*
 * Computes a traffic-light status for three database tables by counting the rows in MESSAGES,
 * DATABASE_MESSAGE and AUDIT_RECORD through the DataSource kept in the HTTP session. The
 * constructor first reads per-table info and warning thresholds and a recount interval from
 * session attributes, then runs update once. update refreshes the counts, rates each count against
 * its thresholds, and keeps the most severe rating plus a summary text. The view reads an image
 * path derived from that status together with the description, and every refreshInterval-th
 * description read triggers another recount. When the session, data source, connection or a query
 * fails, setUnknown resets all counters to -1 and the description to a localized error text.
 */
package com.hp.ov.activator.jsf.misc;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

@ManagedBean(name = "Misc_MessagesInformationBean")
@RequestScoped
public class MessagesInformationBean implements Serializable {

    private static final long serialVersionUID = 6376776255852588206L;

    // Refresh counters
    private int refreshInterval = 10;
    /**
     * Calls since the last recount; updateMessageCounters resets it to 0.
     */
    private int refreshCount = 0;

    // Status constants
    private static final int STATUS_UNKNOWN = 0;
    /**
     * The status values are ordered by severity, so update can pick the worst rating with plain
     * greater-than comparisons.
     */
    private static final int STATUS_OK = 1;
    private static final int STATUS_INFO = 2;
    private static final int STATUS_WARNING = 3;

    // Image URL constants
    private static final String IMAGE_URL_PREFIX = "/images/";
    private static final String IMAGE_URL_SUFFIX = ".gif";

    // Current status fields
    private int messagesStatus = STATUS_UNKNOWN;
    /**
     * -1 marks a count that was not read. update treats a negative messagesCount as the sign that
     * setUnknown ran.
     */
    private long messagesCount = -1;
    private long auditMessagesCount = -1;
    private long dbMessagesCount = -1;
    private String messagesDescription = MsgHandler.getString("1107", "Could not read from system database");

    // SQL statements
    private final String AUDIT_MESSAGES_SELECT_QUERY = "SELECT count(*) FROM AUDIT_RECORD";
    private final String DB_MESSAGES_SELECT_QUERY = "SELECT count(*) FROM DATABASE_MESSAGE";
    private final String MESSAGES_SELECT_QUERY = "SELECT count(*) FROM MESSAGES";

    // Level fields
    private long messagesInfoLevel = 10000;
    private long messagesWarningLevel = 100000;
    private long auditMessagesInfoLevel = 100000;
    private long auditMessagesWarningLevel = 1000000;
    private long dbMessagesInfoLevel = 10000;
    private long dbMessagesWarningLevel = 100000;

    public MessagesInformationBean() {
        // Read configuration and update current status
        readConfiguration();
        // Must follow readConfiguration, since update rates the counts against the thresholds that
        // readConfiguration loads.
        update();
    }

    private void readConfiguration() {
        String paramValue;

        // Get configuration from session
        HttpSession sess = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        // Without a session the default thresholds stay and the status is marked unknown. update
        // then finds no session either, so the status stays unknown.
        if (sess == null)
            setUnknown();
        else {

            String messagesLevels = (String) sess.getAttribute("messages_warning_levels");
            String auditMessagesLevels = (String) sess.getAttribute("audit_messages_warning_levels");
            String dbMessagesLevels = (String) sess.getAttribute("db_messages_warning_levels");

            // Set messages levels. The following format is used: info-level,warning-level
            if (messagesLevels != null) {
                // Example: "5000, 50000" splits into "5000" and " 50000", which trim to an info
                // level of 5000 and a warning level of 50000. Fewer than two parts keeps the
                // defaults and logs to stderr, and parts after the second are ignored. Non-numeric
                // parts make parseLong throw NumberFormatException out of the constructor.
                String[] messagesLevelsArray = messagesLevels.split(",");
                if (messagesLevelsArray.length > 1) {
                    messagesInfoLevel = Long.parseLong(messagesLevelsArray[0].trim());
                    messagesWarningLevel = Long.parseLong(messagesLevelsArray[1].trim());
                } else {
                    System.err.println(MessageFormat.format(MsgHandler.getString("1108",
                            "Error parsing warning levels for messages: {0}"), messagesLevels));
                }
            }

            // Set audit messages levels. The following format is used: info-level,warning-level
            if (auditMessagesLevels != null) {
                String[] auditMessagesLevelsArray = auditMessagesLevels.split(",");
                if (auditMessagesLevelsArray.length > 1) {
                    auditMessagesInfoLevel = Long.parseLong(auditMessagesLevelsArray[0].trim());
                    auditMessagesWarningLevel = Long.parseLong(auditMessagesLevelsArray[1].trim());
                } else {
                    System.err.println(MessageFormat.format(MsgHandler.getString("1109",
                            "Error parsing warning levels for audit messages: {0}"), auditMessagesLevels));
                }
            }

            // Set database messages levels. The following format is used: info-level,warning-level
            if (dbMessagesLevels != null) {
                String[] dbMessagesLevelsArray = dbMessagesLevels.split(",");
                if (dbMessagesLevelsArray.length > 1) {
                    dbMessagesInfoLevel = Long.parseLong(dbMessagesLevelsArray[0].trim());
                    dbMessagesWarningLevel = Long.parseLong(dbMessagesLevelsArray[1].trim());
                } else {
                    System.err.println(MessageFormat.format(MsgHandler.getString("1110",
                            "Error parsing warning levels for database messages: {0}"), dbMessagesLevels));
                }
            }

            // Set refresh interval
            paramValue = (String) sess.getAttribute("messages_read_count_frequency");
            if (paramValue != null) {
                // A non-numeric value likewise throws NumberFormatException out of the
                // constructor.
                refreshInterval = Integer.parseInt(paramValue);
            }
        }
    }

    private void updateMessageCounters() {
        // Reset first, so the interval counts from this recount even when reading fails.
        refreshCount = 0;
        DataSource dataSource;
        Connection con;

        // Get database connection
        HttpSession sess = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        if (sess == null)
            setUnknown();
        else {
            con = null;
            dataSource = (DataSource) sess.getAttribute("dataSource");
            try {
                if (dataSource != null) {
                    con = dataSource.getConnection();
                    if (con != null) {
                        // Update messages statistics
                        auditMessagesCount = readRowCount(AUDIT_MESSAGES_SELECT_QUERY, con);
                        dbMessagesCount = readRowCount(DB_MESSAGES_SELECT_QUERY, con);
                        messagesCount = readRowCount(MESSAGES_SELECT_QUERY, con);
                    } else {
                        setUnknown();
                    }
                } else {
                    setUnknown();
                }
            } catch (SQLException e) {
                setUnknown();
            } finally {
                // The connection is closed whether or not counting succeeded. A failure to close
                // is ignored, so it cannot replace the result.
                if (con != null) {
                    try {
                        con.close();
                    } catch (SQLException e) {
                    }
                }
            }
        }
    }

    private long readRowCount(String query, Connection con) throws SQLException {
        long rowCount = -1;

        PreparedStatement statement;
        statement = null;
        ResultSet resultSet = null;

        if (con != null) {
            try {
                // Execute query
                statement = con.prepareStatement(query);
                resultSet = statement.executeQuery();
                if (resultSet != null) {
                    // A count(*) query returns one row. The loop keeps the last value read, and -1
                    // stays if no row comes back.
                    while (resultSet.next()) {
                        rowCount = resultSet.getInt(1);
                    }
                } else {
                    setUnknown();
                }
            } finally {
                // The result set is closed before its statement. A close failure propagates as
                // SQLException to updateMessageCounters, which then marks the status unknown.
                if (resultSet != null) {
                    resultSet.close();
                }
                
                if (statement != null) {
                    statement.close();
                }
            }
        }
        
        return rowCount;
    }

    private void setUnknown() {
        messagesStatus = STATUS_UNKNOWN;
        messagesCount = -1;
        auditMessagesCount = -1;
        dbMessagesCount = -1;
        messagesDescription = MsgHandler.getString("1107", "Could not read from system database");
    }

    private void update() {
        updateMessageCounters();
        if (messagesCount < 0) {
            // setUnknown() ran: the counts were not read.
            return;
        }

        int auditMessagesStatus;
        int dbMessagesStatus;
        int messagesStatus;
        int newStatus;

        // Audit messages status
        auditMessagesStatus = STATUS_OK;
        // Example with the default levels: 150000 audit records exceed the info level of 100000
        // but not the warning level of 1000000, so that rating is INFO.
        if (auditMessagesCount > auditMessagesWarningLevel) {
            auditMessagesStatus = STATUS_WARNING;
        } else if (auditMessagesCount > auditMessagesInfoLevel) {
            auditMessagesStatus = STATUS_INFO;
        }

        // Database messages status
        dbMessagesStatus = STATUS_OK;
        if (dbMessagesCount > dbMessagesWarningLevel) {
            dbMessagesStatus = STATUS_WARNING;
        } else if (dbMessagesCount > dbMessagesInfoLevel) {
            dbMessagesStatus = STATUS_INFO;
        }

        // Messages status
        messagesStatus = STATUS_OK;
        if (messagesCount > messagesWarningLevel) {
            messagesStatus = STATUS_WARNING;
        } else if (messagesCount > messagesInfoLevel) {
            messagesStatus = STATUS_INFO;
        }

        // Check status is above current
        newStatus = STATUS_OK;
        // Keeps the highest of the three ratings; with messages at INFO and audit at WARNING, the
        // result is WARNING.
        if (messagesStatus > newStatus) {
            newStatus = messagesStatus;
        }
        if (dbMessagesStatus > newStatus) {
            newStatus = dbMessagesStatus;
        }
        if (auditMessagesStatus > newStatus) {
            newStatus = auditMessagesStatus;
        }

        // Update current status fields
        messagesStatus = newStatus;
        // The local messagesStatus shadows the field, so "this." is needed to store the result in
        // the field that getMessageImageUrl reads.
        this.messagesStatus = messagesStatus;
        messagesDescription = MessageFormat.format("Messages: {0}, DB Messages: {1}, Audit Messages: {2}",
                messagesCount, dbMessagesCount, auditMessagesCount);
    }

    public String getMessageImageUrl() {
        // STATUS_UNKNOWN falls to the default branch and shows the warning image, the same as
        // WARNING.
        switch (messagesStatus) {
            case STATUS_OK:
                return IMAGE_URL_PREFIX + "12x12" + IMAGE_URL_SUFFIX;
            case STATUS_INFO:
                return IMAGE_URL_PREFIX + "info" + IMAGE_URL_SUFFIX;
            case STATUS_WARNING:
                return IMAGE_URL_PREFIX + "warning" + IMAGE_URL_SUFFIX;
            default:
                return IMAGE_URL_PREFIX + "warning" + IMAGE_URL_SUFFIX;
        }
    }

    public void setMessageImageUrl(String messageImageUrl) {
    }

    public String getMessageDescription() {
        // With the default interval of 10, the 10th, 20th and later calls on the same bean
        // recount. The bean is request scoped, so each request gets a new instance with
        // refreshCount at 0.
        refreshCount++;
        if (refreshCount % refreshInterval == 0) {
            update();
        }

        return messagesDescription;
    }

    public void setMessageDescription(String messageDescription) {
    }

}
