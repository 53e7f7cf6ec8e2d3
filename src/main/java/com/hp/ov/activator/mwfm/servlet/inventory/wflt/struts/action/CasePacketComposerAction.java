/*
 * Gathers case packet variables and job parameters from the request attributes and parameters into
 * two maps, stores both maps back as request attributes, and picks the forward from whether a
 * service name or primary key was supplied. Attributes are read first and parameters second, so a
 * parameter overrides an attribute of the same name in the maps and in the service name and key.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.wflt.struts.action;

import com.hp.ov.activator.mwfm.servlet.inventory.wflt.struts.WFLTStrutsConstants;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CasePacketComposerAction extends org.apache.struts.action.Action implements WFLTStrutsConstants {
    public ActionForward execute(
                 ActionMapping      mapping,
                 ActionForm         form,
                 HttpServletRequest request,
                 HttpServletResponse response)
                 throws IOException,
                        ServletException {

        // Stays success when neither a non-empty service name nor a non-empty key is found.
        String forward = SUCCESS;

        String service_name=null;
        String service_pk=null;
      try {
        HashMap casePacket=new HashMap();
        HashMap jobparams=new HashMap();

        String             aux   = null;
        Enumeration environment    = request.getAttributeNames();

        while (environment.hasMoreElements()) {
            aux = (String) environment.nextElement();

            // A name such as wfvar__ip is stored under ip; names matching none of the four rules
            // are ignored.
            if (aux.startsWith(CASE_PACKET_PREFIX)) casePacket.put(aux.substring(CASE_PACKET_PREFIX.length()),request.getAttribute(aux));
            else if (aux.equals(WF_SERVICE_NAME)) service_name=(String) request.getAttribute(aux);
            else if (aux.equals(WF_SERVICE_PK)) service_pk=(String) request.getAttribute(aux);
            else if (aux.startsWith(JOB_SERVICE_PREFIX)) jobparams.put(aux.substring(JOB_SERVICE_PREFIX.length()),request.getAttribute(aux));
        }

        // Parameters are read after attributes, so their values replace attribute values stored
        // under the same name.
        environment    = request.getParameterNames();

        while (environment.hasMoreElements()) {
            aux = (String) environment.nextElement();

            if (aux.startsWith(CASE_PACKET_PREFIX)) casePacket.put(aux.substring(CASE_PACKET_PREFIX.length()),request.getParameter(aux));
            else if (aux.equals(WF_SERVICE_NAME)) service_name=request.getParameter(aux);
            else if (aux.equals(WF_SERVICE_PK)) service_pk=request.getParameter(aux);
            else if (aux.startsWith(JOB_SERVICE_PREFIX)) jobparams.put(aux.substring(JOB_SERVICE_PREFIX.length()),request.getParameter(aux));
        }

        // Both maps are always set, empty when no prefixed names were found.
        request.setAttribute (WF_CASEPACKET, casePacket);
        request.setAttribute (SERVICE_JOB_PARAMS, jobparams);

        // A non-empty service name wins over a key: with both set the result is create_service,
        // with only a key it is update_service, and an empty string counts as absent.
        if (service_name!=null && !service_name.equals("")) forward = CREATE_SERVICE;
        else if (service_pk!=null && !service_pk.equals("")) forward = UPDATE_SERVICE;

      } catch (Exception e) {
        System.out.println ("Exception detected composing case packet: "+e.getLocalizedMessage());
        // Any exception, such as an attribute under the service name or key that is not a String,
        // leads to the failure forward with the message saved under WF_ERROR.
        request.setAttribute(WF_ERROR, "Exception detected composing case packet: "+e.getLocalizedMessage());
        forward = FAILURE;
      }

      return (mapping.findForward (forward));
    }
}
