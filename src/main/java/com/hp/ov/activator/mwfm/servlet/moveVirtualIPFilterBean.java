/*
 * Holds three string filter values for a virtual IP move form: the currently configured node, the
 * moved virtual IP and the recipient host.
 */
package com.hp.ov.activator.mwfm.servlet;

public class moveVirtualIPFilterBean {
    /**
     * No defaults or trimming: each field is null until set and keeps whatever its setter
     * receives.
     */
    private String nodeCurrentlyConfigured;
    private String virtualIPMoved;
    private String recipientHost;

    protected void finalize() {
    }

    public String getNodeCurrentlyConfigured() {
        return nodeCurrentlyConfigured;
    }

    public void setNodeCurrentlyConfigured(String nodeCurrentlyConfigured) {
        this.nodeCurrentlyConfigured = nodeCurrentlyConfigured;
    }

    public String getVirtualIPMoved() {
        return virtualIPMoved;
    }

    public void setVirtualIPMoved(String virtualIPMoved) {
        this.virtualIPMoved = virtualIPMoved;
    }

    public String getRecipientHost() {
        return recipientHost;
    }

    public void setRecipientHost(String recipientHost) {
        this.recipientHost = recipientHost;
    }
}
