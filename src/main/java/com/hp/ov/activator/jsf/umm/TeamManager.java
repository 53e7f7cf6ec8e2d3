/*
 * Drives a dialog that either creates a team or modifies one. setCreateTeam or setModifyTeam must
 * run first to choose the mode and fill the form, and then the view binds the name and description
 * and calls save. save routes a create or an update to a TeamService tied to the session. The mode
 * also chooses the title and locks the name while modifying, and any failure becomes a global
 * message plus an "error" result.
 */
package com.hp.ov.activator.jsf.umm;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.Team;

import java.io.Serializable;
import java.text.MessageFormat;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;

@ManagedBean
@ViewScoped
public class TeamManager implements Serializable {
	private static final long serialVersionUID = -2623823294106854161L;
	
	private static final int CREATE_TEAM_MODE = 0;
	private static final int UPDATE_TEAM_MODE = 1;
	
	private final TeamService service;
	
	/**
	 * Java initializes this to 0, which is CREATE_TEAM_MODE, so with no setter call save creates a
	 * team.
	 */
	private int mode;
	/**
	 * Holds the name the team had when loaded, so an update can send it alongside the possibly
	 * changed teamname.
	 */
	private String originalTeamname;
	
	private String teamname;
	private String description;
	
	private String teamOperationResult;
	
	private boolean debug = false;
	
	public TeamManager() {
		this.service = new TeamService();
	}

	/**
	 * The parameter is unused. The call only resets to create mode and empties the form.
	 */
	public void setCreateTeam(String foo) {
		this.mode = CREATE_TEAM_MODE;
		this.originalTeamname = null;
		
		this.teamname = null;
		this.description = null;
	}
	
	public void setModifyTeam(String selectedTeamname) {
		try {
			// Loaded before any field is assigned, so a thrown lookup leaves the previous mode and
			// form intact. A null team makes getDescription throw after the mode and names have
			// already switched, and the description keeps its old value.
			Team team = this.service.getTeam(selectedTeamname);
			
			this.mode = UPDATE_TEAM_MODE;
			this.originalTeamname = selectedTeamname;
				
			this.teamname = selectedTeamname;
			this.description = team.getDescription();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getTitle() {
		String title;
		
		switch (this.mode) {
			case CREATE_TEAM_MODE:
				title = MsgHandler.getString("1746", "Create Team");
				break;
			case UPDATE_TEAM_MODE:
				title = MsgHandler.getString("1747", "Modify Team");
				break;
			default:
				title = MsgHandler.getString("1721", "Unexpected operation");
				break;
		}
		
		return title;
	}
	
	public boolean getIsTeamNameReadOnly() {
		// True only while modifying.
		return this.mode == UPDATE_TEAM_MODE;
	}
	
	public String getTeamname() {
		return teamname;
	}

	public void setTeamname(String teamname) {
		this.teamname = teamname;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getTeamOperationResult() {
		return teamOperationResult;
	}

	public void setTeamOperationResult(String teamOperationResult) {
		this.teamOperationResult = teamOperationResult;
	}
	
    public void save() {
    	// Cleared so that a previous failure does not remain visible.
    	this.teamOperationResult = null;
    	
    	if (this.debug) {
	    	System.out.println("Save team (" + this.mode + ")");
	    	System.out.println("  teamname:    " + this.teamname);
	    	System.out.println("  description: " + this.description);
    	}
    	
    	try {
    		switch (this.mode) {
    			case CREATE_TEAM_MODE:
    				this.service.createTeam(this.teamname, this.description);
    				break;
    			case UPDATE_TEAM_MODE:
    				this.service.updateTeam(this.originalTeamname, this.teamname, this.description);
    				break;
    			default:
    				// An unknown mode takes the same error path as a service failure.
    				throw new Exception(MessageFormat.format(MsgHandler.getString("1722", "Invalid mode {0}"), this.mode));
    		}
    	} catch (Exception e) {
    		FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
	        // Passing null as the client id posts the message globally.
	        FacesContext.getCurrentInstance().addMessage(null, message);
	        this.teamOperationResult = "error";
    	}
    }
}
