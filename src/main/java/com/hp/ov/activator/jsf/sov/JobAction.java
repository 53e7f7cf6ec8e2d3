/*
 * Per-view bean that works out the user's admin and role-change flags from session attributes when
 * it is constructed. Apart from that it only holds tab, queue and error-message state for the
 * page. Because the constructor reads the FacesContext, the bean can only be created while a JSF
 * request is active. mads is a debug aid that logs the name of every session attribute.
 */
package com.hp.ov.activator.jsf.sov;

import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;

@ManagedBean (
		name="SOV_JobAction"
		)
@ViewScoped
public class JobAction extends PropertyBean
{
	private static final long serialVersionUID = 529208999730248542L;
	private boolean admin;
	private String queue;
	private boolean roleChangeEnabled;
	private String resultsTab;
	private String jobsTab;
	private String tabIndex;
	private String jobsTabIndex;
	private String errMsg;
	
	public JobAction()
	{
		// Starts empty rather than null, so a page can show it before anything sets it.
		errMsg = "";
		Map session = FacesContext.getCurrentInstance().getExternalContext().getSessionMap();
		// A missing attribute counts as false; a present value that is not a Boolean would throw
		// ClassCastException on this cast.
		Boolean isAdmin = (Boolean)session.get("mwfm_services");
		if (isAdmin == null)
			admin = false;
        else
			admin = isAdmin.booleanValue(); 
		
		// The same missing-means-false rule applies to the authentication flag.
		Boolean isAuth = (Boolean)session.get("mwfm_use_auth");
		boolean auth = false;		
		if (isAuth == null)
			auth = false;
        else
			auth = isAuth.booleanValue();
        
		// Role changes need both flags at once; for example, mwfm_use_auth true with mwfm_services
		// absent gives false.
		if( auth && admin)
		{
			roleChangeEnabled = true;
		}
		else
		{
			roleChangeEnabled = false;
		}
		
	}
	
	public boolean getRoleChangeEnabled() 
	{
		return roleChangeEnabled;
	}
	
	public void setRoleChangeEnabled(boolean roleChangeEnabled) 
	{
		this.roleChangeEnabled = roleChangeEnabled;
	}
	/**
	 * @return the admin
	 */
	public boolean getAdmin() {
		return admin;
	}

	/**
	 * @param admin the admin to set
	 */
	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	/**
	 * @return the errMsg
	 */
	public String getErrMsg() {
		return errMsg;
	}

	/**
	 * @param errMsg the errMsg to set
	 */
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getQueue() {
		return queue;
	}

	public void setQueue(String queue) {
		this.queue = queue;
	}

	public String getResultsTab() {
		return resultsTab;
	}

	public void setResultsTab(String resultsTab) {
		this.resultsTab = resultsTab;
	}

	public String getJobsTab() {
		return jobsTab;
	}

	public void setJobsTab(String jobsTab) {
		this.jobsTab = jobsTab;
	}
	
	public void mads()
	{
        plnDebug("!!!MADS!!! VOID");
        
        // Only the keys are logged; the attribute values are never read.
        Map<String, Object> session = FacesContext.getCurrentInstance().getExternalContext().getSessionMap();
        for(String s : session.keySet())
        {
            plnDebug("  !!!Mads-VOID - '"+ s+"'");
        }            
	}

	public String getTabIndex()
	{
		return tabIndex;
	}

	public void setTabIndex(String tabIndex) 
	{
		this.tabIndex = tabIndex;
	}

	public String getJobsTabIndex() {
		return jobsTabIndex;
	}

	public void setJobsTabIndex(String jobsTabIndex) {
		this.jobsTabIndex = jobsTabIndex;
	} 
	
	
	
	
	
}
