/*
 * Builds the HTML form an operator fills in to answer a job that is waiting at an ASK_FOR step.
 * doGet reads the job ID and queue from the session's interactBean, finds that job in the queue
 * through the session's WFManager, and stores the job descriptor and queue name back in the
 * session. If a JSP for the workflow, step and queue already exists under /customJSP/, the request
 * is forwarded to it. Otherwise the page is either written to disk as a JSP whose scriptlets read
 * the session's job descriptor at request time, and then forwarded to, or written straight to the
 * response. Both paths share the header, table-header and trailer writers and a per-request
 * CallState.
 */
package com.hp.ov.activator.mwfm.servlet;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.inventory.facilities.StringFacility;
import com.hp.ov.activator.mwfm.AttributeDescriptor;
import com.hp.ov.activator.mwfm.JobRequestDescriptor;
import com.hp.ov.activator.mwfm.QueueDescriptor;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Creates an interact page for an operator to supply inputs to perform an ASK_FOR step.
 */
public class PageGenerator extends BaseServlet implements Constants {

	private static final long serialVersionUID = 306206169395639308L;

	// Attribute storage keys

	/** Attribute key for the job ID */
	public static final String ID = "id";

	/** Handle to attribute */
	public static final String HANDLE_ATTRIBUTE = "handle_attribute";

	/** Handle to the queue attribute */
	public static final String QUEUE = "queue";

	/**
	 * Root directory of the custom JSP files.
	 */
	public static final String customJspRoot = "/customJSP/";

	/** Internationalized name for job ID */
	public static final String jobID     = MsgHandler.getString("146", "Job Id");

	/** Cell title for service ID */
	static final String        serviceID = MsgHandler.getString("415", "Service Id");

	/** Cell title for host name */
	static final String        hostName  = MsgHandler.getString("416", "Host Name");

	/** Cell title for workflow */
	public static final String workflow  = MsgHandler.getString("6",   "Workflow");

	/** Cell title for start time */
	public static final String startTime = MsgHandler.getString("164", "Start Time");

	/** Cell title for post time */
	public static final String postTime  = MsgHandler.getString("148", "Post Time");

	/** Cell title for description */
	public static final String description = MsgHandler.getString("9", "Description");

	/** Cell title for status */
	public static final String status    = MsgHandler.getString("10",  "Status");

	/** Cell title for step */
	public static final String step      = MsgHandler.getString("149", "Step");

	/** Cell title for role */
	public static final String role      = MsgHandler.getString("417", "Trace Role");

	/** Cell title for Queue */
	public static final String queueName    = MsgHandler.getString("147", "Queue");

	/** Page title */
	public static final String interactHdr  = MsgHandler.getString("12", "Interact with job: ");

	/** Header showing the generated file */
	public static final String fileHdr  = MsgHandler.getString("13", "Using file: ");

	/** Radio button string */
	public static final String yesStr   = MsgHandler.getString("14", "Yes");

	/** Radio button string */
	public static final String noStr    = MsgHandler.getString("15", "No");

	/** Button text */
	public static final String submit   = MsgHandler.getString("16", "Submit");

	/** Button text */
	public static final String clear    = MsgHandler.getString("17", "Clear");

	/** HTML error message */
	public static final String errMsg   = MsgHandler.getString("18", "Error generating interact page: ");

	/** Customize ASK_FOR node JSP init parameter */
	private String customizeJSPs;

	/** Web server root directory name */
	private String webRoot;

	/** Whether to show the saved file name on generated custom JSPs */
	private String fileSavedInfo;



	/**
	 * Holds per-request rendering state. doGet creates one and passes it to every helper, so
	 * concurrent requests on the shared servlet instance never mix column order, focus field or
	 * counter values.
	 */
	private static class CallState {

		/**
		 * Set only by handleAttribute, on the first free-text input. _includeTrailer reads it to
		 * emit the focus script, so generated custom JSPs never get that script.
		 */
		private boolean focusFieldPresent;
		private String focusFieldName;

		/**
		 * Parallel vectors from the session: label j is the column title for case packet variable
		 * name j. The hash maps a queue view name to that view's column order.
		 */
		private Vector<String> casePacketNames = null;
		private Vector<String> casePacketLabels = null;
		private HashMap<String, Object> hash = null;
		private Vector<String> jobFieldOrder = null;
		/**
		 * Counts text inputs that carry a hidden validation field. Each such field gets the id
		 * prefix plus the new count (askfor1, askfor2, ...), and the body writers emit the final
		 * total under countid before resetting it to 0.
		 */
		private final AtomicInteger count = new AtomicInteger(0);
	}



	/**
	 * Id prefix for the hidden validation fields; it is passed to validateDataTypes together with
	 * countid.
	 */
	final String prefix = "askfor";
	/**
	 * Id of the hidden field holding the number of validated text inputs.
	 */
	String countid = "count";

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		// Reads the three settings from the servlet's init parameters. Any of them may be absent.
		customizeJSPs = getInitParameter("customizeAskForNodeJSP");
		webRoot = getInitParameter("webRoot");
		fileSavedInfo = getInitParameter("fileSavedInfo");

		// A missing setting becomes "false". Later checks use equals("true"), so any value other
		// than exactly "true" turns the feature off.
		if (customizeJSPs == null || customizeJSPs == "")
			customizeJSPs = "false";

