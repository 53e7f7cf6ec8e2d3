package com.hp.ov.activator.jsf.sov;

import com.hp.ov.activator.mwfm.WFManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;

/**
 * Request-scoped, so queue names and lengths are recomputed on every request.
 */
@ManagedBean (
		name="SOV_QueueNamesBean"
		)
@RequestScoped
public class QueueNamesBean extends PropertyBean
{
	private static final long serialVersionUID = -8526030137598888983L;
	private List<QueueNameBean> queueNames = null;
	private Vector<Integer> queueJobLengths = null;

    @PostConstruct
    public void init() 
    {
        plnDebug("init()");
        
        queueJobLengths = new Vector<Integer>();
        
        FacesContext ctx = FacesContext.getCurrentInstance();
        Map session = ctx.getExternalContext().getSessionMap();
        
        WFManager session1 = (WFManager) session.get("mwfm_session");
        // get the query parameters, if any
        HashMap<String, String> queryParams = populateQueryParamsFromQueryBean();
                
        plnDebug("init.queryParams():" + queryParams);
        // With no query fields set, no queues are listed and the query bean receives an empty id
        // list.
        if( queryParams.size() != 0)
        {
        	queueNames = queryQueueNames(queryParams, session1); 
        }
                
        plnDebug("init(): queueNames: " + queueNames);
        ServicesQueryBean sqBean = getServicesQueryBean();
        Vector<String> queueIds = new Vector<String>();
        if (queueNames != null)
        {
        	Iterator<QueueNameBean> it = queueNames.iterator();
        	while(it.hasNext())
        	{
        		String string = it.next().getName();
        		queueIds.add(string);
        	}
        }
        
        // Overwrites the query bean's queue ids every request, keeping them in step with
        // queueNames.
        sqBean.setQueueIds(queueIds);
    }
	
	/**
	 * Executes 'listQueues()' against the MWFM API to obtain a list of workflow request
	 * queues which have jobs.
	 * 
	 * @param queryParams the query parameters
	 * @return a list of QueueBeans which contains the name info (queue id)
	 */
	
	private List<QueueNameBean> queryQueueNames(HashMap<String, String> queryParams, WFManager session)
	{			
		// On an exception, the partial list is returned, so names and queueJobLengths stay the
		// same length and index-aligned.
		List<QueueNameBean> list = new ArrayList<QueueNameBean>();
		String[] listQueues = null;
		
        // zero this out
        queueJobLengths.clear();
		try
		{
			listQueues = WorkflowManagerUtils.listQueues(queryParams, session).toArray(new String[0]);
			for(String queueName : listQueues)
			{
				list.add(new QueueNameBean(queueName));
                // Each queue name gets one length entry at the same index as its QueueNameBean.
                int requestQueueLength = WorkflowManagerUtils.getRequestQueueLength(queueName, queryParams, session);
                queueJobLengths.addElement(requestQueueLength);
			}
		}
		catch(Exception e)
		{	
			plnDebug("exception received -- " + e.getMessage());
		}
		
		return list;
	}


	/**
	 * @return the queueNames
	 */
	public List<QueueNameBean> getQueueNames() {
		return queueNames;
	}

	/**
	 * @param queueNames the queueNames to set
	 */
	public void setQueueNames(List<QueueNameBean> queueNames) {
		this.queueNames = queueNames;
	}

	/**
	 * @return the queueJobLengths
	 */
	public Vector<Integer> getQueueJobLengths() {
		return queueJobLengths;
	}

	/**
	 * @param queueJobLengths the queueJobLengths to set
	 */
	public void setQueueJobLengths(Vector<Integer> queueJobLengths) {
		this.queueJobLengths = queueJobLengths;
	}
    
    
}
