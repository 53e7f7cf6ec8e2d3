package com.hp.ov.activator.db;

import com.hp.ov.activator.mwfm.component.WFConnectivityException;
import com.hp.ov.activator.mwfm.servlet.LoginServlet;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/** Connections to the system database, the UI database (uiDB). */
public class DBUtils {

    /** A new connection; with autoCommit false the caller commits. */
    public static Connection getSystemDBConnection(boolean autoCommit) throws WFConnectivityException {
        try {
            Connection c = ((DataSource) new InitialContext().lookup(LoginServlet.DATABASE_NAME_UI)).getConnection();
            c.setAutoCommit(autoCommit);
            return c;
        } catch (NamingException | SQLException e) {
            throw new WFConnectivityException("Unable to connect to the system database: " + e.getMessage());
        }
    }

    public static void releaseSystemDBConnection(Connection c) {
        try {
            if (c != null) c.close();
        } catch (SQLException e) {
            // nothing left to do with a connection that will not close
        }
    }
}
