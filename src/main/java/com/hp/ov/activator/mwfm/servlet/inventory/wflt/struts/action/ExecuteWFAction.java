/*
 * Struts action that starts a named workflow job and, when a service class and key are given,
 * stamps the new job id onto that service record. The data source named by the request's
 * datasource parameter is read from the session and supplies the connection for the service
 * update. The case packet comes from a request attribute, and the started job id is published as
 * WF_JOBID. The result is SUCCESS, or FAILURE with WF_ERROR set.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.wflt.struts.action;

import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.servlet.inventory.wflt.struts.WFLTStrutsConstants;
import com.hp.ov.activator.mwfm.servlet.inventory.wflt.struts.form.WFLTForm;

import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExecuteWFAction extends org.apache.struts.action.Action implements WFLTStrutsConstants {
    public ActionForward execute(
                 ActionMapping      mapping,
                 ActionForm         form,
                 HttpServletRequest request,
                 HttpServletResponse response)
                 throws IOException,
                        ServletException {
        // Every early exit and every exception path leaves this at FAILURE; only a completed start
        // sets SUCCESS.
        String forward = FAILURE;

        WFLTForm wfform = (WFLTForm)form;

        Connection connection=null;

      try {
      	String dbajndi= request.getParameter("datasource");
      	if (dbajndi == null || dbajndi.equals("")) {
    		request.setAttribute(WF_ERROR, "Datasource Parameter empty");
      		return (mapping.findForward (forward));
      	}

      	DataSource datasource = (DataSource)request.getSession().getAttribute(dbajndi);

      	if (datasource != null) {

      		connection = datasource.getConnection();

      		String wfname = wfform.get__wfname();

          String service_name = wfform.get__wfServiceName();

          String service_pk = wfform.get__wfServicePk();

          // The form's key wins, and a request attribute set by an earlier action is the fallback.
          if(service_pk == null || service_pk.equals("")) {
        	  service_pk = (String)request.getAttribute(WF_SERVICE_PK);
          }

          HashMap casePacket=(HashMap)request.getAttribute(WF_CASEPACKET);

          // The job is started before the service update, so a failure in _updateJobService still
          // yields FAILURE even though the job is already running.
          long jobId=((WFManager)request.getSession().getAttribute (MWFM_SESSION)).startJob(wfname, casePacket);

          String jobid = new Long(jobId).toString();

          request.setAttribute(WF_JOBID, jobid);

          // Without both a service name and a key, the job runs unlinked to any record.
          if (service_name!=null && !service_name.equals("") && service_pk!=null && !service_pk.equals("")) {
            _updateJobService(jobid, service_name, service_pk, connection);
          }

          forward=SUCCESS;
      	} else {
      		request.setAttribute(WF_ERROR, "Datasource not found in session");
      	}

      } catch (Exception e) {
        System.out.println ("Exception detected launching workflow: "+e.getLocalizedMessage());
        request.setAttribute(WF_ERROR, "Exception detected launching workflow: "+e.getLocalizedMessage());
      } finally {
        try {
          // Close errors are swallowed so they cannot change the forward.
          if (connection != null) connection.close();
        } catch (java.sql.SQLException e) {
        }
      }

      return (mapping.findForward (forward));
    }

    /**
     * Links a service record to a job purely by reflection. The class must offer a static
     * findByPrimaryKey(Connection, String), setJobid(String) and update(Connection). A missing
     * record raises an exception naming the class and key, which execute turns into FAILURE.
     */
    private void _updateJobService(String jobid, String service_name, String service_id, java.sql.Connection connection) throws Exception {
      Object interim_service = null;

      String setjobmethod = "setJobid";

          Class service_class = Class.forName(service_name, false, getClass().getClassLoader());

          Method find_method = service_class.getMethod("findByPrimaryKey", new Class [] {Connection.class, String.class});

          interim_service = find_method.invoke(null, new Object[] {connection, service_id});

          if (interim_service==null) throw new Exception("Service \""+service_name+"\" with primary key \""+service_id+"\" not found");

          Method set_method = service_class.getMethod(setjobmethod, new Class [] {String.class});

          // The id is parsed back to a long and reformatted, so a non-numeric id would throw
          // NumberFormatException here.
          set_method.invoke(interim_service, new Object [] {new Long(jobid).toString()});

          Method update_method = service_class.getMethod("update", new Class [] {Connection.class});

          update_method.invoke(interim_service, new Object [] {connection});
    }
}
