package com.hp.ov.activator.db;

import com.hp.ov.activator.mwfm.component.WFConnectivityException;
import com.hp.ov.activator.mwfm.servlet.LoginServlet;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/** Connections to the system (UI) database, the DataSource the LoginServlet looks up. */
public class DBUtils {

    public static Connection getSystemDBConnection(boolean autoCommit) throws WFConnectivityException {
        try {
            // Each call looks the DataSource up by its JNDI name again.
            Connection c = ((DataSource) new InitialContext().lookup(LoginServlet.DATABASE_NAME_UI)).getConnection();
            // With autoCommit false the caller must commit or roll back before releasing.
            c.setAutoCommit(autoCommit);
            return c;
        } catch (NamingException | SQLException e) {
            // Only the cause's message is carried into the new exception.
            throw new WFConnectivityException("No connection to the database " + LoginServlet.DATABASE_NAME_UI + ": " + e.getMessage());
        }
    }

    public static void releaseSystemDBConnection(Connection c) {
        try {
            // Accepts null, so it can run in a finally block even when getting the connection
            // failed.
            if (c != null) c.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** True when the error is a lost or refused connection (SQL state class 08). */
    public static boolean isDBConnectionFailure(SQLException e) {
        return e.getSQLState() != null && e.getSQLState().startsWith("08");
    }
}
