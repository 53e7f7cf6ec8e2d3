/*
 * Holds one tab's id, label, role, solution name and URL as plain properties. Each setter stores
 * its argument unchanged and each getter returns it. Unset fields stay null, and the id stays 0.
 */
package com.hp.ov.activator.mwfm.servlet.menus;

import java.io.Serializable;

/** One self-monitor tab of the menu files (Menu/SelfManagement/SelfMonitor/Item). */
public class MonitorMenuBean implements Serializable {
    /**
     * Changing this value makes instances serialized before the change fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String label;
    private String role;
    private String solutionName;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getSolutionName() {
        return solutionName;
    }

    public void setSolutionName(String solutionName) {
        this.solutionName = solutionName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
