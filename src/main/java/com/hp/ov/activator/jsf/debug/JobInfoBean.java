/*
 * Backs a view-scoped debug page for one workflow job held in a debug queue. The constructor reads
 * jobId, queueName and retry from the request. retrieveJobDescriptor then fetches the job through
 * the session's WFManager, wraps its system and user attributes for editing and fills the break
 * point choices. It also puts the workflow definition, zoom and current node into the session for
 * the diagram. proceed sends only the edited attributes plus the chosen break point back with
 * sendCasePacket, clears those session entries and sets close; closeWin clears them without
 * sending. When no job descriptor is returned, the bean instead sets reload and a URL whose retry
 * count is raised by one.
 */
package com.hp.ov.activator.jsf.debug;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.AttributeDescriptor;
import com.hp.ov.activator.mwfm.JobRequestDescriptor;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFException;
import com.hp.ov.activator.mwfm.ui.models.GUIWorkflowDefinition;
import com.hp.ov.activator.util.Pair;

import java.io.Serializable;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;
import javax.servlet.http.HttpServletRequest;

@ManagedBean(name = "debug_JobInfoBean")
@ViewScoped
public class JobInfoBean implements Serializable
{
	private static final long serialVersionUID = -8859002992349155166L;

  private static final String UTF8 = "UTF-8";

  /** job ID */
  private long jobId;

  /** queue */
  private String queue;
  
  /**
   * Number of earlier attempts, taken from the retry request parameter; reloadUrl carries this
   * value plus one.
   */
  private int retryCount = 0;
  
  /**
   * Set only when the job descriptor is missing, and exposed through isReload together with
   * reloadUrl.
   */
  private boolean reload = false;
  
  private String reloadUrl = "";
  
  private String stepName;
  
  /** job */
  private JobRequestDescriptor job;
  
  /**
   * Last attribute chosen in either table; both table-specific selection setters overwrite it.
   */
  private AttributeDescriptorWrapper selectedCasePacketVar;

  private List<AttributeDescriptorWrapper> sysCasePacket;
  
  private AttributeDescriptorWrapper selectedSysCasePacketVar;

  
  private List<AttributeDescriptorWrapper> userCasePacket;
 
  private AttributeDescriptorWrapper selectedUserCasePacketVar;

  /**
   * Node name to stop at; normalized in retrieveJobDescriptor and validated in proceed.
   */
  private String breakPoint;

  /**
   * "Add" sends breakPoint, "Remove" sends an empty BREAK_POINT, and any other value leaves
   * BREAK_POINT out of the update entirely.
   */
  private String breakPointOption;

  /**
   * Empty until populateBreakPointOptionsList replaces it with one item per workflow node.
   */
  private List<SelectItem> possibleBreakPoints = Collections.emptyList();

  /**
   * Case packet map as returned by the job; read here only to get the initial BREAK_POINT value.
   */
  private HashMap<String, Object> originalCasePacket;
  
  /**
   * Set true once proceed succeeds or closeWin runs, and false when proceed rejects the input or
   * the send fails.
   */
  private boolean close = false;

  private boolean breakPointDropdownDisabled = false;

  /**
   * Diagram zoom kept as a string; copied into the session key workflowzoom on load and again by
   * zoomChanged.
   */
  private String zoomLevel = "100";
  
  /**
   * Case packet entries sorted by name; null until retrieveJobDescriptor runs, and the lookup
   * source for getCPValue and getCPStringValue.
   */
  private List<Pair<String, Object>> cpNameValuePairs = null;

