/*
 * Per-view bean that reads two feature flags from the session once, just after construction. It
 * also carries job, service, order, type and state values and a first queue name, which pages fill
 * in through setters. Because it extends PropertyBean, it inherits that class's query,
 * session-lookup and message helpers as well.
 */
package com.hp.ov.activator.jsf.sov;

import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;

@ManagedBean (name="SOV_Misc")

@ViewScoped
public class Misc extends PropertyBean
{
	private static final long serialVersionUID = 772960787828151539L;
	private boolean schedConfigured;
	private boolean auditEnabled;
	// These ...FromURL fields are separate from the jobId, serviceId and similar fields inherited
	// from PropertyBean, and only their own setters change them.
	private String jobIdFromURL;
	private String serviceIdFromURL;
	private String orderIdFromURL;
	private String typeFromURL;
	private String stateFromURL;
	private String firstQueue;
	
	public Misc()
	{
		// Both flags start false so they have a value before init runs.
		schedConfigured = false;
		auditEnabled =  false;
	}
	
    @PostConstruct
   public void init() 
   {
    	plnDebug("In Misc.....");
    	Map session = FacesContext.getCurrentInstance().getExternalContext().getSessionMap();
    	// A missing "modConfigured" attribute means not configured; a value that is not a Boolean
    	// would throw ClassCastException on this cast.
    	Boolean isSchedConfigured = (Boolean)session.get("modConfigured");
	
		if (isSchedConfigured == null)
			schedConfigured = false;
        else
        	schedConfigured = isSchedConfigured.booleanValue();
		
		// Audit follows the same rule: an absent attribute means disabled.
		Boolean isAuditEnabled = (Boolean)session.get("auditEnabled");
		
		if (isAuditEnabled == null)
			auditEnabled = false;
        else
        	auditEnabled = isAuditEnabled.booleanValue();
    }

	public boolean getSchedConfigured() {
		return schedConfigured;
	}

	public void setSchedConfigured(boolean schedConfigured) {
		this.schedConfigured = schedConfigured;
	}

	public boolean getAuditEnabled() {
		return auditEnabled;
	}

	public void setAuditEnabled(boolean auditEnabled) {
		this.auditEnabled = auditEnabled;
	}

	public String getJobIdFromURL() {
		return jobIdFromURL;
	}

	public void setJobIdFromURL(String jobIdFromURL) {
		this.jobIdFromURL = jobIdFromURL;
	}

	public String getFirstQueue() {
		return firstQueue;
	}

	public String getServiceIdFromURL() {
		return serviceIdFromURL;
	}

	public void setServiceIdFromURL(String serviceIdFromURL) {
		this.serviceIdFromURL = serviceIdFromURL;
	}

	public void setFirstQueue(String firstQueue) {
		this.firstQueue = firstQueue;
	}

	public String getOrderIdFromURL() {
		return orderIdFromURL;
	}

	public void setOrderIdFromURL(String orderIdFromURL) {
		this.orderIdFromURL = orderIdFromURL;
	}

	public String getTypeFromURL() {
		return typeFromURL;
	}

	public void setTypeFromURL(String typeFromURL) {
		this.typeFromURL = typeFromURL;
	}

	public String getStateFromURL() {
		return stateFromURL;
	}

	public void setStateFromURL(String stateFromURL) {
		this.stateFromURL = stateFromURL;
	}

	
}
