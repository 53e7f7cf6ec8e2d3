package com.hp.ov.activator.mwfm.engine.standin;

import java.io.IOException;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import javax.sql.DataSource;

/**
 * Stand-in for the activation engine, a server that commands other machines and is not rebuilt
 * here. It keeps real state, in memory and in the UI database tables that the web console also
 * reads, and answers the console over real RMI.
 * <p>
 * The host configuration (WEB-INF/jetty-env.xml) calls start before the web application starts:
 * it creates the schema of both databases, records this host as the cluster node and binds the
 * WFAuthenticator in an RMI registry on localhost at the given port, which the LoginServlet's
 * mwfm_url names.
 */
public class Engine {

    public static final String AUTHENTICATOR_NAME = "WFAuthenticator";

    private static DataSource uiDB;
    private static Registry registry;
    private static String hostName;

    public static synchronized void start(DataSource ui, DataSource inventory, int port)
            throws SQLException, IOException {
        uiDB = ui;
        runScript(ui, "db/uidb.sql");
        runScript(inventory, "db/inventorydb.sql");
        hostName = InetAddress.getLocalHost().getHostName();
        try (Connection c = connection();
             PreparedStatement ps = c.prepareStatement("MERGE INTO CLUSTERNODELIST (HOSTNAME) KEY (HOSTNAME) VALUES (?)")) {
            ps.setString(1, hostName);
            ps.executeUpdate();
        }
        if (System.getProperty("java.rmi.server.hostname") == null) {
            System.setProperty("java.rmi.server.hostname", "localhost");
        }
        // ---- Workflows, jobs, queues, scheduling, interaction and debugging ----
        Jobs.start();
        Cluster.runningJobs = host -> hostName.equals(host) ? Jobs.running() : 0;
        Cluster.scheduledJobs = host -> hostName.equals(host) ? Jobs.scheduledCount() : 0;
        Cluster.waitingJobs = host -> hostName.equals(host) ? Jobs.waiting() : java.util.Collections.emptyMap();

        // ---- Message queues and the audit trail ----

        // ---- Service order view, activations and transaction tracking ----

        // ---- Users, roles, teams and passwords ----

        // ---- Business calendars and log search ----
        EngineLog.log(EngineLog.INFORMATIVE, "ENGINE", "Engine", "Core", "Startup", null, null, "Engine started on host " + hostName);

        // ---- Licence usage, counters and cluster status ----
        Cluster.queuedJobs = host -> hostName.equals(host) ? Jobs.queued() : 0;
        Cluster.start();

        // ---- Self-monitoring and statistics ----
        Monitor.start(ui, inventory);

        // ---- Resource pools ----

        // ---- Inventory tree ----
        InventoryStore.start(inventory);

        // ---- Classic tree, workflow launch actions and extended attributes ----

        // ---- Diagrams ----

        // RMI threads load the classes of incoming calls through the loader current at export.
        ClassLoader host = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(Engine.class.getClassLoader());
        try {
            if (registry == null) {
                registry = LocateRegistry.createRegistry(port);
            }
            registry.rebind(AUTHENTICATOR_NAME, new AuthenticatorImpl(new UserManagementImpl()));
        } finally {
            Thread.currentThread().setContextClassLoader(host);
        }
        System.out.println("Engine stand-in: " + AUTHENTICATOR_NAME + " bound at //localhost:" + port + "/" + AUTHENTICATOR_NAME);
    }

    static Connection connection() throws SQLException {
        return uiDB.getConnection();
    }

    static String hostName() {
        return hostName;
    }

    /** The engine's modules run on this host only. */
    static boolean moduleConfigured(String host, String module) {
        return hostName.equals(host) && Arrays.asList("log_search_module", "self_monitoring", "queue_module").contains(module);
    }

    private static void runScript(DataSource ds, String resource) throws SQLException {
        try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
            s.execute("RUNSCRIPT FROM 'classpath:" + resource + "'");
        }
    }

    static RemoteException remote(SQLException e) {
        return new RemoteException("Engine database error: " + e.getMessage(), e);
    }
}