		if (fileSavedInfo == null || fileSavedInfo == "")
			fileSavedInfo = "false";
	}  // init()



	/**
	 * Requires an interactBean in the session. The bean is freed on every exit after it has been
	 * read: on a bad job ID directly, and otherwise in the finally block.
	 */
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp, HttpSession hs)
			throws ServletException, IOException {
		CallState cstate = new CallState(); // Per-request state
		cstate.focusFieldPresent = false;
		interactBean data = (interactBean) hs.getAttribute("interactBean");
		resp.setDateHeader("Expires", 0); resp.setHeader("Pragma", "no-cache"); // In an attempt to stop over-zealous browser page caching.
		resp.setContentType("text/html; charset=UTF-8");
		req.setCharacterEncoding("UTF-8");
		// Stays null unless the inline path obtains the response writer, so the finally block
		// closes only a writer this method opened.
		PrintWriter out = null;
		// Shadows the static jobID column title inside this method; the default column list below
		// therefore refers to it as PageGenerator.jobID.
		long jobID = 0;

		// Try to read the incoming query values to ask for these jobs

		String id = data.getJobID();
		String requestedQueue= data.getJobQueue();

		// These session attributes may be missing. The helpers check casePacketLabels for null
		// before using the case packet columns.
		cstate.casePacketNames = (Vector<String>) hs.getAttribute("casepacket_name");
		cstate.casePacketLabels =(Vector<String>) hs.getAttribute("casepacket_label");
		cstate.hash = (HashMap<String, Object>)hs.getAttribute("job_field_order");
		boolean bFoundQ=true;

		// The column order is keyed by the queue last selected on the jobs page. If that key has
		// no entry, the "Running Jobs" order is used; if neither exists, or there is no hash at
		// all, a default order is built below.
		String view_queue = (String) hs.getAttribute( "selected_queue_saShowJobs.jsp" );
		if (cstate.hash !=null)
		{
			cstate.jobFieldOrder =(Vector<String>)cstate.hash.get(view_queue);
			if ( cstate.jobFieldOrder == null)
			{
				cstate.jobFieldOrder = (Vector<String>)cstate.hash.get("Running Jobs");
				if (cstate.jobFieldOrder == null)
				{
					bFoundQ = false;
				}
			}
		}	else
			bFoundQ=false;

		// The default order holds nine localized titles: job ID, service ID, host, workflow,
		// status, start and post time, step and description. It has no queue, role or case packet
		// columns.
		if (bFoundQ == false)
		{
			cstate.jobFieldOrder= new Vector<String>();
			cstate.jobFieldOrder.add(PageGenerator.jobID);
			cstate.jobFieldOrder.add(serviceID);
			cstate.jobFieldOrder.add(hostName);
			cstate.jobFieldOrder.add(workflow);
			cstate.jobFieldOrder.add(status);
			cstate.jobFieldOrder.add(startTime);
			cstate.jobFieldOrder.add(postTime);
			cstate.jobFieldOrder.add(step);
			cstate.jobFieldOrder.add(description);
		}

		// Validate the requested job ID

		try {
			// A null or non-numeric ID such as "abc" throws NumberFormatException. That frees the
			// bean and ends the request with a localized ServletException.
			jobID = Long.parseLong(id);
		} catch (NumberFormatException nfe) {
			/* Job ID value isn't a number; unlikely but not impossible */
            data.freeBean();
			throw new ServletException(MessageFormat.format(MsgHandler.getString("418", "Unable to determine job ID: {0}"), id));
		}

		try {
			
			  // Stays empty when the session has no case packet names, so the queue is fetched
			  // without any selected case packet variables.
			  String[] cpVarNames = new String[0];

			  // Get known case packet variables from the user's session if they exist
				
				if (cstate.casePacketNames != null && cstate.casePacketNames.size() > 0)
				{
					// A presized array is filled in place by toArray and returned, giving the
					// String[] that getQueue expects.
					String[] args = new String[cstate.casePacketNames.size()];
					cpVarNames =  (String[])cstate.casePacketNames.toArray( args );
				}
		

			/* Find the requested queue */
			QueueDescriptor qDesc=null;
				WFManager handler = (WFManager) hs.getAttribute("mwfm_session");
								
				// Only the first descriptor of the result is used. An empty result array throws an
				// index exception, which the generic catch below turns into a ServletException
				// carrying errMsg.
				qDesc = handler.getQueue(requestedQueue, cpVarNames).getQueueDescriptorsAsArray()[0];
				

			if (qDesc == null) {
				throw new ServletException(MessageFormat.format(MsgHandler.getString("1132", "Queue {0} does not exist"), requestedQueue));
			}

			/* Walk the list of jobs looking for the selected one */
			JobRequestDescriptor jrd = null;
			// Linear scan by numeric job ID. If the loop runs to the end without a match, jobIdx
			// equals the array length, and that is the not-found test below.
			int jobIdx = 0;
			for (; jobIdx < qDesc.jobs.length; jobIdx++)
				if (qDesc.jobs [jobIdx].jobId == jobID)
					break;

			if (jobIdx == qDesc.jobs.length ) { // Didn't find the selected job
				// This and the queue-missing ServletException are also caught by the generic catch
				// below and rethrown with the errMsg prefix.
				throw new ServletException(MessageFormat.format(MsgHandler.getString("1133", "Job {0, number} does not exist"), new Long(jobID)));

			}
			jrd=qDesc.jobs [jobIdx];
			
			// The generated custom JSP starts with a scriptlet that takes its job descriptor from
			// the session under Constants.MWFM_JOB_DESCRIPTOR, so the descriptor must be stored
			// before any forward.
			hs.setAttribute("mwfm_job_descriptor", jrd);
			// Save the queue of this job in the session
			hs.setAttribute("mwfm_queue", requestedQueue);
				/* Build file name */

				String fileName = jrd.name + '/' + jrd.stepName + "/"+ requestedQueue + ".jsp";
				// For example, workflow "Provision", step "AskUser" and queue "ops" give
				// "Provision/AskUser/ops.jsp" and the dispatcher path
				// "/customJSP/Provision/AskUser/ops.jsp".
				String longFileName =  customJspRoot + fileName;


				/* First, test if the custom JSP file exists.
				 * If it does exist, forward to it.
				 */
				if (getServletContext().getResource("//customJSP/" + fileName) != null)
				{
					/* File exists. Forward to it */
					getServletContext().getRequestDispatcher(longFileName).forward(req, resp);
					// Nothing may be written to the response after a forward. The finally block
					// still frees the bean, and out is still null, so nothing is closed.
					return;
				}// end if
				else
				 {
					/* No custom JSP file exists. Generate the inline page, either customized or not */
					HashMap h= populateQueryParameters(data);
					// When customizing, the JSP file is written under webRoot on every request
					// that reaches this branch, then the request is forwarded to its context path.
					if (customizeJSPs.equals("true"))
					{
						_createCustomJSP(jrd, requestedQueue, h, cstate);
						/* Custom file created. Now forward to that */
						getServletContext().getRequestDispatcher(longFileName).forward(req, resp);
					}
					else
					{

						out = resp.getWriter();
						_includeHeader(out, requestedQueue);
						// A non-empty filter map selects the overload that echoes the query
						// filters as hidden form fields.
						if (h.size() != 0)
						{
							_includeBody(out, jrd, requestedQueue, h, cstate);
						}
						else
						{
							_includeBody(out, jrd, requestedQueue, cstate);	
						}
						// The trailer closes the table and page. It also adds the focus script
						// when handleAttribute recorded a text field.
						_includeTrailer(out, cstate);
						out.flush();
					}
					 
				 } // end else


	}
	catch (WFException e)
	{
	 	// Workflow errors are printed and logged with a timestamp before being wrapped. Other
	 	// exceptions are wrapped with the same prefix but not logged.
	 	e.printStackTrace();
	 	getServletContext().log(new Date() + ": error generating page: " + e);
		throw new ServletException(errMsg + e.getLocalizedMessage());
	}	catch (Exception e) {
		throw new ServletException(errMsg + e.getLocalizedMessage());
		
	}   finally {
		// Runs after forwards and after failures, so the bean is released once per request that
		// got past the ID check.
		data.freeBean();
		if (out != null)
		out.close();
	}
} // doGet()

	/**
	 * Copies the bean's non-null, non-empty query filters into a map keyed jobId, serviceId,
	 * orderId, state and type. For example, only a state of "Active" gives {state=Active}. With no
	 * filters set the map is empty, and callers use that to choose the body overload.
	 */
	private HashMap<String, String> populateQueryParameters(interactBean data)
	{

		String jobid = data.getQueryJobId();
		String serviceid = data.getQueryServiceId();
		String orderid = data.getQueryOrderId();
		String state = data.getQueryState();
		String type = data.getQueryType();
		HashMap<String, String> h=new HashMap<String, String>();
		if (jobid != null && !jobid.equals(""))
			h.put("jobId", jobid);
		if (serviceid != null && !serviceid.equals(""))
			h.put("serviceId", serviceid);
		if (orderid != null && !orderid.equals(""))
			h.put("orderId", orderid);
		if (state != null && !state.equals(""))
			h.put("state", state);
		if (type != null && !type.equals(""))
			h.put("type", type);
		return h;
	}

	/**
	 * Writes the comment banner and the HTML head. The JSP page directive is added only when
	 * customizing, and the inline path runs only when customizing is off, so the directive appears
	 * only in written JSP files. Its imports cover the classes that the generated scriptlets use.
	 */
	private void _includeHeader(PrintWriter out, String requestedQueue)
	{
		String cssFile   = "/activator/css/interact.css";
		String javaScriptFile = "/activator/javascript/saUtilities.js";
		out.println("<!-- ============================================================== -->");
		out.println("<!-- " +VERSION + "                                                -->\n");
		out.println("<!-- Dynamically generated JSP.                                     -->");
		out.println("<!--                                                                -->");
		out.println("<!-- Copyright 2000-2003 Hewlett-Packard Development Company, L.P.  -->");
		out.println("<!-- All Rights Reserved                                            -->");
		out.println("<!--                                                                -->");
		out.println("<!-- ============================================================== -->");
		// Escaping turns '>' into &gt;, so a queue name cannot contain "-->" and close this
		// comment early.
		out.println("<!-- Queue: '" + escapeHtml(requestedQueue) + "' -->\n");

		if (customizeJSPs.equals("true"))
		{
			out.println("<%@ page contentType=\"text/html; charset=UTF-8\"");
			out.println("         import=\"com.hp.ov.activator.mwfm.*, com.hp.ov.activator.mwfm.servlet.*,com.hp.ov.activator.inventory.facilities.StringFacility\" %>");

		}
		out.println("<html>");
		out.println("<head>");
		out.println("  <title>HP Service Activator</title>");
		out.println("  <link rel=\"stylesheet\" type=\"text/css\" href=\"" + cssFile +"\">");
		out.println("  <script language=\"JavaScript\" src=\'" + javaScriptFile + "\'></script>");
		out.println("  <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">");
		out.println("</head>\n");
	}

	/**
	 * Writes one form row for an attribute: bold label, input control and italic description.
	 * Editable Booleans get a Yes/No radio pair preselected from "true" or "false". Editable
	 * attributes without possible values get a text field plus a hidden validation field. Editable
	 * attributes with possible values get a select. Non-editable attributes show their value with
	 * quotes replaced.
	 */
	private void handleAttribute(int i, AttributeDescriptor attribute, PrintWriter out, CallState cstate)
	{
		out.println("<tr>");
		out.println("   <td class=\"label\"><b>" + attribute.label + "</b></td>");
		out.println("   <td>");


		if (attribute.editable)
		{
			if (attribute.type.equals("Boolean"))
			{
				out.println(" <input type=\"radio\" name=\"" + attribute.name + "\" value=\"true\"" +
						((attribute.value ==null || attribute.value.toString().equals("true")) ? " CHECKED" : "") + ">" + yesStr);
				out.println(" <input type=\"radio\" name=\"" + attribute.name + "\" value=\"false\"" +
						((attribute.value == null || attribute.value.toString().equals("false")) ? " CHECKED" : "") + ">" + noStr);

			}	else
				if (attribute.possibleValues == null)
				{
					// The first text field gets the input focus
					if (cstate.focusFieldPresent == false)
					{
						cstate.focusFieldPresent = true;
						cstate.focusFieldName = attribute.name;
					}
					// Hidden field carries name and type for client-side validation

					int icount = cstate.count.incrementAndGet();

					out.println(	"   <input type=\"text\" size=\"30\" id=\""+ attribute.name + "\" name=\"" + attribute.name + "\"" +
							" value=\"" + ((attribute.value ==null) ? "" : StringFacility.replaceQuotesByHTMLquote(attribute.value)) + "\">");
					out.println( "<input type=\"hidden\" id=\"" + prefix + icount+ "\"  value=\"" + attribute.name + "," + attribute.type + "\">");
				}	else {
					out.println("   <select name=\"" + attribute.name + "\">");
					for (int j=0;j<attribute.possibleValues.length;j++ ) {
						// An option is marked selected when it equals the attribute's current
						// value. A null value leaves every option unselected.
						out.println( "      <option " + ((attribute.value !=null && attribute.value.equals(attribute.possibleValues[j])) ? "selected" : "") + ">" + attribute.possibleValues[j] + "</option>");
					}
					out.println("   </select>");
				}
		}	else
			out.println( (attribute.value == null ? "" : StringFacility.replaceQuotesByHTMLquote(attribute.value)));


		out.println("   </td>");
		out.println("   <td><i>" + (attribute.description == null ? "&nbsp;" : attribute.description) + "</i></td>");
		out.println("</tr>");
	}

	/**
	 * Writes the single data row of the job summary table, walking the same column order as
	 * _getTableHeaders so each cell sits under its heading. Each entry is matched against the
	 * localized column titles. Entries that match no title are matched against the case packet
	 * labels, and entries that match nothing produce no cell.
	 */
	private void _includeTableRows(PrintWriter out,
			JobRequestDescriptor jd, String requestedQueue, CallState cstate) {

			out.println("<tr>");

			if (cstate.jobFieldOrder != null)
			{
				for (int i=0;i<cstate.jobFieldOrder.size(); i++)
				{

					if (jobID.equals(cstate.jobFieldOrder.get(i)))
						out.println("   <td class=\"tableRow\">" + jd.jobId + "</td>");
					else
						if (serviceID.equals(cstate.jobFieldOrder.get(i)))
							out.println("   <td class=\"tableRow\">" + (jd.serviceId == null ? "&nbsp;" : jd.serviceId) + "</td>");
						else
							if (hostName.equals(cstate.jobFieldOrder.get(i)))
								out.println("   <td class=\"tableRow\">" + (jd.hostName == null ? "&nbsp;" : jd.hostName) + "</td>");
							else
								if (workflow.equals(cstate.jobFieldOrder.get(i)))
									out.println("   <td class=\"tableRow\">" + (jd.name == null? "&nbsp;" :jd.name)  + "</td>");
								else
									if (status.equals(cstate.jobFieldOrder.get(i)))
										out.println("   <td class=\"tableRow\">" + (jd.status == null? "&nbsp;" : jd.status)  + "</td>");
									else
										if (startTime.equals(cstate.jobFieldOrder.get(i)))
											out.println("   <td class=\"tableRow\">" + DateFormat.getDateTimeInstance().format(jd.startTime)+ "</td>");
										else
											if (postTime.equals(cstate.jobFieldOrder.get(i)))
												out.println("   <td class=\"tableRow\">" + DateFormat.getDateTimeInstance().format(jd.postDate)+ "</td>");
											else
												if (step.equals(cstate.jobFieldOrder.get(i)))
													out.println("   <td class=\"tableRow\">" + (jd.stepName == null? "&nbsp;" : jd.stepName) + "</td>");
												else
													if (description.equals(cstate.jobFieldOrder.get(i)))
														out.println("   <td class=\"tableRow\">" + (jd.description == null? "&nbsp;" : jd.description) + "</td>");
													else
														if (queueName.equals(cstate.jobFieldOrder.get(i)))
															out.println("   <td class=\"tableRow\">" + (jd.queue == null? "&nbsp;" : jd.queue) + "</td>");
														else
														if (role.equals(cstate.jobFieldOrder.get(i)))
															out.println("   <td class=\"tableRow\">&nbsp;</td>");
														else
															if (cstate.casePacketLabels != null)
															{
																// Case packet columns: the label index selects the variable name
																try
																{
																	// If the selected-variables map or a name at index j
																	// is missing, the resulting NullPointerException is
																	// caught and the cell shows the literal text "null".
																	for (int j=0;j<cstate.casePacketLabels.size(); j++)
																	{

																		if (cstate.jobFieldOrder.get(i).equals(cstate.casePacketLabels.get(j))) {
																			Object value = jd.getSelectedCasePacketVars().get(cstate.casePacketNames.get(j));
																			out.println("   <td class=\"tableRow\">" + (value == null? "&nbsp;" : value) + "</td>");
																		}
																	}
																} catch (NullPointerException e) {
																	out.println("   <td class=\"tableRow\">&nbsp;" + "null" + "</td>");
																} 
															}
				}
			}
			// Closes the row and also the table that _getTableHeaders opened and left open.
			out.println("</tr>");
			out.println("</table>");

		out.println("<p>");
	}



	/**
	 * Writes the job summary, then the form that posts to sendCasePacket. The form carries hidden
	 * id, workflow and queue fields, and one row per attribute. Because the count is printed after
	 * all attribute rows, it equals the number of text inputs; for example, two text attributes
	 * give the value 2. Resetting it lets a later render using the same state start again at
	 * askfor1.
	 */
	private void _includeBody(PrintWriter out,
			JobRequestDescriptor descriptor, String requestedQueue, CallState cstate)
	{
		_getBodyTag(out, descriptor);
		_getTableHeaders(out, cstate);
		_includeTableRows(out, descriptor, requestedQueue, cstate);
		out.println("<form name=\"form\"  action=\"sendCasePacket\"  onsubmit=\"return validateDataTypes('"
				+ countid +"','" + prefix + "')\" method=\"POST\">");
		out.println("<table>");
		out.println("<input type=\"hidden\" name=\"id\" value=\"" +  descriptor.jobId + "\">");
		out.println("<input type=\"hidden\" name=\"workflow\" value=\"" + descriptor.name + "\">");
		out.println("<input type=\"hidden\" name=\"queue\" value=\"" + escapeHtml(requestedQueue) + "\">");
		if (descriptor.attributes != null)
			for (int i=0; i < descriptor.attributes.length; i++) {
				handleAttribute(i, descriptor.attributes[i],out, cstate);
			}
		out.println("<input type=\"hidden\" id=\"" + countid + "\" value=\"" + cstate.count + "\">");
		cstate.count.set(0);

	}

	/**
	 * Same as the other overload, except that each query filter becomes an escaped hidden field,
	 * so the submission returns the operator to the same filtered view. HashMap iteration order,
	 * and so field order, is unspecified.
	 */
	private void _includeBody(PrintWriter out,
			JobRequestDescriptor descriptor, String requestedQueue, HashMap<String, String> h, CallState cstate)
	{
		_getBodyTag(out, descriptor);
		_getTableHeaders(out, cstate);
		_includeTableRows(out, descriptor, requestedQueue, cstate);
		out.println("<form name=\"form\"  action=\"sendCasePacket\"  onsubmit=\"return validateDataTypes('"
				+ countid +"','" + prefix + "')\" method=\"POST\">");
		out.println("<table>");
		out.println("<input type=\"hidden\" name=\"id\" value=\"" +  descriptor.jobId + "\">");
		out.println("<input type=\"hidden\" name=\"workflow\" value=\"" + descriptor.name + "\">");
		out.println("<input type=\"hidden\" name=\"queue\" value=\"" + escapeHtml(requestedQueue) + "\">");

		String key, value;
		for (Iterator k = h.keySet().iterator(); k.hasNext();)
		{
			key = (String) k.next();
			value = (String)h.get(key);
			out.println( "<input type=\"hidden\" name=\"" + escapeHtml(key) + "\" value=\"" + escapeHtml(value) + "\">");
		}


		if (descriptor.attributes != null)
			for (int i=0; i < descriptor.attributes.length; i++) {
				handleAttribute(i, descriptor.attributes[i],out,cstate);
			}
		out.println("<input type=\"hidden\" id=\"" + countid + "\" value=\"" + cstate.count + "\">");
		cstate.count.set(0);
	}

	/**
	 * JSP-source counterpart of _includeTableRows. Column choice is fixed when the file is
	 * written, while each cell is a JSP expression evaluated later against the jd scriptlet
	 * variable.
	 */
	private void _includeStaticTableRows(PrintWriter out, CallState cstate) {
		out.println("<tr>");
		if (cstate.jobFieldOrder != null)
			for (int i=0;i<cstate.jobFieldOrder.size(); i++) {
				String f = cstate.jobFieldOrder.get(i), expr = null;
				if (jobID.equals(f)) expr = "jd.jobId";
				else if (serviceID.equals(f)) expr = "jd.serviceId == null ? \"&nbsp;\" : jd.serviceId";
				else if (hostName.equals(f)) expr = "jd.hostName == null ? \"&nbsp;\" : jd.hostName";
				else if (workflow.equals(f)) expr = "jd.name == null ? \"&nbsp;\" : jd.name";
				else if (status.equals(f)) expr = "jd.status == null ? \"&nbsp;\" : jd.status";
				else if (startTime.equals(f)) expr = "java.text.DateFormat.getDateTimeInstance().format(jd.startTime)";
				else if (postTime.equals(f)) expr = "java.text.DateFormat.getDateTimeInstance().format(jd.postDate)";
				else if (step.equals(f)) expr = "jd.stepName == null ? \"&nbsp;\" : jd.stepName";
				else if (description.equals(f)) expr = "jd.description == null ? \"&nbsp;\" : jd.description";
				else if (queueName.equals(f)) expr = "jd.queue == null ? \"&nbsp;\" : jd.queue";
				else if (role.equals(f)) expr = "\"&nbsp;\"";
				else if (cstate.casePacketLabels != null && cstate.casePacketNames != null)
					for (int j=0;j<cstate.casePacketLabels.size(); j++)
						if (f.equals(cstate.casePacketLabels.get(j))) {
							// Makes the variable name a Java string literal. Backslashes are
							// doubled before quotes are escaped, so the backslash added for a
							// quote is not doubled again; for example, the name a"b becomes
							// "a\"b".
							String n = "\"" + cstate.casePacketNames.get(j).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
							out.println("   <td class=\"tableRow\"><%= jd.getSelectedCasePacketVars() == null || jd.getSelectedCasePacketVars().get(" + n
									+ ") == null ? \"&nbsp;\" : jd.getSelectedCasePacketVars().get(" + n + ") %></td>");
						}
				// expr stays null for case packet and unmatched entries, so those write no extra
				// cell here.
				if (expr != null)
					out.println("   <td class=\"tableRow\"><%= " + expr + " %></td>");
			}
		out.println("</tr>");
		out.println("</table>");
		out.println("<p>");
	}

	/**
	 * Opens the body with handlers that reset the logout timer on mouse or key activity. The
	 * heading uses the job's title when it is non-null; otherwise it uses the interact header
	 * followed by the workflow name.
	 */
	private void _getBodyTag(PrintWriter out, JobRequestDescriptor jd){
		String imagesDir = "/activator/images/";
		String title = "";
		out.println("\n<body onmousemove='logoutTimerReset();' onkeydown='logoutTimerReset();'>");

		out.print("<h3><img src=\"" + imagesDir + "HPlogo-black.gif\" valign=\"top\" align=\"right\">");
		if (jd != null)
			title = jd.title;
		if (title != null)
			out.println(title + "</h3>");
		else
			out.println(interactHdr + jd.name + "</h3> ");

	}



	/**
	 * Opens the centered summary table and writes one heading per column order entry. The row is
	 * closed here, but the table is left open for the row writers. A label listed twice among the
	 * case packet labels gets two headings.
	 */
	private void _getTableHeaders(PrintWriter out, CallState cstate){
		out.println("<br>");
		out.println("<center>");
		out.println("<table width=\"100%\" border=0 cellpadding=0>");
		out.println("<tr>");


		if (cstate.jobFieldOrder != null)
		{
			for (int i=0;i<cstate.jobFieldOrder.size(); i++)
			{
				if (jobID.equals(cstate.jobFieldOrder.get(i)))
					out.println("   <td class=\"tableHeading\">" + jobID + "</td>");
				else
					if (serviceID.equals(cstate.jobFieldOrder.get(i)))
						out.println("   <td class=\"tableHeading\">" + serviceID + "</td>");
					else
						if (hostName.equals(cstate.jobFieldOrder.get(i)))
							out.println("   <td class=\"tableHeading\">" + hostName+ "</td>");
						else
							if (workflow.equals(cstate.jobFieldOrder.get(i)))
								out.println("   <td class=\"tableHeading\">" + workflow + "</td>");
							else
								if (status.equals(cstate.jobFieldOrder.get(i)))
									out.println("   <td class=\"tableHeading\">" + status + "</td>");
								else
									if (startTime.equals(cstate.jobFieldOrder.get(i)))
										out.println("   <td class=\"tableHeading\">" + startTime + "</td>");
									else
										if (postTime.equals(cstate.jobFieldOrder.get(i)))
											out.println("   <td class=\"tableHeading\">" + postTime + "</td>");
										else
											if (step.equals(cstate.jobFieldOrder.get(i)))
												out.println("   <td class=\"tableHeading\">" + step + "</td>");
											else
												if (description.equals(cstate.jobFieldOrder.get(i)))
													out.println("   <td class=\"tableHeading\">" + description + "</td>");
												else
													if (queueName.equals(cstate.jobFieldOrder.get(i)))
														out.println("   <td class=\"tableHeading\">" + queueName + "</td>");
													else
														if (role.equals(cstate.jobFieldOrder.get(i)))
															out.println("   <td class=\"tableHeading\">" + role + "</td>");
														else
															if (cstate.casePacketLabels != null)
																for (int j=0;j<cstate.casePacketLabels.size(); j++)
																{
																	if (cstate.jobFieldOrder.get(i).equals(cstate.casePacketLabels.get(j)))
																		out.println("   <td class=\"tableHeading\">" + cstate.casePacketLabels.get(j) + "</td>");
																}
																																		}
		}
		out.println("</tr>");
	}

	/**
	 * Adds Submit and Reset buttons and closes the table, center block and page. The focus script
	 * refers to the recorded field name as a property of document.form.
	 */
	private void _includeTrailer(PrintWriter out, CallState cstate)
	{
		out.println("\n<!-- Common trailer -->");
		out.println("<tr><td colspan=\"2\">&nbsp;</td></tr>");
		out.println("<tr>");

		out.println("    <td align=\"center\" colspan=\"3\">");
		out.println("       <input type=\"submit\" value=\"" + submit + "\" >");
		out.println("       <input type=\"reset\"  value=\"" + clear + "\">");
		out.println("    </td>");
		out.println("</tr>");
		out.println("</table>");
		out.println("</center>");
		if (cstate.focusFieldPresent ==true)
		{
			out.println("<SCRIPT LANGUAGE=\"JavaScript\" type=\"text/JavaScript\">");
			out.println("document.form." + cstate.focusFieldName + ".focus();");
			out.println("</script>");
		}
		out.println("</body>");
		out.println("</html>");

	}

	/**
	 * Writes the page as a JSP at webRoot/customJSP/<workflow>/<step>/<queue>.jsp, creating
	 * missing directories. FileOutputStream truncates any existing file at that path. Names
	 * containing spaces are rejected before anything is written.
	 */
	private void _createCustomJSP(JobRequestDescriptor jrd, String requestedQueue, HashMap<String, String> h, CallState cstate)
	throws ServletException {
		/* Determine if the application server root directory has been set properly */
		if ((webRoot == null) || (webRoot == "")) {
			throw new ServletException(MsgHandler.getString("22", "The webRoot parameter must be set in the web.xml file to allow custom JSPs to work properly"));

		}

		/* Verify that there are no spaces in the workflow name, the step name, or in the queue name */
		if (jrd.name.indexOf(" ") != -1) {
			throw new ServletException(MessageFormat.format(MsgHandler.getString("421", "Custom JSP use does not allow spaces in the workflow name: {0}"), jrd.name));
		} else if (jrd.stepName.indexOf(" ") != -1) {
			throw new ServletException(MessageFormat.format(MsgHandler.getString("422", "Custom JSP use does not allow spaces in the workflow step: {0}"), jrd.stepName));
		} else if (requestedQueue.indexOf(" ") != -1) {
			throw new ServletException(MessageFormat.format(MsgHandler.getString("423", "Custom JSP use does not allow spaces in the queue name: {0}"), requestedQueue));
		}

		PrintWriter out = null;
		File webDir = null;
		File serialDir = null;
		File savedFile = null;
		try {
			/* Build sub dir structure if not already there */
			webDir = new File(webRoot + customJspRoot);
			webDir.mkdirs();
			serialDir = new File(webDir, jrd.name);
			savedFile = new File(serialDir, jrd.stepName);
			savedFile.mkdirs();

			/* Open writer to a file with .jsp extension */
			out = new PrintWriter(new OutputStreamWriter(
					new FileOutputStream(new File(savedFile,  requestedQueue + ".jsp")),
					"UTF8"));

			/* Write the file */
			_includeHeader(out, requestedQueue);
			if (h.size() != 0)
			{
				// The full file path is passed only so it can be shown when fileSavedInfo is
				// "true".
				_includeStaticBody(out, jrd, requestedQueue,  savedFile.toString() + File.separatorChar +  requestedQueue + ".jsp", h, cstate);
			}
			else
			{
				_includeStaticBody(out, jrd, requestedQueue,  savedFile.toString() + File.separatorChar + requestedQueue + ".jsp", cstate);
			}

			_includeTrailer(out, cstate);
		} catch (Exception e) {
			// Any failure while creating directories or writing is reported with the pattern
			// <dir>/<queue>*.jsp, and the underlying exception is not included.
			String aFile = savedFile.toString() + "/" + requestedQueue + "*.jsp";
			throw new ServletException(MessageFormat.format(MsgHandler.getString("26", "Unable to generate custom JSP file {0}."), aFile));
		} finally {
			// Flushing and closing in finally releases the file handle even when writing failed
			// part way.
			if (out != null) {
				out.flush();
				out.close();
			}
		}
	} //_createCustomJSP()

	/**
	 * Writes the JSP body. Labels, names, types, the attribute count and the choice of control are
	 * fixed from this request's descriptor. Job fields, values and possible values are written as
	 * scriptlets read at request time. The file therefore assumes that later descriptors in the
	 * session have the same attributes at the same indexes. Unlike the inline form, the form
	 * action here is the absolute /activator/sendCasePacket.
	 */
	private void _includeStaticBody(PrintWriter out,
			JobRequestDescriptor jd, String ruid, String fileName, CallState cstate )
	{
		_getBodyTag(out, jd);
		if (fileSavedInfo.equals("true"))
			out.println("<h6>" + fileHdr + fileName + "</h6>");
		_getTableHeaders(out, cstate);

		// Add code to read job information in
		out.println("<!-- Get the job descriptor to enable access to general job information -->");
		// Declares jd for every later expression in the file, so it must come before
		// _includeStaticTableRows and the attribute rows.
		out.println("<% JobRequestDescriptor jd=(JobRequestDescriptor) session.getAttribute(Constants.MWFM_JOB_DESCRIPTOR); %>\n");

		_includeStaticTableRows(out, cstate);

		/* Write code to include the actual job data */
		out.println("<!-- Concrete job information: attributes -->");
		out.println("<form name=\"form\" action=\"/activator/sendCasePacket\" onsubmit=\"return validateDataTypes('"
				+ countid +"','" + prefix + "')\" method=\"POST\">");
		out.println("<table>");
		out.println("   <input type=\"hidden\" name=\"id\" value=\"<%= jd.jobId %>\">");
		out.println("   <input type=\"hidden\" name=\"workflow\" value=\"<%= jd.name %>\">");
		out.println("   <input type=\"hidden\" name=\"queue\" value=\"" + escapeHtml(ruid) + "\">");
		if (jd.attributes != null)
			for (int i=0; i < jd.attributes.length; i++) {
				handleStaticAttribute(i, jd.attributes[i],out, cstate);
			}
		out.println("<input type=\"hidden\" id=\"" + countid + "\" value=\"" + cstate.count + "\">");
		cstate.count.set(0);
	}

	/**
	 * Same as the other overload, but the query filters are written into the file as literal
	 * hidden fields. Every later request forwarded to the file therefore submits the filter values
	 * captured when the file was written.
	 */
	private void _includeStaticBody(PrintWriter out,
			JobRequestDescriptor jd, String ruid, String fileName, HashMap<String, String> h, CallState cstate)
	{
		_getBodyTag(out, jd);
		if (fileSavedInfo.equals("true"))
			out.println("<h6>" + fileHdr + fileName + "</h6>");
		_getTableHeaders(out, cstate);

		// Add code to read job information in
		out.println("<!-- Get the job descriptor to enable access to general job information -->");
		out.println("<% JobRequestDescriptor jd=(JobRequestDescriptor) session.getAttribute(Constants.MWFM_JOB_DESCRIPTOR); %>\n");

		_includeStaticTableRows(out, cstate);

		/* Write code to include the actual job data */
		out.println("<!-- Concrete job information: attributes -->");
		out.println("<form name=\"form\" action=\"/activator/sendCasePacket\" onsubmit=\"return validateDataTypes('"
				+ countid +"','" + prefix + "')\" method=\"POST\">");
		out.println("<table>");
		out.println("   <input type=\"hidden\" name=\"id\" value=\"<%= jd.jobId %>\">");
		out.println("   <input type=\"hidden\" name=\"workflow\" value=\"<%= jd.name %>\">");
		out.println("   <input type=\"hidden\" name=\"queue\" value=\"" + escapeHtml(ruid) + "\">");
		String key, value;
		for (Iterator k = h.keySet().iterator(); k.hasNext();)
		{
			key = (String) k.next();
			value = (String)h.get(key);
			out.println( "   <input type=\"hidden\" name=\"" + escapeHtml(key) + "\" value=\"" + escapeHtml(value) + "\">");
		}
		if (jd.attributes != null)
			for (int i=0; i < jd.attributes.length; i++) {
				handleStaticAttribute(i, jd.attributes[i],out, cstate);
			}
		out.println("<input type=\"hidden\" id=\"" + countid + "\" value=\"" + cstate.count + "\">");
		cstate.count.set(0);
	}


	/**
	 * Replaces & < > " ' and $ with character entities and passes null through. For example,
	 * a&b<"c"> becomes a&amp;b&lt;&quot;c&quot;&gt;. Escaping $ means no ${ sequence reaches a
	 * generated JSP template.
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			case '$': sb.append("&#36;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Emits JSP source for one attribute row, binding the scriptlet variable ad<i> to
	 * jd.attributes[i]. For example, i=2 writes "AttributeDescriptor ad2 = jd.attributes[2];", and
	 * the values are read as ad2.value. Unlike handleAttribute, it never records a focus field.
	 */
	private void handleStaticAttribute(int i, AttributeDescriptor attribute, PrintWriter out, CallState cstate) {

		String name = "ad"+i;
		String value = name+".value";
		String value2 = "StringFacility.replaceQuotesByHTMLquote(" + value + ")" ;
		out.println("\n <% AttributeDescriptor " + name + " = jd.attributes[" + i + "]; %>\n");
		out.println("<tr>");
		out.println("   <td class=\"label\"><b>" + attribute.label + "</b></td>");
		out.println("   <td>");

		if (attribute.editable) {
			if (attribute.type.equals("Boolean")) {
				out.println( "      <input type=\"radio\" name=\"" + attribute.name + "\" value=\"true\"" +
						"<%= " + value + " == null || " + value + ".toString().equals(\"true\") ? \" CHECKED\" : \"\" %>" + ">" + yesStr + "");
				out.println( "      <input type=\"radio\" name=\"" + attribute.name + "\" value=\"false\"" +
						"<%= " + value + " == null || " + value + ".toString().equals(\"false\") ? \" CHECKED\" : \"\" %>" + ">" + noStr + "");

			}
			else if (attribute.possibleValues == null)
			{
				// Hidden field carries name and type for client-side validation
				int icount = cstate.count.incrementAndGet();
				out.println(	  "   <input type=\"text\" size=\"30\" id=\""+ attribute.name + "\" name=\"" + attribute.name + "\"" +
						" value=\"" + "<%= " + value + " == null ? \"\" : " + value2 + "%>"+ "\" >");
				out.println( "<input type=\"hidden\" id=\"" + prefix + icount+ "\"  value=\"" + attribute.name + "," + attribute.type + "\">");
			}	else
			{
				out.println("   <select name=\"" + attribute.name + "\">");
				// Possible values are looped over at request time, so the option list follows the
				// descriptor in the session when the JSP runs.
				out.println("       <%" + " for (int j=0; j<" + name + ".possibleValues.length; j++) { %>");
				out.println("           <option <%= " + value + " != null && " + value + ".equals(" + name + ".possibleValues[j]) ? \"selected\" : \"\" %>" + ">" + "<%= " + name + ".possibleValues[j] %>" + "</option>");
				out.println("       <%" + " } %>");
				out.println("   </select>");
			}
		} else {
			// A null value shows &nbsp; here, while the inline version writes an empty string.
			out.println("<%= " + value + " == null ? \"&nbsp;\" : " + value2 + " %>");
		}

		out.println("   </td>");
		// A null description writes an empty cell, while the inline version writes &nbsp;.
		out.println("   <td><i><%=  " + name + ".description == null ? \"\" : " + name + ".description %>" + "</i></td>");
		out.println("</tr>");
	}

}
