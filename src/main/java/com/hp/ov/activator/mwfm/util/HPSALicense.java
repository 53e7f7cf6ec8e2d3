/*
 * Holds one licence-use record as plain properties with one getter and one setter each; nothing is
 * validated, defaulted or derived.
 */
package com.hp.ov.activator.mwfm.util;

import java.io.Serializable;
import java.sql.Timestamp;

/** One row of the LICENSE_INFO table: a licence type's recorded use for a solution. */
public class HPSALicense implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * used is free text, and no set of values is enforced here.
     */
    private String licenseType, solutionName, unit, used;
    /**
     * A primitive long, so a record that was never given a count reads 0 rather than null.
     */
    private long unitCount;
    /**
     * The setters keep the caller's Timestamp objects and the getters hand them back, so changing
     * one afterwards changes the record too.
     */
    private Timestamp createDate, updateDate;

    public String getLicenseType() { return licenseType; }
    public void setLicenseType(String licenseType) { this.licenseType = licenseType; }
    public String getSolutionName() { return solutionName; }
    public void setSolutionName(String solutionName) { this.solutionName = solutionName; }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
    public String getUsed() { return used; }
    public void setUsed(String used) { this.used = used; }
    public long getUnitCount() { return unitCount; }
    public void setUnitCount(long unitCount) { this.unitCount = unitCount; }
    public Timestamp getCreateDate() { return createDate; }
    public void setCreateDate(Timestamp createDate) { this.createDate = createDate; }
    public Timestamp getUpdateDate() { return updateDate; }
    public void setUpdateDate(Timestamp updateDate) { this.updateDate = updateDate; }
}
