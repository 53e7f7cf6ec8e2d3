/*
 * Struts action that removes every queued workflow message belonging to one job and reports what
 * it removed. The job id comes from the form, else a request attribute, else, when a service class
 * is named, from that service record loaded by reflection over a connection from a session data
 * source. Deleted message descriptors go into the request under MESSAGES_VECTOR. The action
 * forwards to FINISH, or to FAILURE on a missing id or any exception.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.wflt.struts.action;

import com.hp.ov.activator.mwfm.MessageQueueDescriptor;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.servlet.inventory.wflt.struts.WFLTStrutsConstants;
import com.hp.ov.activator.mwfm.servlet.inventory.wflt.struts.form.WFLTForm;

import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteMessages extends org.apache.struts.action.Action implements WFLTStrutsConstants {
	public ActionForward execute(
			ActionMapping      mapping,
			ActionForm         form,
			HttpServletRequest request,
			HttpServletResponse response)
	throws IOException,
	ServletException {

		Connection connection = null;

		String forward = SUCCESS;

		WFLTForm wfform = (WFLTForm)form;

		Object      interim_service = null;


		String jobId;

		// The workflow manager is expected in the session under MWFM_SESSION, and it serves both
		// the queue listing and the deletes.
		WFManager mwfm = (WFManager)request.getSession().getAttribute (MWFM_SESSION);

		try {
			jobId = wfform.get__wfJobId();
			if(jobId == null || jobId.equals(""))
				jobId = (String)request.getAttribute(WF_JOBID);

	      //If the service name is filled, the connection will be taken from the datasource name and 
	      //so the services can be saved with different datasources than wflt

	      String serviceName = wfform.get__wfServiceName();

	      // The literal string "null" is treated like an absent name, so a form that echoed a null
	      // value skips the service lookup.
	      if (serviceName!=null && !serviceName.equals("") && !serviceName.equals("null")) {

	  	  	DataSource datasource = (DataSource)request.getSession().getAttribute(wfform.get__wfDatasource());
	    	connection = datasource.getConnection();

	        // The class is loaded without running its static initializer. findByPrimaryKey is
	        // invoked with a null target, so it must be a static method taking a Connection and a
	        // String key.
	        Class service_class = Class.forName(serviceName, false, getClass().getClassLoader());

	        Method find_method = service_class.getMethod("findByPrimaryKey", new Class [] {Connection.class, String.class});

	        String service_pk = wfform.get__wfServicePk();

	        interim_service = find_method.invoke(null, new Object[] {connection, service_pk});
	        if(interim_service != null) {
	        	Method getJobidMethod = service_class.getMethod("getJobid", (java.lang.Class[]) null);

				jobId = (String)getJobidMethod.invoke(interim_service, (java.lang.Object[]) null);
				// A service record with no job id falls back to the job_id request parameter. If
				// the record itself is not found, the id from the form or request attribute is
				// kept.
				if (jobId == null) {
					jobId = request.getParameter("job_id");
				}
	        }
	      }
	      
 	      MessageQueueDescriptor [] queues = mwfm.getMessageQueues();
 	      
 	      // The queues are fetched before this check, so a failure while fetching them lands in
 	      // the catch rather than producing this message.
 	      if(jobId == null || jobId.equals("")){
 	    	 System.out.println("Exception detected deleting service messages: JobId null");
 	    	 request.setAttribute(WF_ERROR, "Exception detected deleting service messages: JobId null");
				forward = FAILURE;
			}
 	      else{
 	    	 	if (queues != null) {
				    Vector myvector = new Vector();
					for (int i = 0; i < queues.length; i++) {
						for (int j = 0; j < queues[i].messages.length; j++) {
							// Ids are compared as text, so a numeric message job id 42 matches the
							// string "42". Every match in every queue is deleted, not just the
							// first.
							if (jobId.equals(queues[i].messages[j].jobId+"")) {
								System.out.println("MOLANIX: Eliminando mensaje. Queue: "+queues[i].name+"- MessageId: "+queues[i].messages[j].messageId);
								mwfm.deleteMessage(queues[i].name, queues[i].messages[j].messageId);
								myvector.add(queues[i].messages[j]);
							}
						}
					}
					request.setAttribute(MESSAGES_VECTOR, myvector);
	 	    	 }
			// FINISH is used even when the manager returned no queues, and in that case no vector
			// is set.
			forward = FINISH;
 	      }
		} catch (Exception e) {
			System.out.println ("Exception detected deleting service messages: "+e.getLocalizedMessage());
			request.setAttribute(WF_ERROR, "Exception detected deleting service messages: "+e.getLocalizedMessage());
			forward = FAILURE;
		} finally {
			// The connection exists only when a service lookup ran, and closing it here covers
			// success and failure alike.
			try {
				if (connection != null)
					connection.close();
			} catch(SQLException sqlexc) {
				sqlexc.printStackTrace();
			}
		}
		
		return (mapping.findForward (forward));
	}
}
