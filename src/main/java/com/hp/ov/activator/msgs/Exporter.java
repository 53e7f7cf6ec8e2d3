package com.hp.ov.activator.msgs;

import com.hp.ov.activator.audit.AuditFilterContent;
import com.hp.ov.activator.mwfm.servlet.MessageFilterBean;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *  This is the Exporter servlet class.
 *
 */
public class Exporter extends HttpServlet {
  
    private static final long serialVersionUID = 3807815940608064301L;

    // init only delegates to the superclass.
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    /**
     * A missing formType parameter makes equals throw NullPointerException before the try block
     * can catch it, so the error propagates from doGet.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        HttpSession session = request.getSession();
        ServletOutputStream os = response.getOutputStream();

        String formType = request.getParameter("formType");

        try {
            // The content type is set before export writes anything. Once bytes are committed, the
            // text/html switch in the catch has no effect.
            response.setContentType("application/excel"); //$NON-NLS-1$

            // call export depending on the formType
            if (formType.equals("messages")) { //$NON-NLS-1$
                MessageFilterBean f = (MessageFilterBean) session.getAttribute("msgExpFilter"); //$NON-NLS-1$

                // Requires a filter bean stored in the session under this key; if it is absent,
                // the NullPointerException is caught below and rethrown as a ServletException.
                MessageExporter.export(f.getHostName(), f.getQueueName(), f.getParsedBeginDate(), f.getParsedEndDate(), os);
            }
            if (formType.equals("auditMessages")) { //$NON-NLS-1$
                AuditFilterContent f = (AuditFilterContent) session.getAttribute("auditExpFilter"); //$NON-NLS-1$

                AuditExporter.export(f, os);
            }
        } catch (Exception e) {
            response.setContentType("text/html");
            e.printStackTrace();
            throw new ServletException(e);
        }
    }
}
