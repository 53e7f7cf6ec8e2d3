/*
 * Backs a change-password form. The view binds the old, new and confirmation fields and then calls
 * save, which checks the input here and passes the change to a PasswordService built from the
 * current session. A failure sets operationResult to "error" and adds a global error message. The
 * first-time-login flag picks which service call is made and whether the user is dropped from the
 * session afterwards.
 */
package com.hp.ov.activator.jsf.umm;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.servlet.LoginServlet;

import java.io.Serializable;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;

@ManagedBean
@ViewScoped
public class PasswordManager implements Serializable {
	private static final long serialVersionUID = -957864594725666722L;

	private final PasswordService service;

	private String oldPassword;
	private String newPassword;
	private String passwordConfirm;
	
	/**
	 * Null means the last save succeeded or none has run yet. "error" is the only other value this
	 * class sets.
	 */
	private String operationResult = null;

	public PasswordManager() {
		this.service = new PasswordService();
		
		this.oldPassword = null;
		this.newPassword = null;
		this.passwordConfirm = null;
	}

	public String getUsername() {
		return this.service.getUsername();
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getPasswordConfirm() {
		return passwordConfirm;
	}

	public void setPasswordConfirm(String passwordConfirm) {
		this.passwordConfirm = passwordConfirm;
	}

	public String getOperationResult() {
		return operationResult;
	}

	public void setOperationResult(String operationResult) {
		this.operationResult = operationResult;
	}

	public boolean isFirstTimeLogin() {
		return this.service.isFirstTimeLogin();
	}
	
	public String getLoginUrl() {
		return LoginServlet.loginPage;
	}

	public void save() {
		// Cleared first so that a retry after a failed attempt starts out as a success.
		this.operationResult = null;
		
		// Whitespace-only input such as "   " is rejected here. A value with spaces around real
		// characters passes and is sent untrimmed.
		if (this.newPassword == null || this.newPassword.trim().isEmpty()) {
			this.operationResult = "error";
			
			FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), MsgHandler.getString("1716", "Password cannot be empty"));
	        FacesContext.getCurrentInstance().addMessage(null, message);
		} else if (!this.newPassword.equals(this.passwordConfirm)) {
			this.operationResult = "error";
			
			FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), MsgHandler.getString("1717", "New password does not match the confirmed password"));
	        FacesContext.getCurrentInstance().addMessage(null, message);
		} else {
			try {
				if (this.isFirstTimeLogin()) {
					this.service.changePasswordFirstTimeLogin(this.oldPassword, this.newPassword);
					
					// Runs only after the change call returns, so a failed first-time change keeps
					// the user and workflow manager in the session.
					this.service.removeUserNameFromSession();
				} else {
					this.service.changePassword(this.oldPassword, this.newPassword);
				}				
			} catch (Exception e) {
				this.operationResult = "error";
				
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
		        FacesContext.getCurrentInstance().addMessage(null, message);
			}
		}
	}
}
