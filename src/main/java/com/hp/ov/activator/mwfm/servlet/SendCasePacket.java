/*
 * Sends a case packet for a workflow job to the session's WFManager: the job id, the queue and the
 * remaining request parameters go to sendCasePacket, and the outcome is written as a popup page. A
 * null result counts as success. The page then closes itself after either resubmitting the
 * opener's services query form with values from the request or reloading the opener. Any other
 * result, or the text of an exception thrown by the call, is shown escaped together with a Close
 * button.
 */
package com.hp.ov.activator.mwfm.servlet;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.WFManager;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SendCasePacket extends BaseServlet implements Constants
{
	private static final long serialVersionUID = -2470129983349882495L;

	@Override
	public void doPost( HttpServletRequest request, HttpServletResponse response, HttpSession session )
                throws Exception
	{
		response.setContentType("text/html; charset=UTF-8");
		request.setCharacterEncoding("UTF-8");

		WFManager wfm = (WFManager) session.getAttribute("mwfm_session");
		// A missing or non-numeric id throws NumberFormatException out of doPost before anything
		// is written.
		long id = Long.parseLong(request.getParameter("id"));
		// The container has already decoded the queue name.
		String queue = request.getParameter("queue");
		// Without an interaction_type parameter, the type stays 0.
		int interactionType = 0;

		String interaction_type = request.getParameter("interaction_type");
		if (interaction_type != null)
		{
			interactionType = Integer.parseInt(interaction_type);
		}

		HashMap orig = new HashMap();
		Enumeration e = request.getParameterNames();

		// The map gets every parameter except id, workflow and queue. Type 0 still forwards
		// interaction_type itself when it was sent, type 1 drops it, and any other type sends an
		// empty map. Example: id=5&queue=q&interaction_type=1&note=x sends only note=x.
		if (interactionType == 0)
		{
			while( e.hasMoreElements() )
			{
				String pn = (String) e.nextElement();

				if( pn.equals( "id" ) )
					continue;
				else if( pn.equals( "workflow" ) )
					continue;
				else if( pn.equals( "queue" ) )
					continue;

				// getParameter keeps only the first value of a repeated parameter.
				orig.put( pn, request.getParameter( pn ));
			}
		}
		else if (interactionType == 1)
		{
			while( e.hasMoreElements() )
			{
				String pn = (String) e.nextElement();

				if( pn.equals( "id" ) )
					continue;
				else if( pn.equals( "workflow" ) )
					continue;
				else if( pn.equals( "queue" ) )
					continue;
				else if( pn.equals( "interaction_type" ) )
					continue;

				orig.put( pn, request.getParameter( pn ));
			}
		}
		PrintWriter out = response.getWriter( );

		String response_txt = MsgHandler.getString("28", "Response from Micro-Workflow Manager: ");
		String closeButton = MsgHandler.getString ("436", "Close");
		Object result = null;

		try
		{
			// A null return is the success case; a non-null value is a reply to display.
			result = wfm.sendCasePacket(queue, id, orig);
		}
		catch (Exception ex)
		{
			// Falls back to toString when the exception has no message, so a failure never leaves
			// result null and the reply page is shown.
			result = (ex.getMessage() != null) ? ex.getMessage() : ex.toString();
		}

		out.println( "<html>\n<link rel=\"stylesheet\" type=\"text/css\" href=\"/activator/css/activator.css\">" );
		out.println( "<body class=\"invField\">" );
      out.println("   <link rel='stylesheet' type='text/css' href='/activator/css/activator.css'>");
		if (result == null)
		{
            // close the popup and refresh the opener
            out.println("<script>");
            out.println("  window.onerror = handleError;");
            out.println("  function handleError(){");
            // Returning true suppresses the browser's default error report for this popup.
            out.println("    return true;");
            out.println("  }");
            // Here the helper writes statements straight into this script, so they run at once. If
            // it wrote nothing, the opener is reloaded instead.
            boolean processed = includeServiceOrderViewFormSubmit(request, out);
            if (!processed) out.println("   opener.location = opener.location;");
            out.println("   window.close();");
            out.println("</script>");
		}
		else
		{
			// The result is escaped because its text comes from the manager or from an exception.
			// String.valueOf also turns any other result object into text.
			out.println("   <h2>" + response_txt + "</h2><br/><h3>" + escapeHtml(String.valueOf(result)) + "</h3>");
			out.println("   </br></br></br><input type='button' border='0' onclick=\"window.close();\" value='" + closeButton + "'>");
		}

		out.println( "</body>" );
		out.println( "</html>" );
		out.flush( );

	}

    /**
     * Encodes &, <, >, double quotes and single quotes as entities, so the result text shows as
     * literal characters; e.g. <b>'x' becomes &lt;b&gt;&#39;x&#39;.
     */
    private static String escapeHtml(String s)
    {
       StringBuilder sb = new StringBuilder(s.length());
       for (char c : s.toCharArray())
       {
          switch (c)
          {
             case '&': sb.append("&amp;"); break;
             case '<': sb.append("&lt;"); break;
             case '>': sb.append("&gt;"); break;
             case '"': sb.append("&quot;"); break;
             case '\'': sb.append("&#39;"); break;
             default: sb.append(c);
          }
       }
       return sb.toString();
    }

    /**
     * Takes the same five parameters, with the same jobId precedence, as the helper in
     * ScheduleJobServlet. It differs in three ways: it writes top-level statements rather than a
     * function, sets no tab fields and shows no alert. A non-numeric jobId throws
     * ServletException, which doPost does not catch, so it propagates after part of the page is
     * written.
     */
    private boolean includeServiceOrderViewFormSubmit(HttpServletRequest request, PrintWriter out)
      throws UnsupportedEncodingException, ServletException
      {
         String job_id = request.getParameter("jobId");
         if (job_id != null && !job_id.equals(""))
         {
            try
            {
                Long.parseLong(job_id);
            }
            catch (NumberFormatException  e)
            {
                 throw new ServletException("Invalid jobid " + URLEncoder.encode(job_id, request.getCharacterEncoding()));
            }
         }

         String service_id = request.getParameter("serviceId");
         String order_id = request.getParameter("orderId");
         String type = request.getParameter("type");
         String state = request.getParameter("state");

         // Returns false only when none of the five was sent; an empty value still counts as sent
         // and is copied.
         if (job_id == null &&
             service_id == null &&
             order_id == null &&
             type == null &&
			 state == null)
           return false;

         if (job_id != null)
         {
           // Values are URL-encoded before they go into the double-quoted literal, so the opener's
           // field receives the encoded text.
           out.println("  opener.document.getElementById('servicesQueryForm:jobId').value = " + "\"" +URLEncoder.encode(job_id, request.getCharacterEncoding()) +"\";");
         }
         else
         {
            if (service_id != null)
            {
              out.println("  opener.document.getElementById('servicesQueryForm:serviceId').value = " + "\"" +URLEncoder.encode(service_id, request.getCharacterEncoding()) +"\";");
            }
            if (order_id != null)
            {
              out.println("  opener.document.getElementById('servicesQueryForm:orderId').value = " + "\"" +URLEncoder.encode(order_id, request.getCharacterEncoding()) +"\";");
            }
            if (type != null)
            {
              out.println("  opener.document.getElementById('servicesQueryForm:type').value = " + "\"" +URLEncoder.encode(type, request.getCharacterEncoding()) +"\";");
            }
            if (state != null)
            {
              out.println("  opener.document.getElementById('servicesQueryForm:state').value = " + "\"" +URLEncoder.encode(state, request.getCharacterEncoding()) +"\";");
            }
         }

           // Clicking the form's submit button runs whatever submit handling the opener's form
           // defines, using the values just set.
           out.println("   opener.document.getElementById('servicesQueryForm:submit').click();");

         return true;
      }
}
