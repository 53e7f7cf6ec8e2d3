/*
 * Wraps team lookup, creation and update on the workflow manager's user-management interface,
 * acting as the session's user. The workflow manager, user name and password are copied from the
 * session once, when the service is built. Create and update send those credentials; lookup does
 * not. Remote, connectivity and database errors are rethrown as plain Exceptions with localized
 * text, and anything else is printed and rethrown unchanged.
 */
package com.hp.ov.activator.jsf.umm;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFConnectivityException;
import com.hp.ov.activator.mwfm.component.WFDBException;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.Team;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.MessageFormat;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

public class TeamService implements Serializable {
	private static final long serialVersionUID = 1647228803885379017L;

	private WFManager wfm = null;
	
	private final String username;
	private final String password;
	
	/**
	 * Needs an existing session, since getSession(false) returns one only if it already exists.
	 */
	protected TeamService() {
        FacesContext fc = FacesContext.getCurrentInstance();
        HttpSession session = (HttpSession) fc.getExternalContext().getSession(false);
        
        this.wfm = (WFManager) session.getAttribute("mwfm_session");
        this.username =  (String) session.getAttribute("user");
        this.password =  (String) session.getAttribute("password");
	}
	
	protected Team getTeam(String teamname) throws Exception {
		try {
			// A null from the remote lookup is passed straight back to the caller.
			return this.wfm.getUMM().getTeam(teamname);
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
	
	protected void createTeam(String teamname, String description) throws Exception {
		try {
			this.wfm.getUMM().createTeam(this.username, this.password, teamname, description, 0);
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
	
	protected void updateTeam(String originalTeamname, String newTeamname, String newDescription) throws Exception {
		try {
			this.wfm.getUMM().updateTeam(this.username, this.password, originalTeamname, newTeamname, newDescription, 0);
		} catch (RemoteException e) {
			// On a remote failure, the team is checked by its original name. If it is still found,
			// the failure is reported. If the check returns null, the exception is dropped and the
			// method returns normally. If the check throws, its exception propagates from here.
			Team team = this.getTeam(originalTeamname);
			
			if (team != null) {
				throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
			}
		} catch (WFConnectivityException e) {
			throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
		} catch (WFDBException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
		} catch (Exception e) {
			// Exceptions raised in the catch clauses above, the lookup's included, never arrive
			// here.
			e.printStackTrace();
			throw e;
		}
	}
}
