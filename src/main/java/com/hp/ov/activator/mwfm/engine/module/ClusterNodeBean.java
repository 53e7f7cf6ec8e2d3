package com.hp.ov.activator.mwfm.engine.module;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;

/**
 * One node of the engine's cluster, as the CLUSTERNODELIST table of the UI database records it.
 */
public class ClusterNodeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String hostName;

    /** Every cluster node by host name, in host name order. */
    public static LinkedHashMap<String, ClusterNodeBean> getAllClusterNodes(Connection connection) throws SQLException {
        LinkedHashMap<String, ClusterNodeBean> nodes = new LinkedHashMap<String, ClusterNodeBean>();
        try (PreparedStatement ps = connection.prepareStatement("SELECT HOSTNAME FROM CLUSTERNODELIST ORDER BY HOSTNAME");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                ClusterNodeBean node = new ClusterNodeBean();
                node.hostName = rs.getString("HOSTNAME");
                nodes.put(node.hostName, node);
            }
        }
        return nodes;
    }

    public String getHostName() {
        return hostName;
    }
}
