/*
 * Base bean that holds the five query fields and the helpers its subclasses share. The helpers
 * look up the workflow manager, ServicesQueryBean and InteractBean in the session, turn the query
 * bean's fields into a filter map, and post localized messages to the page. Every helper reads the
 * current FacesContext, so it must be called during a JSF request. Implementing Constants makes
 * that interface's constants available to every subclass.
 */
package com.hp.ov.activator.jsf.sov;

import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.servlet.Constants;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

public class PropertyBean implements Serializable, Constants
{
	private static final long serialVersionUID = 2591163854087753023L;
	
	private String jobId;
	 private String serviceId;
	 private String orderId;
	 private String type;
	 private String state;

	public String getJobId() {

	    return jobId;

	    }

	 public void setJobId(String jobId) {

	    this.jobId = jobId;

	    }

	 public String getServiceId() {

	    return serviceId;

	    }

	 public void setServiceId(String serviceId) {

	    this.serviceId = serviceId;

	    }

	 public String getOrderId() {

	    return orderId;

	    }

	 public void setOrderId(String orderId) {

	    this.orderId = orderId;

	    }

	 public String getType() {

	    return type;

	    }

	 public void setType(String type) {

	    this.type = type;

	    }

	 public String getState() {

	    return state;

	    }

	 public void setState(String state) {

	    this.state = state;

	    }

	 /**
	  * Fields are joined with no separator, for example "Job ID: 7Service ID: null...".
	  */
	 protected String dumpProperties() 
	 {
	 String s = "";
	 s += "Job ID: " + jobId;
	 s += "Service ID: " + serviceId;
	 s += "Order ID: " + orderId;
	 s += "Type: " + type;
	 s += "State: " + state;
	 return s;
	 }
	 
    protected void plnDebug(String dbgMsg)
    { 
        Debug.println(this.getClass().getSimpleName(), dbgMsg);
    }
    
    /**
     * Obtains the workflow manager bound in the current session.
     * 
     * @return the workflow manager
     */
	protected WFManager getWorkflowManager() 
	{	
		// Returns null when no workflow manager is stored under "mwfm_session".
		return (WFManager)FacesContext.getCurrentInstance().getExternalContext().getSessionMap().get("mwfm_session");
	}

	protected HashMap<String, String> populateQueryParamsFromQueryBean()
	{
		ServicesQueryBean sqBean = getServicesQueryBean();
		HashMap<String, String> queryParams = new HashMap<String,String>();

		// Each non-empty field maps to its column key; for example, jobId "42" with all others ""
		// gives {JOB_ID=42}. The query bean must be in the session and each getter must return
		// non-null, or this call throws NullPointerException.
		if (!sqBean.getJobId().equals(""))
		{
			queryParams.put("JOB_ID", sqBean.getJobId());
		}

		if (!sqBean.getServiceId().equals(""))
		{
			queryParams.put("SERVICE_ID", sqBean.getServiceId());
		}

		if (!sqBean.getOrderId().equals(""))
		{
			queryParams.put("WORKFLOW_ORDER_ID", sqBean.getOrderId());
		}

		if (!sqBean.getType().equals(""))
		{
			queryParams.put("WORKFLOW_TYPE", sqBean.getType());
		}

		if (!sqBean.getState().equals(""))
		{
			queryParams.put("WORKFLOW_STATE", sqBean.getState());
		}
		return queryParams;
	}

	protected ServicesQueryBean getServicesQueryBean()
	{
		// Returns null if the session has no attribute under that managed-bean name.
		return (ServicesQueryBean)FacesContext.getCurrentInstance().getExternalContext().getSessionMap().get("SOV_ServicesQueryBean");
	}
	

	protected InteractBean getInteractBean()
	{
		return (InteractBean)FacesContext.getCurrentInstance().getExternalContext().getSessionMap().get("SOV_InteractBean");
	}	
	
	protected  void writeGrowlMessage(String msg, Object[] msgParamsArray, String desc, Object[] descParamsArray, FacesMessage.Severity severityLevel) 
	{	
		FacesContext ctx = FacesContext.getCurrentInstance();		
		Locale loc = ctx.getExternalContext().getRequestLocale();
		ResourceBundle resourceBundle = null;
			
		try
		{
			// If no bundle exists for the request locale, the English bundle is used instead; if
			// that one is missing too, the exception propagates.
			resourceBundle = ResourceBundle.getBundle(Msg.SOV_RESOURCE_BUNDLE,loc);
		}
		catch(MissingResourceException mre)
		{
			resourceBundle = ResourceBundle.getBundle(Msg.SOV_RESOURCE_BUNDLE,new Locale(Locale.ENGLISH.getLanguage()));
		}
		
		// The key is replaced by its localized text; an unknown key throws
		// MissingResourceException.
		msg = resourceBundle.getString(msg); 
		
		// Callers pass null when the summary has no arguments, as MessagesBean does for every
		// summary.
		msg = MessageFormat.format(msg, msgParamsArray);
		
		desc = resourceBundle.getString(desc); 
		
		desc = MessageFormat.format(desc, descParamsArray);
		
		FacesMessage errorMsg = new FacesMessage();
		errorMsg.setSeverity(severityLevel);
		errorMsg.setSummary(msg);
		errorMsg.setDetail(desc);
		// Posted to the same component id that MessagesBean.messageQuery uses for query errors, so
		// the page shows both in one place.
		ctx.addMessage("errorMessageForm:errorMessage", errorMsg);
		
		plnDebug ("writeGrowlMessage (summary/detail): " + msg + "/" + desc);
	}
}