  public JobInfoBean()
  throws Exception
  {
    super();

    // NoSuchJobException is caught first so a missing job leads to a reload; any other failure,
    // including a bad jobId or retry parameter, becomes an error growl message and leaves the bean
    // only partly filled.
    try
    {
	    HttpServletRequest originalRequest = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
	    String strJobId = originalRequest.getParameter("jobId");
	    long longJobId = 0;
	    try
	    {
	      longJobId = Long.parseLong(strJobId);
	    }
	    catch (NumberFormatException e)
	    {
	      throw new WFException(MessageFormat.format(MsgHandler.getString("418", "Unable to determine job ID: {0}"), strJobId)); //$NON-NLS-1$ //$NON-NLS-2$
	    }
	
	    setJobId(longJobId);
	    // The queue name arrives URL-encoded and is decoded as UTF-8 before use.
	    setQueue(URLDecoder.decode(originalRequest.getParameter("queueName"), UTF8));
	    
	    String retryCountStr = originalRequest.getParameter("retry");
	    int retryCountL = 0;
	    if (retryCountStr != null)
	    {
	      try
	      {
	    	// A missing retry parameter keeps the count at 0.
	    	retryCount = Integer.parseInt(retryCountStr);
	      }
	      catch (NumberFormatException e)
	      {
	        throw new WFException(MessageFormat.format(MsgHandler.getString("1671", "Unable to read retry count: {0}"), retryCountStr)); //$NON-NLS-1$ //$NON-NLS-2$
	      }
	    }
	    
	    // Must run after jobId and queue are set, since the lookup uses both.
	    retrieveJobDescriptor();
    } catch (NoSuchJobException e) {
      reload = true;
      // Example: jobId 42, queue q1 and retry 2 give
      // activator/jsf/debugGUI/saDebugUI.jsf?jobId=42&queueName=q1&retry=3, so each reload counts
      // one more attempt.
      reloadUrl = "activator/jsf/debugGUI/saDebugUI.jsf"+"?jobId="+jobId+"&queueName="+queue+"&retry="+(retryCount+1);
    } catch (Exception e) {
    	e.printStackTrace();
      writeGrowlMessage(Msg.ERROR_HEADER, null, Msg.ERROR_MESSAGE, new Object[] { e.getLocalizedMessage() }, FacesMessage.SEVERITY_ERROR);
    }
  }

  /**
   * Retrieves the job descriptor for the given job ID and queue and prepares the case packet and break point data
   */
  private void retrieveJobDescriptor()
  throws Exception
  {
    // The WFManager is expected in the session under mwfm_session; proceed reads the same key
    // again to send the update.
    Map sessionMap = FacesContext.getCurrentInstance().getExternalContext().getSessionMap();
    WFManager wm = (WFManager) sessionMap.get("mwfm_session");
          
		JobRequestDescriptor jrd = wm.getJobDescriptor(jobId, queue);
		
		// A null descriptor raises NoSuchJobException, which the constructor turns into a reload
		// instead of an error message.
		if (jrd == null)
			throw new NoSuchJobException(MessageFormat.format(MsgHandler.getString("906", "Unable to retrieve the job details for debug job {0} posted to queue: {1}"), jobId, queue));
		
		setJob(jrd);
		setStepName(jrd.stepName);
		
		// Names are collected first so they can be sorted; the map's own iteration order is not
		// used.
		List<String> cpNames = new ArrayList<String>();
		
		if (getJob().getCasePacketNamesAndValues() != null)
			for (Object object : getJob().getCasePacketNamesAndValues().keySet())
			{
			  String name = (String) object;
					cpNames.add(name);
					if (getJob().getCasePacketNamesAndValues().get(object) != null)
			      plnDebug("POPULATE (" + name + ") - NOT NULL");
					else
			      plnDebug("POPULATE (" + name + ") - NULL");
			}
	
		// Natural String ordering gives cpNameValuePairs a stable alphabetical order for the
		// lookups further down.
		Collections.sort(cpNames);
	
	cpNameValuePairs = new ArrayList<Pair<String, Object>>();
	
	if (getJob().getCasePacketNamesAndValues() != null)
		for (String name : cpNames)
		{			
			if (getJob().getCasePacketNamesAndValues().get(name) != null)
	      plnDebug("POPULATE (" + name + ") - NOT NULL - 2");
			else
	      plnDebug("POPULATE (" + name + ") - NULL - 2");
			cpNameValuePairs.add(new Pair<String, Object>(name, getJob().getCasePacketNamesAndValues().get(name)));
		}
	
		// Each wrapper receives a reference to this bean alongside its descriptor; a null
		// attribute array yields an empty list rather than null.
		List<AttributeDescriptorWrapper> _sysCasePacket = new ArrayList<AttributeDescriptorWrapper>();
		
		if (getJob().getSystemAttributes() != null)
			for (AttributeDescriptor ad : getJob().getSystemAttributes())
				_sysCasePacket.add(new AttributeDescriptorWrapper(ad, this));
		
		setSysCasePacket(_sysCasePacket);
		
		List<AttributeDescriptorWrapper> _userCasePacket = new ArrayList<AttributeDescriptorWrapper>();
		
		if (getJob().getUserAttributes() != null)
			for (AttributeDescriptor ad : getJob().getUserAttributes())
				_userCasePacket.add(new AttributeDescriptorWrapper(ad, this));
		
		setUserCasePacket(_userCasePacket);
		
		originalCasePacket = getJob().getCasePacketNamesAndValues();
		
		// Throws WFException when the job has no node names, which stops loading before breakPoint
		// and the session entries are set.
		populateBreakPointOptionsList();
		
		breakPoint = originalCasePacket==null?null:originalCasePacket.get("BREAK_POINT").toString();
		// "STOP IN FIRST NODE" is shown as "STOP AT EVERY NODE", the same value
		// breakPointCategorySelected sets.
		if (breakPoint!=null && breakPoint.equals("STOP IN FIRST NODE"))
	    breakPoint = "STOP AT EVERY NODE";
		
		// The option always starts as Add; its setter is not called here, so
		// breakPointDropdownDisabled keeps its initial false.
		breakPointOption = "Add";
		
		//put the workflow view objects in the session
		sessionMap.put("workflowdef", retrieveWorkflowDefiniton());
		sessionMap.put("workflowzoom",zoomLevel);
	    // selectednode is the job's current step; proceed and closeWin remove all three of these
	    // keys.
	    sessionMap.put("selectednode", getJob().getStepName());
  }
  
