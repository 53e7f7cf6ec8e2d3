/*
 * Backs a page that lists, filters, adds and deletes entries held by an UnpasswordService. Entries
 * come back as DictPassword objects and are kept here only as their password strings. Construction
 * loads the list at once with no filter, and search rebuilds it in sorted order. Delete and create
 * act on the service only and leave the cached list as it was until search runs again. Failures
 * are shown as global error messages.
 */
package com.hp.ov.activator.jsf.umm;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.DictPassword;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;

import org.primefaces.event.SelectEvent;

@ManagedBean
@ViewScoped
public class UnpasswordManager implements Serializable {
	private static final long serialVersionUID = 802867218021408532L;
	
	private final UnpasswordService service;
	
	/**
	 * Null until the view sets it, so the first search passes null to the service.
	 */
	private String unpasswordFilter;
	private List<String> unpasswords;
	private String selectedUnpassword;
	
	private String creatingUnpassword = null;
	
	private String operationResult = null;
	
	public UnpasswordManager() {
		this.service = new UnpasswordService();
		
		this.unpasswordFilter = null;
		this.unpasswords = new ArrayList<String>(0);
		this.selectedUnpassword = null;
		
		// Fills the list during construction, so the page has data before any search.
		this.resume();
	}
	
	public void resume() {
		this.search();
	}
	
	public boolean getIsCreatingUnpassword() {
		return this.service.isCreatingUnpassword();
	}
	
	// Search
	
	public String getUnpasswordFilter() {
		return unpasswordFilter;
	}
	public void setUnpasswordFilter(String unpasswordFilter) {
		this.unpasswordFilter = unpasswordFilter;
	}
	public List<String> getUnpasswords() {
		return unpasswords;
	}
	public String getSelectedUnpassword() {
		return selectedUnpassword;
	}
	public void setSelectedUnpassword(String selectedUnpassword) {
		this.selectedUnpassword = selectedUnpassword;
	}
	
	public void search() {
		// Each run replaces the list rather than adding to it.
		this.unpasswords = new ArrayList<String>(0);
		
		try {
			DictPassword[] unpasswords = this.service.getUnpasswords(this.unpasswordFilter);
			
			// A null array from the service leaves the list empty.
			if (unpasswords != null) {
				this.unpasswords = new ArrayList<String>(unpasswords.length);
				
				for (DictPassword password : unpasswords) {
					this.unpasswords.add(password.getPassword());
				}
			}
		} catch (Exception e) {
			// Cleared again because the failure may happen after some entries were already added.
			this.unpasswords = new ArrayList<String>(0);
			
			e.printStackTrace();
			FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
	        FacesContext.getCurrentInstance().addMessage(null, message);
		}
		
		// Placed outside the try, so the list is sorted in natural String order on both paths;
		// after a failure it is simply empty.
		Collections.sort(this.unpasswords);
	}
	
	/**
	 * Takes no action. selectedUnpassword changes only through its setter.
	 */
	public void onRowSelect(SelectEvent event) {
		// Do nothing
	}
	
	// Delete unpassword
	public boolean getIsDeleteUnpasswordOperationAllowed() {
		// Always true, so this check never disables deletion.
		return true;
	}
	public void deleteUnpassword() {
		// A null or empty selection makes this a no-op with no message. Deletes never change
		// operationResult.
		if (this.selectedUnpassword != null && !this.selectedUnpassword.isEmpty()) {
			try {
				this.service.deleteUnpassword(this.selectedUnpassword);
			} catch (Exception e) {
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
		        FacesContext.getCurrentInstance().addMessage(null, message);
			}
		}
	}
	
	// Create Unpassword
    public void save() {
    	this.operationResult = null;
    	
    	// Empty input is skipped with no message, and operationResult stays null. Input of only
    	// spaces is not empty, so it is sent.
    	if (this.creatingUnpassword != null && !this.creatingUnpassword.isEmpty()) {
    		try {
				this.service.createUnpassword(this.creatingUnpassword);
			} catch (Exception e) {
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
		        FacesContext.getCurrentInstance().addMessage(null, message);
		        this.operationResult = "error";
			}
    	}
    	
    	// Cleared after success and failure alike, so after an error the field has to be filled in
    	// again.
    	this.creatingUnpassword = null;
    }
	public String getCreatingUnpassword() {
		return creatingUnpassword;
	}
	public void setCreatingUnpassword(String creatingUnpassword) {
		this.creatingUnpassword = creatingUnpassword;
	} 
    
	public String getOperationResult() {
		return operationResult;
	}
	public void setOperationResult(String operationResult) {
		this.operationResult = operationResult;
	}
}
