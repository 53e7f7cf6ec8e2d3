package com.hp.ov.activator.mwfm.servlet;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.util.TextFormater;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class extends HttpServlet and it provides a set of common functionalities for all the subclasses.
 * The doPost and doGet methods exist to allow session expiration checking
 * prior to delegation of the request/response to the concrete implementors.
 */
public class BaseServlet extends HttpServlet implements Constants{
	private static final long serialVersionUID = 8345799709924231062L;
    
    /**
     * DoPost method checks if the request has a valid session, before doing any other processing.
     * @param request request.
     * @param response response.
     * @throws ServletException 
     * @throws  IOException 
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        HttpSession session;
        session = request.getSession(false);
        response.setContentType("text/html; charset=UTF-8");
        String errorString = MsgHandler.getString("1", "Error: ");
        // Checks the literal attribute name rather than the MWFM_SESSION constant.
        // getSession(false) keeps a missing session from being created just to fail the check.
        if ((session == null) || (session.getAttribute("mwfm_session") == null)) {
            //Expired session, we return to the entry page
            response.sendRedirect("../login_error.html");
        } else {
            try {
                doPost(request, response, session);
            } catch ( Exception e ) {
            	// Errors are written into the page, together with the stack trace. If the subclass
            	// has already committed or closed the response, this output may not reach the
            	// client.
            	PrintWriter out = response.getWriter();
                out.println("<html><body><b>" + errorString + "</b> " + TextFormater.HTMlize(String.valueOf(e)) + ".");
                out.println("</body></html>");
                java.io.StringWriter trace = new java.io.StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                out.println(TextFormater.HTMlize(trace.toString()));
            }
        }
    }

    /**
     * DoGet method checks if the request has a valid session, before doing any other processing.
     * @param request request
     * @param response response
     */

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        HttpSession session;
        session = request.getSession(false);
        if ((session == null) || (session.getAttribute("mwfm_session") == null)) {
            //Expired session, we return to the entry page
            response.sendRedirect("jsp/loginError.jsp");
        } else {
            try {
                doGet(request, response, session);
            } catch ( Exception e ) {
            	PrintWriter out = response.getWriter();
                String errorString = MsgHandler.getString("1", "Error: ");
                out.println("<html><body><b>" + errorString + "</b> " + TextFormater.HTMlize(String.valueOf(e.getLocalizedMessage())) + ".");
                out.println("</body></html>");
                // Unlike doPost, the stack trace goes to the server log, and only the localized
                // message is shown to the user.
                e.printStackTrace();
            }
        }
    }

    /**
     * Stub for a Get. Classes extending BaseServlet should implement this method
     * @param session session
     * @throws Exception If there is an error
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response, HttpSession session) throws Exception {
    }

    /**
     * Stub for a Post. Classes extending BaseServlet should implement this method
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response, HttpSession session) throws Exception {
    }
}