  public long getJobId()
  {
    return jobId;
  }

  public void setJobId(long jobId)
  {
    this.jobId = jobId;
  }

  public String getQueue()
  {
    return queue;
  }

  public void setQueue(String queue)
  {
    this.queue = queue;
  }
  
  public JobRequestDescriptor getJob()
  {
    return job;
  }

  public void setJob(JobRequestDescriptor job)
  {
    this.job = job;
  }
  
  public String getBreakPoint()
  {
    return breakPoint;
  }

  public void setBreakPoint(String breakPoint)
  {
    this.breakPoint = breakPoint;
  }

  /**
   * Fills the break point dropdown with the node names of the job's workflow.
   */
  private void populateBreakPointOptionsList()
  throws WFException

  {
    String[] posibleNodes = getJob().getNodeNames();

    // A null node array aborts loading with a WFException that names the job ID and queue.
    if (posibleNodes == null)
      throw new WFException(MessageFormat.format(MsgHandler.getString("1136", "Unable to retrieve the posible break point options for debug job {0} posted to queue: {1}. The job may not be waiting in the debug queue"), jobId, queue));

    List<SelectItem> breakPoints = new ArrayList<SelectItem>();

    // Each node name serves as both the value and the label of its item.
    for (String posibleNode: posibleNodes)
      breakPoints.add(new SelectItem(posibleNode, posibleNode));

    setPossibleBreakPoints(breakPoints);
  }

  /**
   * Resets the break point to "STOP AT EVERY NODE" when the client selects a break point category
   * @param event
   */
  public void breakPointCategorySelected(AjaxBehaviorEvent event)
  {
	  plnDebug("breakPointCategorySelected - source: " + event.getSource());
      setBreakPoint("STOP AT EVERY NODE");
  }
  
  public List<SelectItem> getPossibleBreakPoints()
  {
    return possibleBreakPoints;
  }

  public void setPossibleBreakPoints(List<SelectItem> possibleBreakPoints)
  {
    this.possibleBreakPoints = possibleBreakPoints;
  }

  
  public String getBreakPointOption() {
	plnDebug("getBreakPointOption:" + breakPointOption);
	return breakPointOption;
  }

  public void setBreakPointOption(String breakPointOption) {
	plnDebug("setBreakPointOption-before:" + breakPointOption);
	this.breakPointOption = breakPointOption;
	plnDebug(">>>setBreakPointOption-after:" + breakPointOption);
	// Also drives the dropdown state: exactly "Add" enables it, and anything else, such as
	// "Remove", disables it.
	if (breakPointOption.equals("Add"))
	    breakPointDropdownDisabled = false;
	else
	    breakPointDropdownDisabled = true;
			  
  }

