/*
 * Changes the logged-in user's password through the workflow manager's user-management interface.
 * The manager, user name, current password and first-time-login flag are all read from the HTTP
 * session when the object is built. Both change methods compare the given old password with the
 * cached one, call the remote operation, and on success store the new password in this object and
 * in the session. Known checked failures are rewrapped as plain Exceptions with localized text,
 * and any other exception is printed and rethrown.
 */
package com.hp.ov.activator.jsf.umm;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFConnectivityException;
import com.hp.ov.activator.mwfm.component.WFDBException;
import com.hp.ov.activator.mwfm.engine.module.umm.AdvancedAuthModuleException;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.MessageFormat;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

public class PasswordService implements Serializable  {
	private static final long serialVersionUID = 3959088883764331718L;

	private WFManager wfm = null;
	
	private final String username;
	/**
	 * Not final because a successful change replaces it. A second change in the same view must
	 * therefore give the newest password as the old one.
	 */
	private String password;
	private final Boolean ftl;
	
	/**
	 * Must run inside a JSF request that already has a session, because getSession(false) does not
	 * create one. Each attribute is read only once, so later session changes are not seen by this
	 * instance.
	 */
	protected PasswordService() {
		// Initialize wfm
        FacesContext fc = FacesContext.getCurrentInstance();
        HttpSession session = (HttpSession) fc.getExternalContext().getSession(false);
        this.wfm = (WFManager) session.getAttribute("mwfm_session");
        
        // Initialize username
        this.username =  (String) session.getAttribute("user");
        
        // Initialize password
        this.password =  (String) session.getAttribute("password");
        
        // Initialize firsttimelogin flag
        this.ftl = (Boolean) session.getAttribute("firsttimelogin");
	}
	
	protected String getUsername() {
		return this.username;
	}
	
	protected boolean isFirstTimeLogin() {
		// A missing attribute counts as false.
		return this.ftl != null && this.ftl.booleanValue();
	}
	
	/**
	 * The "password" attribute is left in the session.
	 */
	protected void removeUserNameFromSession() {
		// Remove user and workflow manager from session
		FacesContext fc = FacesContext.getCurrentInstance();
		HttpSession session = (HttpSession) fc.getExternalContext().getSession(false);
		
		session.removeAttribute("user");
	    session.removeAttribute("mwfm_session");
	}
	
	protected void changePassword(String oldPassword, String newPassword) throws Exception {
		// Checked before any remote call. A null oldPassword also fails here, because equals(null)
		// is false.
		if (!this.password.equals(oldPassword)) {
			throw new Exception("Invalid old password");
		}
		
		try {
			this.wfm.getUMM().changeUserPassword(this.username, oldPassword, newPassword);
			
			// Reached only when the remote call returns without an exception, so a failed call
			// leaves both the cache and the session unchanged.
			this.password = newPassword;
			HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
			session.setAttribute("password", this.password);
		} catch (RemoteException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
		} catch (WFConnectivityException e) {
			throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
		} catch (WFDBException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
		} catch (AdvancedAuthModuleException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1718", "Authentication issues found: {0}"), e.getMessage()), e);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Same steps as changePassword, except that the remote call is the first-time-login variant.
	 */
	protected void changePasswordFirstTimeLogin(String oldPassword, String newPassword) throws Exception {
		if (!this.password.equals(oldPassword)) {
			throw new Exception("Invalid old password");
		}
		
		try {
			this.wfm.getUMM().changePasswordFirstTimeLogin(this.username, oldPassword, newPassword);
			
			this.password = newPassword;
			HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
			session.setAttribute("password", this.password);
		} catch (RemoteException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
		} catch (WFConnectivityException e) {
			throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
		} catch (WFDBException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
		} catch (AdvancedAuthModuleException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1718", "Authentication issues found: {0}"), e.getMessage()), e);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
