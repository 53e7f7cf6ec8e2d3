/*
 * Wraps role lookup, creation and update on the workflow manager's user-management interface for
 * the session's user. The manager, user name and password are read from the session once, at
 * construction. Create and update send the acting user's credentials; lookup sends none. Remote,
 * connectivity and database exceptions become plain Exceptions with localized text, and other
 * exceptions are printed and rethrown unchanged.
 */
package com.hp.ov.activator.jsf.umm;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFConnectivityException;
import com.hp.ov.activator.mwfm.component.WFDBException;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.RoleInfo;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.MessageFormat;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

public class RoleService implements Serializable {
	private static final long serialVersionUID = -489486818615076149L;

	private WFManager wfm = null;
	
	private final String username;
	private final String password;
	
	/**
	 * Requires an existing session, because getSession(false) will not create one.
	 */
	protected RoleService() {
        FacesContext fc = FacesContext.getCurrentInstance();
        HttpSession session = (HttpSession) fc.getExternalContext().getSession(false);
        
        this.wfm = (WFManager) session.getAttribute("mwfm_session");
        this.username =  (String) session.getAttribute("user");
        this.password =  (String) session.getAttribute("password");
	}
	
	protected RoleInfo getRole(String rolename) throws Exception {
		try {
			// The result is returned as is, so a null from the remote call reaches the caller.
			return this.wfm.getUMM().getRole(rolename);
		} catch (RemoteException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
		} catch (WFConnectivityException e) {
			throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
		} catch (WFDBException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	protected void createRole(String rolename, String description) throws Exception {
		try {
			this.wfm.getUMM().createRole(this.username, this.password, rolename, description);
		} catch (RemoteException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
		} catch (WFConnectivityException e) {
			throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
		} catch (WFDBException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	protected void updateRole(String originalRolename, String newRolename, String newDescription) throws Exception {
		try {
			this.wfm.getUMM().updateRole(this.username, this.password, originalRolename, newRolename, newDescription);
		} catch (RemoteException e) {
			// After a remote failure, the role is looked up by its original name. If it exists,
			// the failure is reported. If the lookup gives null, the exception is dropped and the
			// method returns normally. If the lookup itself throws, that exception leaves this
			// method instead.
			RoleInfo role = this.getRole(originalRolename);
			
			if (role != null) {
				throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
			}
		} catch (WFConnectivityException e) {
			throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
		} catch (WFDBException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
