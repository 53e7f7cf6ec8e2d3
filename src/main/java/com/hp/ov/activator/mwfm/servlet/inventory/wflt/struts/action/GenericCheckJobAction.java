/*
 * Struts action that polls the state of one workflow job and picks the next page. The job id is
 * resolved as in DeleteMessages: from the form, a request attribute, or the job id stored on a
 * reflectively loaded service record. A running job that sits in a queue and passes the status and
 * name test goes to INTERACT, and any other running job goes to STATUS_UPDATE. A job the manager
 * no longer knows goes to FINISH, with its remaining queued messages listed. The job id, queue,
 * status, service name and key are copied to the request on the way out.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.wflt.struts.action;

import com.hp.ov.activator.mwfm.MessageQueueDescriptor;
import com.hp.ov.activator.mwfm.QueueDescriptor;
import com.hp.ov.activator.mwfm.QueueResponseDescriptor;
import com.hp.ov.activator.mwfm.RunningJobDescriptor;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFNoSuchJobException;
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

public class GenericCheckJobAction extends org.apache.struts.action.Action implements WFLTStrutsConstants {
    public ActionForward execute(
                 ActionMapping      mapping,
                 ActionForm         form,
                 HttpServletRequest request,
                 HttpServletResponse response)
                 throws IOException,
                        ServletException {

        String forward = SUCCESS;

        Connection connection=null;

        WFLTForm wfform = (WFLTForm)form;

        Object      interim_service = null;

        String jobId = null;

        // The manager is taken from the session before the try because the catch for a finished
        // job uses it again.
        WFManager mwfm = (WFManager)request.getSession().getAttribute (MWFM_SESSION);

      try {
    	jobId = wfform.get__wfJobId();
        if(jobId == null || jobId.equals(""))
          jobId = (String)request.getAttribute(WF_JOBID);

        //If the service name is filled, the connection will be taken from the datasource name and 
        //so the services can be saved with different datasources than wflt

        String serviceName = wfform.get__wfServiceName();

        if (serviceName!=null && !serviceName.equals("") && !serviceName.equals("null")) {

          DataSource datasource = (DataSource)request.getSession().getAttribute(wfform.get__wfDatasource());
          connection = datasource.getConnection();

          Class service_class = Class.forName(serviceName, false, getClass().getClassLoader());

          Method find_method = service_class.getMethod("findByPrimaryKey", new Class [] {Connection.class, String.class});

          // findByPrimaryKey is called with a null target, so it must be static. A missing record
          // leaves the earlier job id in place.
          interim_service = find_method.invoke(null, new Object[] {connection, wfform.get__wfServicePk()});
          if(interim_service != null) {
	        	Method getJobidMethod = service_class.getMethod("getJobid", (java.lang.Class[]) null);

				jobId = (String)getJobidMethod.invoke(interim_service, (java.lang.Object[]) null);
				if (jobId == null) {
					jobId = request.getParameter("job_id");
				}
	        }
        }

        new QueueResponseDescriptor();
        // All queue descriptors are read up front so the running job can be located among the jobs
        // each queue holds.
        QueueDescriptor [] cqueues = mwfm.getQueues().getQueueDescriptorsAsArray();
        RunningJobDescriptor [] mrunningjobs = null;
        RunningJobDescriptor mrunningjob;
        int intjobId = -1;
        String queueName = null;

        int interaction = 0, exists_queue = 0;

          // A null or non-numeric job id makes parseLong throw NumberFormatException, which the
          // general catch turns into FAILURE.
          mrunningjob = mwfm.getRunningJob(Long.parseLong(jobId));
          if (mrunningjob != null) {
          	// The single running job is wrapped in a one-element array, so the index search below
          	// yields 0 when its id matches and -1 otherwise.
          	RunningJobDescriptor[] aux = new RunningJobDescriptor[1];
          	aux[0] = mrunningjob;
          	mrunningjobs = aux;
          }
          if (mrunningjobs != null) {
            for (int i = 0; i < mrunningjobs.length; i++) {
              if (mrunningjobs[i] != null) {
                if (jobId.equals(mrunningjobs[i].jobId+"")) intjobId = i;
              }
            }
            if (intjobId != -1) {
              if ((cqueues != null)&&(intjobId != -1)) {
                for (int i = 0; i < cqueues.length; i++) {
                  for (int j = 0; j < cqueues[i].jobs.length; j++) {
                    // Ids are compared as text. If the job appears in several queues, queueName
                    // keeps the last one scanned.
                    if (String.valueOf(cqueues[i].jobs[j].jobId).equals((String)(mrunningjobs[intjobId].jobId+""))) {
                      exists_queue = 1;
                      queueName = cqueues[i].name;
                    }
                  }
                }
              }
              // By default the form shows the job's current step name as its queue; the queue name
              // replaces it only for an interaction.
              wfform.set__wfJobQueue(mrunningjobs[intjobId].stepName);
              wfform.set__wfJobStatus(mrunningjobs[intjobId].status);

              if (exists_queue!=0) {
              	// Example: job 42 with status Waiting, named Provision and found in queue Q1,
              	// gives INTERACT with form queue Q1. The same job named Espera2, or with any
              	// status other than Waiting, gives STATUS_UPDATE and keeps the step name.
              	if(mrunningjobs[intjobId].getStatus().equals("Waiting") && !mrunningjobs[intjobId].getName().startsWith("Activar") && !mrunningjobs[intjobId].getName().startsWith("Corregir") &&
              			!mrunningjobs[intjobId].getName().startsWith("Comprobar") && !mrunningjobs[intjobId].getName().startsWith("Espera")){
	                interaction=1;
	                wfform.set__wfJobQueue(queueName);
	                wfform.set__wfJobStatus(mrunningjobs[intjobId].status);
	                forward=INTERACT;
              	}
              } 
              if (interaction == 0) {
                forward=STATUS_UPDATE;
              }
            } else {
              // the workflow has finished
              forward = FINISH;
            }
          } else {
            // the workflow has finished
            forward = FINISH;
          }
        } catch (WFNoSuchJobException e) {
          // A job the manager reports as unknown is treated as finished, and the error text is
          // still set so the next page can show it.
          request.setAttribute(WF_ERROR, "Job Finished: "+e.getLocalizedMessage());
          forward = FINISH;

          MessageQueueDescriptor [] queues = null;
          try {
            // If the queues cannot be read, FAILURE replaces FINISH and no message list is set.
            queues = mwfm.getMessageQueues();
          } catch (Exception ef) {
            System.out.println ("Exception detected checking message queues: "+ef.getLocalizedMessage());
            request.setAttribute(WF_ERROR, "Exception detected checking message queues: "+ef.getLocalizedMessage());
            forward = FAILURE;
          }
          if (queues != null) {
            
            Vector myvector = new Vector();
            
            for (int i = 0; i < queues.length; i++) {
              for (int j = 0; j < queues[i].messages.length; j++) {
                // Unlike DeleteMessages, this only gathers the matching messages without removing
                // them, and exposes them as MESSAGES_VECTOR.
                if (jobId.equals(queues[i].messages[j].jobId+"")) {
                  myvector.add(queues[i].messages[j]);
                }
              }
            }
            
            request.setAttribute(MESSAGES_VECTOR, myvector);
          }
        } catch (Exception e) {
          System.out.println ("Exception detected checking workflow's jobs: "+e.getLocalizedMessage());
          request.setAttribute(WF_ERROR, "Exception detected checking workflows jobs: "+e.getLocalizedMessage());
          forward = FAILURE;


        } finally {
          try {
            if (connection != null)
              connection.close();
          } catch(SQLException sqlexc) {
            sqlexc.printStackTrace();

          }
        }

      // These attributes are set for every forward that returns, including FAILURE, so the target
      // page can show the job even after an error. The queue and status are whatever the form last
      // held.
      request.setAttribute (WF_JOBID, jobId);

      request.setAttribute (WF_JOB_QUEUE, wfform.get__wfJobQueue());

      request.setAttribute (WF_JOB_STATUS, wfform.get__wfJobStatus());

      request.setAttribute (WF_SERVICE_NAME, wfform.get__wfServiceName());
      request.setAttribute (WF_SERVICE_PK, wfform.get__wfServicePk());

      return (mapping.findForward (forward));
    }
}
