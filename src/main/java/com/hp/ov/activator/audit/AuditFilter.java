/*
 * Carries one stored audit filter as plain properties with a getter and setter each; no value is
 * checked, defaulted or derived, so every getter returns null until its setter runs. Being
 * Serializable, it carries all its fields along when serialized.
 */
package com.hp.ov.activator.audit;

import java.io.Serializable;
import java.util.Date;

/** A stored audit filter: its name and solution, who made it for which role, and its content (afData). */
public class AuditFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name, solution, role, creator, hostName, afData, fileName, checksum;
    /**
     * The setter keeps the caller's Date object itself, not a copy.
     */
    private Date timestamp;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSolution() { return solution; }
    public void setSolution(String solution) { this.solution = solution; }
    public String getRole() { return role; }
    public void setRole(String role) { this.role = role; }
    public String getCreator() { return creator; }
    public void setCreator(String creator) { this.creator = creator; }
    public String getHostName() { return hostName; }
    public void setHostName(String hostName) { this.hostName = hostName; }
    public String getAfData() { return afData; }
    public void setAfData(String afData) { this.afData = afData; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getChecksum() { return checksum; }
    public void setChecksum(String checksum) { this.checksum = checksum; }
    public Date getTimestamp() { return timestamp; }
    public void setTimestamp(Date timestamp) { this.timestamp = timestamp; }
}
