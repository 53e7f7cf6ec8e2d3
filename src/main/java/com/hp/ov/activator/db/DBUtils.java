package com.hp.ov.activator.db;

import com.hp.ov.activator.mwfm.component.WFConnectivityException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/** Connections to the UI (system) database, bound by the host at java:/hpsa/jdbc/uiDB. */
public final class DBUtils {

    public static final String SYSTEM_DATASOURCE = "java:/hpsa/jdbc/uiDB";

    private DBUtils() {
    }

    /** A connection of the system database; transactional means auto-commit off. */
    public static Connection getSystemDBConnection(boolean transactional) throws SQLException, WFConnectivityException {
        DataSource ds;
        try {
            ds = (DataSource) new InitialContext().lookup(SYSTEM_DATASOURCE);
        } catch (NamingException e) {
            throw new WFConnectivityException("No system database at " + SYSTEM_DATASOURCE + ": " + e.getMessage());
        }
        Connection connection = ds.getConnection();
        connection.setAutoCommit(!transactional);
        return connection;
    }
}