  public boolean isBreakPointDropdownDisabled() {
	  return breakPointDropdownDisabled;
  }

  public void setBreakPointDropdownDisabled(boolean breakPointDropdownDisabled) {
	  this.breakPointDropdownDisabled = breakPointDropdownDisabled;
  }

  public void sysCasePacketChanged(ActionEvent event) {
  }

  public void userCasePacketChanged(AjaxBehaviorEvent event) {
	  plnDebug("userCasePacketChanged - source: " + event.getSource());
  }
  
	/**
	 * Validates the break point, gathers edited attributes and the break point into one map and
	 * sends it to the job's queue. Returns "success" after sending, or null to stay on the page
	 * with an error message.
	 */
	public String proceed()
	{
    plnDebug("proceed()");
		// Rejects a null break point, and an empty one when the option is Add; with Remove an
		// empty break point passes.
		if ( breakPoint==null || (breakPointOption.equals("Add") && (breakPoint==null || breakPoint.length()==0)) )
    {
				writeGrowlMessage(Msg.SELECT_BREAK_POINT, null, Msg.SELECT_BREAK_POINT, null, FacesMessage.SEVERITY_ERROR);
				setClose(false);
				return null;
			}

      HashMap<String, Object> updatedValues = new HashMap<String, Object>();

	// Only wrappers not marked Dirty.CLEAN are sent, so unchanged attributes keep their current
	// values in the job.
	for (AttributeDescriptorWrapper item : userCasePacket) {
		if (item.getDirty() != Dirty.CLEAN) {
			updatedValues.put(item.getName(), item.getDisplayValue());
				plnDebug("proceed() - DIRTY-USER-EDIT - " + item.getName() + ":" + item.getDisplayValue() + (item.getDisplayValue()!=null?"":" (-NULL-)"));
			}
		}
	// System attributes are added after user ones, so if both hold the same name the system value
	// wins in the map.
	for (AttributeDescriptorWrapper item : sysCasePacket) {
		if (item.getDirty() != Dirty.CLEAN) {
			updatedValues.put(item.getName(), item.getDisplayValue());
				plnDebug("proceed() - DIRTY-SYS-EDIT - " + item.getName() + ":" + item.getDisplayValue() + (item.getDisplayValue()!=null?"":" (-NULL-)"));
			}
		}
	
		// BREAK_POINT is written after the attributes, so it overrides an edited attribute of that
		// name.
		if (breakPoint == null) {
	    updatedValues.put("BREAK_POINT", "");
	    plnDebug("proceed() - BP = null");
			} else {
	    plnDebug("proceed() - BP != null");
					if (breakPointOption != null && breakPointOption.equals("Add")) {
	      updatedValues.put("BREAK_POINT", breakPoint);
	      plnDebug("proceed() - BP = " + breakPoint);
					} else if (breakPointOption != null && breakPointOption.equals("Remove")) {
	      updatedValues.put("BREAK_POINT", "");
	      plnDebug("proceed() - BP = \"\"");
							} else {
	      plnDebug("proceed() - BPoption = " + breakPointOption);
								}
							}

		// A send failure keeps the page open and leaves the session entries in place.
		try {
	    Map sessionMap = FacesContext.getCurrentInstance().getExternalContext().getSessionMap();
	    WFManager wm = (WFManager) sessionMap.get("mwfm_session");
	    wm.sendCasePacket(queue, jobId, updatedValues);
		} catch (Exception e) {
	    writeGrowlMessage(Msg.WFM_ERROR, null, Msg.WFM_ERROR_DESC, new Object[] {e.getMessage()}, FacesMessage.SEVERITY_ERROR);
				setClose(false);
				return null;
			}
		// Session entries from retrieveJobDescriptor are removed only after a successful send.
		Map sessionMap = FacesContext.getCurrentInstance().getExternalContext().getSessionMap();
		sessionMap.remove("workflowdef");
		sessionMap.remove("workflowzoom");
		sessionMap.remove("selectednode");

		setClose(true);

		return "success";
	}	

