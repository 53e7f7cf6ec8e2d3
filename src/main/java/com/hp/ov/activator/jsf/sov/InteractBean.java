/*
 * Session-scoped holder of a queue name, job id and interaction type that pages set and read
 * through its bean properties. PropertyBean.getInteractBean fetches this same instance from the
 * session under its managed-bean name, and dump writes the three values to the debug log.
 */
package com.hp.ov.activator.jsf.sov;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;

@ManagedBean (
		name="SOV_InteractBean"
		)
@SessionScoped
public class InteractBean 
{
	String queue;
	String jobId;
	String interactionType;
	// Starts non-null, unlike the other three fields, which stay null until a setter runs.
	String dummy = "-- init dummy --";

	public InteractBean()
	{		
		
	}

	public String getQueue() {
		return queue;
	}

	public void setQueue(String queue) {
		this.queue = queue;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getInteractionType() {
		return interactionType;
	}

	public void setInteractionType(String interactionType) {
		this.interactionType = interactionType;
	}
	
	public String getDummy() {
		return dummy;
	}

	public void setDummy(String dummy) {
		this.dummy = dummy;
	}
	
    public void dump()
    {
        plnDebug("jobId, queue, interactionType = " + jobId + "," + queue + ", " + interactionType);
	}
    
    protected void plnDebug(String dbgMsg)
    { 
        Debug.println(this.getClass().getSimpleName(), dbgMsg);
    }
}
