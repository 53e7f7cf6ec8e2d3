/*
 * Drives a dialog that either creates a role or modifies one. The view first calls setCreateRole
 * or setModifyRole to choose the mode and fill the form, binds the name and description, and then
 * calls save. save sends a create or an update through a RoleService bound to the session. The
 * mode also sets the dialog title and whether the name is read-only, and errors become a global
 * message plus an "error" result.
 */
package com.hp.ov.activator.jsf.umm;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.RoleInfo;

import java.io.Serializable;
import java.text.MessageFormat;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;

@ManagedBean
@ViewScoped
public class RoleManager implements Serializable {
	private static final long serialVersionUID = 6588177124183714711L;
	
	private static final int CREATE_ROLE_MODE = 0;
	private static final int UPDATE_ROLE_MODE = 1;
	
	private final RoleService service;
	
	/**
	 * Starts at 0 by Java default, which is CREATE_ROLE_MODE, so save creates a role if neither
	 * setter has been called.
	 */
	private int mode;
	/**
	 * Kept apart from rolename so an update can pass both the existing name and the new one.
	 */
	private String originalRolename;
	
	private String rolename;
	private String description;
	
	private String roleOperationResult;
	
	private boolean debug = false;
	
	public RoleManager() {
		this.service = new RoleService();
	}

	/**
	 * The argument is ignored. Calling this switches to create mode and clears the form.
	 */
	public void setCreateRole(String foo) {
		this.mode = CREATE_ROLE_MODE;
		this.originalRolename = null;
		
		this.rolename = null;
		this.description = null;
	}
	
	public void setModifyRole(String selectedRolename) {
		try {
			// Fetched before any field changes, so if the lookup throws, the mode and form keep
			// their previous values. If the lookup returns null, the mode and names are already
			// switched when getDescription throws, and the description keeps its old value.
			RoleInfo role = this.service.getRole(selectedRolename);
			
			this.mode = UPDATE_ROLE_MODE;
			this.originalRolename = selectedRolename;
				
			this.rolename = selectedRolename;
			this.description = role.getDescription();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getTitle() {
		String title;
		
		switch (this.mode) {
			case CREATE_ROLE_MODE:
				title = MsgHandler.getString("1719", "Create Role");
				break;
			case UPDATE_ROLE_MODE:
				title = MsgHandler.getString("1720", "Modify Role");
				break;
			default:
				title = MsgHandler.getString("1721", "Unexpected operation");
				break;
		}
		
		return title;
	}
	
	public boolean getIsRoleNameReadOnly() {
		// True only in update mode.
		return this.mode == UPDATE_ROLE_MODE;
	}
	
	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getRoleOperationResult() {
		return roleOperationResult;
	}

	public void setRoleOperationResult(String roleOperationResult) {
		this.roleOperationResult = roleOperationResult;
	}
	
    public void save() {
    	// Reset so that an earlier failure does not carry over.
    	this.roleOperationResult = null;
    	
    	if (this.debug) {
	    	System.out.println("Save role (" + this.mode + ")");
	    	System.out.println("  rolename:    " + this.rolename);
	    	System.out.println("  description: " + this.description);
    	}
    	
    	try {
    		switch (this.mode) {
    			case CREATE_ROLE_MODE:
    				this.service.createRole(this.rolename, this.description);
    				break;
    			case UPDATE_ROLE_MODE:
    				this.service.updateRole(this.originalRolename, this.rolename, this.description);
    				break;
    			default:
    				// Lets an unexpected mode be reported through the same message path as service
    				// failures.
    				throw new Exception(MessageFormat.format(MsgHandler.getString("1722", "Invalid mode {0}"), this.mode));
    		}
    	} catch (Exception e) {
    		FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
	        // A null client id makes the message global rather than tied to one component.
	        FacesContext.getCurrentInstance().addMessage(null, message);
	        this.roleOperationResult = "error";
    	}
    }
}