     /**
      * Empties both attribute tables and skips straight to rendering, so the remaining JSF phases
      * of the current request, including model updates, do not run.
      */
     public void resetCasePacket()
     {
       sysCasePacket = new ArrayList<AttributeDescriptorWrapper>();
       userCasePacket = new ArrayList<AttributeDescriptorWrapper>();
       
       FacesContext.getCurrentInstance().renderResponse();
     }
   
   public List<AttributeDescriptorWrapper> getSysCasePacket()
   {
       return sysCasePacket;
   }
   
   public void setSysCasePacket(List<AttributeDescriptorWrapper> sysCasePacket)
   {
       this.sysCasePacket = sysCasePacket;
   }
   public List<AttributeDescriptorWrapper> getUserCasePacket()
   {
       return userCasePacket;
   }
   
   public void setUserCasePacket(List<AttributeDescriptorWrapper> userCasePacket)
   {
       this.userCasePacket = userCasePacket;
   }
   
   /**
    * Builds a new list on each call, user attributes before system ones; the wrappers themselves
    * are shared with the two tables.
    */
   public List<AttributeDescriptorWrapper> getTotalCasePacket(){
	   List<AttributeDescriptorWrapper> tcp = new ArrayList<AttributeDescriptorWrapper>();
	   if (userCasePacket != null)
		   for(AttributeDescriptorWrapper adw : userCasePacket)
			   tcp.add(adw);
	   if (sysCasePacket != null)
		   for(AttributeDescriptorWrapper adw : sysCasePacket)
		   tcp.add(adw);
	   return tcp;
   }
   
   private GUIWorkflowDefinition retrieveWorkflowDefiniton()
   throws Exception
   {
   	// The MWFM_ETC system property and the job's workflow bytes are both passed to
   	// getUIConfiguration; the property is null if it is not set.
   	String s = System.getProperty("MWFM_ETC");
   	byte[] data = job.getWorkflowData();
   	return GUIWorkflowDefinition.getUIConfiguration(data, s);
   }

   /**
    * Clears the same session entries as a successful proceed and sets close, without sending
    * anything to the job.
    */
   public void closeWin()
   {
 	Map sessionMap = FacesContext.getCurrentInstance().getExternalContext().getSessionMap();
 	sessionMap.remove("workflowdef");
 	sessionMap.remove("workflowzoom");
 	sessionMap.remove("selectednode");
 	setClose(true);
   }

 public String getStepName() {
 	return stepName;
 }

 public void setStepName(String stepName) {
 	this.stepName = stepName;
 }

 public boolean isClose() {
 	return close;
 }

public void setClose(boolean close) {
	this.close = close;
}

	/**
	 * @return the selectedSysCasePacketVar
	 */
	public AttributeDescriptorWrapper getSelectedSysCasePacketVar() {
		return selectedSysCasePacketVar;
	}

	/**
	 * @param selectedSysCasePacketVar the selectedSysCasePacketVar to set
	 */
	public void setSelectedSysCasePacketVar(
			AttributeDescriptorWrapper selectedSysCasePacketVar) {
		this.selectedSysCasePacketVar = selectedSysCasePacketVar;
	// Also makes this the shared selection, so the table clicked last decides
	// selectedCasePacketVar.
	selectedCasePacketVar = selectedSysCasePacketVar;
	}

	/**
	 * @return the selectedUserCasePacketVar
	 */
	public AttributeDescriptorWrapper getSelectedUserCasePacketVar() {
		return selectedUserCasePacketVar;
	}

	/**
	 * @param selectedUserCasePacketVar the selectedUserCasePacketVar to set
	 */
	public void setSelectedUserCasePacketVar(
			AttributeDescriptorWrapper selectedUserCasePacketVar) {
		this.selectedUserCasePacketVar = selectedUserCasePacketVar;
	// As with the system table, the user selection replaces the shared one.
	selectedCasePacketVar = selectedUserCasePacketVar;
	}
	
	public AttributeDescriptorWrapper getSelectedCasePacketVar()
	{
	  return selectedCasePacketVar;
	}
	
