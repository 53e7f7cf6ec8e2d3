/*
 * Loads license usage rows from the LICENSE_INFO table when the bean is constructed and keeps them
 * as two lists, one for type PPU and one for PAYG. Both queries share one system DB connection,
 * which is released in every case. Failures are written to standard error instead of being thrown.
 * Any list whose query did not finish stays null.
 */
package com.hp.ov.activator.jsf.license;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.db.DBUtils;
import com.hp.ov.activator.mwfm.util.HPSALicense;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;

@ManagedBean(name="HPSALicenseInfoBean")
@RequestScoped
public class HPSALicenseInfoBean implements Serializable {
	
	private static final long serialVersionUID = 1268081867615370337L;
	
	private ArrayList<HPSALicense>	pafuBeanList;
	private ArrayList<HPSALicense>	paygBeanList;
	
	public static final String PPU = "PPU";
	public static final String PAYG = "PAYG";
	
	/**
	 * The single placeholder is bound to the license type, so one query text serves both lists.
	 */
	static String selectQuery = "SELECT * from LICENSE_INFO " + "WHERE LICENSE_TYPE=?";
	
	public HPSALicenseInfoBean() {
		init();
	}
	
	private void init() {
		try {				
			generateLicenseInfo();
		} catch (Exception e) {
			System.err.println(e);
		}
	}

	/**
	 * Returns the PPU license relevant info list
	 */
	public ArrayList<HPSALicense> getPafuBeanList() {
		return pafuBeanList;		
	}
	
	/**
	 * Returns the PAYG license relevant info list
	 */
	public ArrayList<HPSALicense> getPaygBeanList() {			
		return paygBeanList;
	}
	
	/**
	 * Reads all license rows of the given license type
	 * @throws SQLException
	 */
	private ArrayList<HPSALicense> getLicense(Connection conn, String licenseType) throws SQLException {
		PreparedStatement pstmt = null;
		ArrayList<HPSALicense> license = new ArrayList<HPSALicense>();
		try {
			pstmt = conn.prepareStatement(selectQuery);
			pstmt.setString(1, licenseType);
			ResultSet rs = pstmt.executeQuery();
			HPSALicense bean = null;
			while (rs.next()) {
				bean = new HPSALicense(); 					
				String type = rs.getString("LICENSE_TYPE");
				String solution = rs.getString("SOLUTION_NAME");
				String unit = rs.getString("UNIT");
				// USED_COUNT is stored as the bean's unit count, while the USED column is stored
				// separately as a string.
				long usedCount = rs.getLong("USED_COUNT");
				String used = rs.getString("USED");
				Timestamp createDate = rs.getTimestamp("CREATEDATE");
				Timestamp updateDate = rs.getTimestamp("UPDATEDATE");
				
				bean.setLicenseType(type);
				bean.setSolutionName(solution);
				bean.setUnit(unit);
				bean.setUsed(used);
				bean.setUnitCount(usedCount);				
				bean.setCreateDate(createDate);				
				bean.setUpdateDate(updateDate);
				license.add(bean);
			}						
		} catch (SQLException sqle) {						
			// Rethrown so that generateLicenseInfo's handler logs it and the connection is still
			// released.
			throw sqle;
		} finally {
			// Closing the statement also closes its ResultSet.
			if (pstmt != null) pstmt.close();
		}
		return license;
	}

	/**
	 * Generates the license info
	 * @throws Exception
	 */
	public void generateLicenseInfo() throws Exception {
				
		Connection conn = null;
		try {
			conn = DBUtils.getSystemDBConnection(false);		
			// PPU runs first. If it fails, PAYG is never queried and both lists keep their
			// previous values.
			pafuBeanList = getLicense(conn, PPU);						
			paygBeanList = getLicense(conn, PAYG);										
			
		} catch (Exception e) {
			// Message "1144" is looked up with a default template, and its {0} is filled with the
			// exception's message.
			String msg = MsgHandler.getString("1144", "Exception received while retrieving license details : {0}");
			msg = MessageFormat.format(msg, new Object[]{ e.getMessage() });
			System.err.println(msg);
		} finally {
			if (conn != null) {
				DBUtils.releaseSystemDBConnection(conn);
			}
		}

	}
		
}
