package com.hp.ov.activator.mwfm.engine.module;

import java.awt.image.BufferedImage;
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
    private String siteName, virtualIP, internalSuspendStatus = "";
    /**
     * runningJobs, activations and the drawing position are not read from the table. They stay 0
     * until set.
     */
    private int siteState, onlineState, suspendState, lockState, runningJobs, activations, nodeX, nodeY;
    private int[] siteCoords;
    /**
     * Transient, so it is not serialized. A deserialized node has a null image until setNodeImage
     * is called again.
     */
    private transient BufferedImage nodeImage;

    /** Every cluster node by host name, in host name order. */
    public static LinkedHashMap<String, ClusterNodeBean> getAllClusterNodes(Connection connection) throws SQLException {
        // A LinkedHashMap keeps the ORDER BY HOSTNAME order of the query.
        LinkedHashMap<String, ClusterNodeBean> nodes = new LinkedHashMap<String, ClusterNodeBean>();
        try (PreparedStatement ps = connection.prepareStatement("SELECT * FROM CLUSTERNODELIST ORDER BY HOSTNAME");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                ClusterNodeBean node = new ClusterNodeBean();
                node.hostName = rs.getString("HOSTNAME");
                node.siteName = rs.getString("SITENAME");
                node.siteState = rs.getInt("SITE_STATE");
                node.onlineState = rs.getInt("ONLINE_STATE");
                node.suspendState = rs.getInt("SUSPEND_STATE");
                node.lockState = rs.getInt("LOCK_STATE");
                // Any value other than 1 becomes "Resumed", including SQL NULL, which getInt reads
                // as 0. Nodes read here therefore never keep the "" default.
                node.internalSuspendStatus = rs.getInt("INTERNAL_SUSPEND_STATE") == 1 ? "Suspended" : "Resumed";
                node.virtualIP = rs.getString("VIRTUAL_IP");
                // A repeated host name replaces the earlier node but keeps the first one's
                // position in the order.
                nodes.put(node.hostName, node);
            }
        }
        return nodes;
    }

    public String getHostName() {
        return hostName;
    }

    public String getSiteName() {
        return siteName;
    }

    /** 1 primary site, 0 standby site. */
    public int getSiteState() {
        return siteState;
    }

    /** 1 online, 0 offline. */
    public int getOnlineState() {
        return onlineState;
    }

    /** 1 suspended by an operator, else 0. */
    public int getSuspendState() {
        return suspendState;
    }

    /** 1 locked, else 0. */
    public int getLockState() {
        return lockState;
    }

    public String getVirtualIP() {
        return virtualIP;
    }

    /** "Suspended", "Resumed", or "" when the node did not say. */
    public String getInternalSuspendStatus() {
        return internalSuspendStatus;
    }

    public void setInternalSuspendStatus(String internalSuspendStatus) {
        this.internalSuspendStatus = internalSuspendStatus;
    }

    public int getRunningJobs() {
        return runningJobs;
    }

    public void setRunningJobs(int runningJobs) {
        this.runningJobs = runningJobs;
    }

    public int getActivations() {
        return activations;
    }

    public void setActivations(int activations) {
        this.activations = activations;
    }

    public BufferedImage getNodeImage() {
        return nodeImage;
    }

    public void setNodeImage(BufferedImage nodeImage) {
        this.nodeImage = nodeImage;
    }

    /** Where the node is drawn in the cluster picture. */
    public void setNodeX(int nodeX) {
        this.nodeX = nodeX;
    }

    public void setNodeY(int nodeY) {
        this.nodeY = nodeY;
    }

    /** The rectangle of the node's site in the cluster picture: x, y, width, height. */
    public void setSiteCoords(int x, int y, int width, int height) {
        // Replaces the whole array on each call; an earlier array is not changed.
        siteCoords = new int[] {x, y, width, height};
    }
}