	public void setSelectedCasePacketVar(AttributeDescriptorWrapper selectedCasePacketVar)
	{
	  this.selectedCasePacketVar = selectedCasePacketVar;
	}

	
public String getZoomLevel() {
	plnDebug("getZoomLevel() - "+zoomLevel);
	return zoomLevel;
}

public void setZoomLevel(String zoomLevel) {
	plnDebug("setZoomLevel() - "+zoomLevel);
	this.zoomLevel = zoomLevel;
}

/**
 * Pushes the current zoomLevel into the session under workflowzoom, the key written on load;
 * setZoomLevel alone does not update the session.
 */
public void zoomChanged() {
    Map sessionMap = FacesContext.getCurrentInstance().getExternalContext().getSessionMap();
	plnDebug("zoomChanged() - "+zoomLevel);
	sessionMap.put("workflowzoom",zoomLevel);
}

/**
 * Tags each debug line with this class's simple name.
 */
private void plnDebug(String s)
{
  Debug.println(getClass().getSimpleName(), s);
}

/**
 * writes message to growl component (pop-up with text message)
 * @param summarySection - summary property name in the bundle
 * @param summaryPartNames - format arguments for the summary, optional, may be null
 * @param detailSection - detail property name in the bundle. Caution: the bundle entries must match the given arguments, otherwise an exception is thrown!
 * @param detailPartNames - format arguments for the detail, optional, may be null
 * @param severity - message severity (FacesMessage.SEVERITY_ERROR, FacesMessage.SEVERITY_WARN...)
 */
private void writeGrowlMessage(String summarySection, Object[] summaryPartNames, String detailSection, Object[] detailPartNames, FacesMessage.Severity severity)
{
  FacesContext context = FacesContext.getCurrentInstance();
  Locale locale = context.getExternalContext().getRequestLocale();
  ResourceBundle bundle = null;
  try
	{
		// The bundle lookup falls back to English if the request locale's lookup throws; a key
		// missing from the bundle still throws from getString.
		bundle = ResourceBundle.getBundle("jsf_resources.debugGUIRB", locale);
	}
	catch (MissingResourceException e)
	{
		// fall back to English
		bundle = ResourceBundle.getBundle("jsf_resources.debugGUIRB", new Locale(Locale.ENGLISH.getLanguage()));
	}
  String summary = MessageFormat.format(bundle.getString(summarySection), summaryPartNames);
  String detail = MessageFormat.format(bundle.getString(detailSection), detailPartNames);
  FacesMessage msg = new FacesMessage();
  msg.setSeverity(severity);
  msg.setSummary(summary);
  msg.setDetail(detail);
  // Messages are attached to the client ID debugform:errorMessage rather than added as global
  // messages.
  context.addMessage("debugform:errorMessage", msg);
  plnDebug("writeGrowlMessage (summary/detail): "+summary + "/"+detail);
}

/**
 * Searches cpNameValuePairs linearly for the first matching name. A name present with a null value
 * gives null, an absent name gives an empty string, and any other value is converted by string
 * concatenation, e.g. Long 5 becomes "5".
 */
protected String getCPStringValue(String name) {
	Object value = null;
	for (Pair<String, Object> item:cpNameValuePairs)
		if (item.getLeft().equals(name)) {
			value = item.getRight();
			if (value == null)
				return null;
			else
				return ""+value;
		}
	return "";
}

/**
 * Like getCPStringValue but returns the raw value, and gives null both for a null value and for an
 * absent name.
 */
protected Object getCPValue(String name) {
	Object value = null;
	for (Pair<String, Object> item:cpNameValuePairs)
		if (item.getLeft().equals(name)) {
			value = item.getRight();
			if (value == null)
				return null;
			else
				return value;
		}
	return null;
}

public int getRetryCount() {
	return retryCount;
}

public void setRetryCount(int retryCount) {
	this.retryCount = retryCount;
}

public boolean isReload() {
	return reload;
}

public void setReload(boolean reload) {
	this.reload = reload;
}

public String getReloadUrl() {
	return reloadUrl;
}

public void setReloadUrl(String reloadUrl) {
	this.reloadUrl = reloadUrl;
}

}
