/*
 * Request-scoped bean that reads jobId, queueName and retry from the current request when it is
 * created and exposes them through getters. Parsing mirrors JobInfoBean's constructor, but the job
 * itself is not looked up. A bad parameter only prints a stack trace, leaving jobId 0, retryCount
 * 0 and queue null unless they were assigned before the failure.
 */
package com.hp.ov.activator.jsf.debug;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.component.WFException;

import java.io.Serializable;
import java.net.URLDecoder;
import java.text.MessageFormat;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

@ManagedBean(name = "debug_SubmitBean")
@RequestScoped
public class SubmitBean implements Serializable
{
	private static final long serialVersionUID = -9075524343138878471L;

  private static final String UTF8 = "UTF-8";

  /** job ID */
  private long jobId;

  /** queue */
  private String queue;
  
  private int retryCount = 0;
  
  /**
   * JSF injects this value through setJobIdString after the constructor returns; the constructor
   * reads the request parameter directly.
   */
  @ManagedProperty("#{param.jobId}")
  private String jobIdString;
  
  public SubmitBean()
  throws Exception
  {
    super();
    try
    {
    	plnDebug("SubmitBean() - jobIdString:"+jobIdString);
	    HttpServletRequest originalRequest = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
	    String strJobId = originalRequest.getParameter("jobId");
	    plnDebug("SubmitBean() - jobId:"+strJobId);
	    long longJobId = 0;
	    try
	    {
	      // A missing or non-numeric jobId throws a WFException, which the outer catch only
	      // prints.
	      longJobId = Long.parseLong(strJobId);
	    }
	    catch (NumberFormatException e)
	    {
	      throw new WFException(MessageFormat.format(MsgHandler.getString("418", "Unable to determine job ID: {0}"), strJobId)); //$NON-NLS-1$ //$NON-NLS-2$
	    }
	
	    setJobId(longJobId);
	    // The queue name arrives URL-encoded and is decoded as UTF-8.
	    setQueue(URLDecoder.decode(originalRequest.getParameter("queueName"), UTF8));
	    
	    String retryCountStr = originalRequest.getParameter("retry");
	    int retryCountL = 0;
	    if (retryCountStr != null)
	    {
	      try
	      {
	    	retryCount = Integer.parseInt(retryCountStr);
	      }
	      catch (NumberFormatException e)
	      {
	        throw new WFException(MessageFormat.format(MsgHandler.getString("1671", "Unable to read retry count: {0}"), retryCountStr)); //$NON-NLS-1$ //$NON-NLS-2$
	      }
	    }
    } catch (Exception e) {
    	e.printStackTrace();
    }
  }

  public long getJobId() {
    return jobId;
  }

  public void setJobId(long jobId) {
    this.jobId = jobId;
  }

  public String getQueue() {
    return queue;
  }

  public void setQueue(String queue) {
    this.queue = queue;
  }
   
  public int getRetryCount() {
	return retryCount;
  }

  public void setRetryCount(int retryCount) {
	this.retryCount = retryCount;
  }

  public String getJobIdString() {
  	return jobIdString;
  }

  public void setJobIdString(String jobIdString) {
  	this.jobIdString = jobIdString;
  }

  private void plnDebug(String s)
  {
    Debug.println(getClass().getSimpleName(), s);
  }


}
