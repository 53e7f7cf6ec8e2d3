/*
 * Builds the page where a user answers a workflow job's interaction, or writes that page out as an
 * editable JSP and forwards to it. doGet loads the job descriptor through the session's WFManager
 * and picks the column order. It then takes one of three routes: it forwards to a JSP already
 * present under /customJSP/<workflow>/<step>/<queue>.jsp; it generates that file when the
 * customizeGenericUIDialogNodeJSP init parameter is "true"; or it streams the page directly. Both
 * outputs are written in the same order: header, body tag, job summary table, identifier data,
 * dialog data, the form with attribute inputs and option radios, then the trailer. Per-request
 * state lives in a CallState passed to every writer method, and dialog data given as db:<id> or
 * file:<path> is resolved and decoded by the shared retrieval helpers. The generated JSP fixes its
 * structure at generation time and reads values at view time from session attributes that this
 * servlet sets.
 */
package com.hp.ov.activator.mwfm.servlet;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.inventory.facilities.StringFacility;
import com.hp.ov.activator.mwfm.AttributeDescriptor;
import com.hp.ov.activator.mwfm.JobRequestDescriptor;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFException;
import com.hp.ov.activator.mwfm.engine.WorkflowManagerUtils;
import com.hp.ov.activator.util.DatabaseMessagesDescriptor;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StreamCorruptedException;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**************************************************************************
 * This class is used to re-direct workflow interactions to a web application
 * when enabled.
 **************************************************************************/
public class UIDialogGenerator extends BaseServlet implements Constants
{
	private static final long serialVersionUID = 1400761935426358883L;

	/**
	 * Web-relative folder for per-dialog JSPs. doGet checks for and forwards to
	 * <root><workflow>/<step>/<queue>.jsp beneath it, and _createCustomJSP writes the same
	 * relative path under webRoot.
	 */
	public static final String customJspRoot	= "/customJSP/";

	/**
	 * Column labels for the job summary table, fetched from MsgHandler by key when the class
	 * loads. _getTableHeaders and _includeTableRows compare the session's column order against
	 * these exact strings, so a stored order must hold the same text these calls return.
	 */
	public static final String jobID = MsgHandler.getString("146", "Job Id");
	public static final String serviceID = MsgHandler.getString("415", "Service Id");
	public static final String hostName = MsgHandler.getString("416", "Host Name");
	public static final String workflow = MsgHandler.getString("6", "Workflow");
	public static final String status = MsgHandler.getString("10", "Status");
	public static final String startTime = MsgHandler.getString("164", "Start Time");
	public static final String postTime = MsgHandler.getString("148", "Post Time");
	public static final String step = MsgHandler.getString("149", "Step");
	public static final String description = MsgHandler.getString("9", "Description");
	
	//Added for displying identifier and dialog data on interact page
	public static final String identifier = MsgHandler.getString("619", "Identifier");
	public static final String timestamp = MsgHandler.getString("926", "Timestamp");
	/**
	 * interactHdr prefixes the workflow name in the page heading when the descriptor has no title.
	 * fileHdr prefixes the generated file's path when fileSavedInfo is "true".
	 */
	public static final String interactHdr = MsgHandler.getString("12", "Interact with job: ");
	public static final String fileHdr = MsgHandler.getString("13", "Using file: ");

	/**
	 * The queue and trace role labels are extra columns that a saved order may name. The default
	 * order built in doGet includes neither, and the role column is written as a blank cell.
	 */
	public static final String queueName = MsgHandler.getString("147", "Queue");

	//added to display the trace Role
	public static final String role = MsgHandler.getString("417", "Trace Role");
	
	/**
	 * Labels for the Yes and No radio buttons that handleAttribute writes for Boolean attributes.
	 */
	public static final String yesStr = MsgHandler.getString("14", "Yes");
	public static final String noStr = MsgHandler.getString("15", "No");
	/**
	 * selectAnOption heads the option radios, noDialogData replaces single dialog data that
	 * resolves to null, and identifierData heads the identifier section.
	 */
	public static final String selectAnOption = MsgHandler.getString("973", "Please select an option...");
	public static final String modifyAttributes = MsgHandler.getString("974", "Modify Attributes...");
	public static final String noDialogData = MsgHandler.getString("975", "Dialog Details not available");
	public static final String identifierData = MsgHandler.getString("976", "Identifier Data");

	/**
	 * submit labels the form button when the descriptor has ask-for or option attributes, and
	 * proceed labels it otherwise. cancel labels the button that closes the window.
	 */
	public static final String submit = MsgHandler.getString("16", "Submit");
	public static final String proceed = MsgHandler.getString("1077", "Proceed");
	public static final String cancel = MsgHandler.getString("509", "Cancel");

	/**
	 * Prefix of the ServletException message for any failure caught while doGet builds the page.
	 */
	public static final String errMsg = MsgHandler.getString("1134", "Error generating UI Dialog interact page: ");
	
	/**
	 * Init-parameter values read once in init and then only read by every request. customizeJSPs
	 * and fileSavedInfo are tested with equals("true"), so any other text, including "TRUE",
	 * counts as off.
	 */
	private String customizeJSPs ;
	private String webRoot;
	private String fileSavedInfo;
	

	/**
	 * Fixed prefixes for element ids in the emitted HTML. prefix plus a counter names each hidden
	 * data-type entry, such as uidialog1, and countid names the hidden total. The last three build
	 * the ids of the toggled data tables, such as data0, identifierData2 or row2data1.
	 */
	final String prefix = "uidialog";
	final String countid = "count";
	final String dataPrefix = "data";
	final String row="row";
	final String identifierDataPrefix ="identifierData";
	
	/**************************************************************************
	 * Initializes the servlet.
	 * 
	 *@param config The servlet config instance.
	 **************************************************************************/
	@Override
	public void init(ServletConfig config) throws ServletException
	{
		// super.init must run first so that getInitParameter can read this servlet's
		// configuration.
		super.init(config);
		customizeJSPs  = getInitParameter("customizeGenericUIDialogNodeJSP");
		webRoot = getInitParameter("webRoot");
		// webRoot is mandatory. When it is set it is published as the webRoot system property;
		// otherwise init throws, and the container does not put the servlet into service.
		if (webRoot != null && webRoot != "")
		{
			System.setProperty("webRoot", webRoot);	
		}
		else
		{
			throw new ServletException(MessageFormat.format(MsgHandler.getString("445", "{0} is a mandatory parameter"),"webRoot"));
		}

		fileSavedInfo = getInitParameter("fileSavedInfo");

		// A missing parameter becomes "false", so the equals("true") checks in doGet,
		// _includeHeader and the static body writers never meet null.
		if(customizeJSPs == null || customizeJSPs == "")
		{
			customizeJSPs = "false";
		}
		if(fileSavedInfo == null || fileSavedInfo == "")
		{
			fileSavedInfo = "false";
		}
	}
	
	
	/**
	 * Mutable state for one doGet call. doGet creates it and hands it to every writer method
	 * rather than keeping it in servlet fields, because one servlet instance serves concurrent
	 * requests. The attribute writers record the first focus target for the trailer and count text
	 * inputs for the hidden count field. The remaining fields hold the session's case-packet
	 * vectors and the column order doGet chose.
	 */
	private static class CallState
	{
		/**
		 * Set by the first editable attribute or by the first option. The trailer then emits a
		 * script that focuses focusFieldName.
		 */
		private boolean focusFieldPresent;
		private String focusFieldName;
		/**
		 * Number of text inputs written so far, each paired with a hidden uidialog<n> entry. It is
		 * written to the hidden count field and then reset to 0.
		 */
		int count=0;	
		/**
		 * Parallel vectors from the session. The label at index j is matched against column names,
		 * and the name at the same index j keys the case-packet value shown in that column.
		 */
		private Vector<String> casePacketNames=null;
		private Vector<String> casePacketLabels=null;
		/**
		 * Maps a queue name to its column order; jobFieldOrder holds the entry doGet selected, or
		 * the default list.
		 */
		private HashMap<String, Vector<String>> hash = null;
		private Vector<String> jobFieldOrder=null;
	}
	
	
	/**************************************************************************
	 * Handles an interaction request and writes the UI dialog page.
	 * 
	 *@param request The servlet request.
	 *@param response The servlet response.
	 *@param session The http session.
	 *@exception IOException
	 *@exception ServletException
	 **************************************************************************/
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response, HttpSession session) throws ServletException,IOException
	{
		// doGet expects an interactBean in the session and a WFManager under "mwfm_session". The
		// bean is freed on every exit path, including the forward-and-return branches, through the
		// finally block.
		CallState callState=new CallState();
		callState.focusFieldPresent = false;

		// The bean supplies the job id, queue and query fields, and it must already be in the
		// session when this request arrives.
		interactBean bean = (interactBean) session.getAttribute("interactBean");

		//Bypass the cache
		response.setDateHeader ("Expires", 0);
		response.setHeader ("Pragma", "no-cache");
		response.setContentType ("text/html; charset=UTF-8");
		request.setCharacterEncoding("UTF-8");

		long jobnumber = 0;
		String jobID = bean.getJobID();
		String queue = bean.getJobQueue();
		// The session values are cast without checks and are assumed to hold strings. Any of them
		// may be null, which the column writers handle by skipping case-packet columns.
		callState.casePacketNames = (Vector) session.getAttribute("casepacket_name");
		callState.casePacketLabels = (Vector) session.getAttribute("casepacket_label");
		callState.hash = (HashMap) session.getAttribute("job_field_order");
		

		boolean flag = true;
		// The column order is looked up first under the queue last selected on the jobs page, then
		// under "Running Jobs", and otherwise the nine-column default below is used. Example: if
		// the selected queue "Q1" is absent from the map but "Running Jobs" is present, that order
		// is used.
		String currentQueue = (String) session.getAttribute("selected_queue_saShowJobs.jsp");
		if (callState.hash != null)
		{
			callState.jobFieldOrder = (Vector) callState.hash.get(currentQueue);
			if (callState.jobFieldOrder == null)
			{
				callState.jobFieldOrder = (Vector) callState.hash.get("Running Jobs");
				if (callState.jobFieldOrder == null)
				{
					flag = false;
				}
			}
		}
		else
			flag = false;

		if (flag == false)
		{
			callState.jobFieldOrder = new Vector();
			// Qualified with the class name because the local jobID string read from the bean
			// shadows the label field of the same name.
			callState.jobFieldOrder.add(UIDialogGenerator.jobID);
			callState.jobFieldOrder.add(serviceID);
			callState.jobFieldOrder.add(hostName);
			callState.jobFieldOrder.add(workflow);
			callState.jobFieldOrder.add(status);
			callState.jobFieldOrder.add(startTime);
			callState.jobFieldOrder.add(postTime);
			callState.jobFieldOrder.add(step);
			callState.jobFieldOrder.add(description);

		}

		try
		{
			// The job id must parse as a long. A value such as "abc" frees the bean and fails the
			// request with a ServletException before any output is written.
			jobnumber = Long.parseLong(jobID);
		}
		catch (NumberFormatException nfe)
		{
			//Clean up the bean
			bean.freeBean();		

			throw new ServletException(MessageFormat.format(MsgHandler.getString("418", "Unable to determine job ID: {0}") , jobID));
		}

		PrintWriter out = null;

		try
		{
			// An empty array is passed when the session has no case-packet names; otherwise the
			// names are copied into the array handed to getJobDescriptor.
			String caseLabels[] = new String[0];
			if (callState.casePacketNames != null && callState.casePacketNames.size() > 0)
			{
				String[] otherLabels = new String[(callState.casePacketNames.size())];
				caseLabels = (String[]) (callState.casePacketNames.toArray(otherLabels));
			}

			// A ServletException thrown inside this try, such as the null-descriptor case below,
			// is caught by the generic handler and re-thrown with errMsg prefixed.
			JobRequestDescriptor jobDescriptor = ((WFManager) session.getAttribute("mwfm_session")).getJobDescriptor(jobnumber, queue, caseLabels);
			if (jobDescriptor == null)
			{
				throw new ServletException(MessageFormat.format(MsgHandler.getString("906", "Unable to retrieve the job details for debug job {0} posted to queue: {1}") , jobID, queue));
			}

			// Stored so that a forwarded custom JSP can read this job's details and queue from the
			// session.
			session.setAttribute ("mwfm_job_descriptor", jobDescriptor);

			session.setAttribute("mwfm_queue", queue);

			//Check to see if the user wants to handle the interaction on their own
			String customPath = jobDescriptor.name;
			// Builds <workflow>/<step>/<queue>.jsp. Workflow W, step S and queue Q give
			// /customJSP/W/S/Q.jsp for the forward and //customJSP/W/S/Q.jsp for the resource
			// check.
			customPath += "/";
			customPath += jobDescriptor.stepName;
			customPath += "/";
			customPath += queue + ".jsp";
			String absolutePathPattern = "//customJSP/" + customPath;
			customPath =customJspRoot + customPath;

			// A JSP already present at that location takes precedence: the request is forwarded to
			// it, and no page is generated or streamed.
			if (getServletContext().getResource(absolutePathPattern) != null)			
			{
				getServletContext().getRequestDispatcher (customPath).forward (request, response);
				return;
			}

			//transfer the query Parameters
			HashMap<String, String> params = populateQueryParameters(bean);

			//Output to a static JSP
			if(customizeJSPs.equals("true"))
			{
				//Make the jsp file
				_createCustomJSP(jobDescriptor, queue, session, params, callState);

				//Pass control to the custom jsp
				getServletContext().getRequestDispatcher (customPath).forward (request, response);				
		    }
			else
			{
				// Inline route: the page goes straight to the response as header, body and
				// trailer, in that order, because the body opens the form table that the trailer
				// closes.
				out = response.getWriter();
			
				//Common Header
				_includeHeader(out, queue);

				// The params variant of the body also writes each query parameter as a hidden form
				// field.
				if (params.size() != 0)
				{
					//Common Body
					_includeBody(out, jobDescriptor, queue,session,	params, callState);
				}
				else
				{
					//Common Body
					_includeBody(out, jobDescriptor, queue, session, callState);
				}

				//Common Trailer
				_includeTrailer(out, jobDescriptor, callState);

				//Flush the output stream
				out.flush();
			}

		}
		catch(WFException we)
		{
			// Workflow errors are logged to the servlet context with a timestamp. Both handlers
			// wrap only the localized message in a ServletException for the container to report.
			getServletContext().log(new Date() + ": error generating page: " + we);
			throw new ServletException(errMsg+we.getLocalizedMessage());
		}
		catch(Exception e)
		{
			// Any other failure prints its stack trace to standard error before it is wrapped.
			e.printStackTrace();

			throw new ServletException(errMsg+e.getLocalizedMessage());
		}
		finally
		{
			//Clean up the bean
			bean.freeBean();
	
			//Clean up the output stream
			if (out != null)
				out.close();
		}
	}

	
	/**************************************************************************
	 * This method is to populate the query parameters in a hashmap
	 * 
	 *@param bean - A reference to the interactBean for that jsp
	 *@return hash filled with populated query params
	 **************************************************************************/
	private HashMap<String, String> populateQueryParameters(interactBean bean)
	{
		// Copies only non-null, non-empty query fields, keyed by the hidden field names the form
		// posts back. Example: a bean with only queryState "Open" yields {state=Open}. An empty
		// result makes the caller choose the body variant without hidden query fields.
		String queryJobId =  bean.getQueryJobId();
		String queryServiceId = bean.getQueryServiceId();
		String queryOrderId = bean.getQueryOrderId();		
		String queryState = bean.getQueryState();
		String queryType = bean.getQueryType();

		// HashMap iteration order is unspecified, so the hidden fields may come out in any order.
		HashMap<String, String> params = new HashMap<String, String>();

		if (queryJobId != null && !queryJobId.equals(""))
		{
			params.put("jobId", queryJobId);
		}
		if (queryServiceId != null && !queryServiceId.equals(""))
		{
			params.put("serviceId", queryServiceId);
		}
		if (queryOrderId != null && !queryOrderId.equals(""))
		{
			params.put("orderId", queryOrderId);
		}
		if (queryState != null && !queryState.equals(""))
		{
			params.put("state", queryState);
		}
		if (queryType != null && !queryType.equals(""))
		{
			params.put("type", queryType);
		}

		return params;	
	}
	
	/**************************************************************************
	 * Outputs the common page header
	 * 
	 *@param out
	 *@param queue
	 **************************************************************************/
	private void _includeHeader(PrintWriter out, String queue)
	{
		// Absolute URLs, so the same header works both for the streamed page and for a generated
		// JSP at any depth under /customJSP/.
		final String cssPath = "/activator/css/interact.css";
		final String cssPathForTabs = "/activator/css/saTabs.css";
		final String scriptUtilities = "/activator/javascript/saUtilities.js";
		final String scriptNavigatation = "/activator/javascript/saNavigation.js";
		final String scriptTable = "/activator/javascript/table.js";

		out.println("<!-- ============================================================== -->");
		// The banner comment and the queue name are written identically to streamed pages and
		// generated files.
		out.println("<!-- " + VERSION + "                                                -->\n");
		out.println("<!-- Dynamically generated JSP.                                     -->");
		out.println("<!--                                                                -->");
		out.println("<!-- Copyright 2000-2003 Hewlett-Packard Development Company, L.P.  -->");
		out.println("<!-- All Rights Reserved                                            -->");
		out.println("<!--                                                                -->");
		out.println("<!-- ============================================================== -->");
		out.println("<!-- Queue: '" + queue + "' -->" +"\n");

		// The page directive and imports are emitted only when writing a JSP file. The imported
		// classes are the ones named in the scriptlets the static writers emit. doGet streams a
		// page only when customizeJSPs is not "true", so streamed pages never carry the directive.
		if(customizeJSPs.equals("true"))
		{
			out.println("<%@ page contentType=\"text/html; charset=UTF-8\"");
			out.println("         import=\"com.hp.ov.activator.mwfm.*, com.hp.ov.activator.mwfm.servlet.*," +
			"java.util.HashMap,com.hp.ov.activator.util.DatabaseMessagesDescriptor,java.text.SimpleDateFormat,com.hp.ov.activator.inventory.facilities.StringFacility\" %>");
		}

		out.println("<html>");
		out.println("<head>");
		out.println("  <title>HP Service Activator</title>");
		out.println("  <link rel=\"stylesheet\" type=\"text/css\" href=\"" + cssPath + "\">");
		out.println("  <link rel=\"stylesheet\" type=\"text/css\" href=\"" + cssPathForTabs + "\">");
		out.println("  <script language=\"JavaScript\" src='" + scriptUtilities + "'></script>");
		out.println("  <script language=\"JavaScript\" src='" + scriptNavigatation + "'></script>");
		out.println("  <script language=\"JavaScript\" src='" + scriptTable + "'></script>");

		out.println("  <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">");
		out.println("</head>\n");
	}

	
	/**************************************************************************
	 * Outputs the common page trailer
	 * 
	 *@param out
	 *@param descriptor
	 *@param callState
	 **************************************************************************/
	private void _includeTrailer(PrintWriter out, JobRequestDescriptor descriptor, CallState callState)
	{
		// The button reads Submit when the job asks for input or offers options, and Proceed when
		// it only displays information.
		String ownProceed = proceed;

		if(descriptor.askFortypeAttributes != null || descriptor.optionTypeAttributes != null)
		{
			ownProceed = submit;
		}

		out.println("\n<!-- Common trailer -->");
		
		out.println("<tr><td colspan=\"2\">&nbsp;</td></tr>");
		out.println("<tr>");
		out.println("    <td align=\"center\" colspan=\"3\">");
		out.println("       <input type=\"submit\" value=\"" + ownProceed + "\" >");
		out.println("       <input type=\"button\"  value=\"" + cancel + "\" onClick=\"window.close()\">");
		out.println("    </td>");
		out.println("</tr>");

		// Closes the form's table and centre block that the body writer opened, so the trailer
		// must follow a body call.
		out.println("</table>");
		out.println("</center>");
		// Focuses the first target recorded in callState. For an attribute named host, the script
		// is document.form.host.focus().
		if(callState.focusFieldPresent)
		{
			out.println("<SCRIPT LANGUAGE=\"JavaScript\" type=\"text/JavaScript\">");
			out.println("document.form."+callState.focusFieldName+".focus();");
			out.println("</script>");
		}
		out.println("</body>");
		out.println("</html>");
	}


	/**************************************************************************
	 * Outputs the common page body
	 * 
	 *@param out
	 *@param descriptor
	 *@param queue
	 *@param session
	 *@param callState
	 **************************************************************************/
	private void _includeBody(PrintWriter out, JobRequestDescriptor descriptor, String queue, HttpSession session, CallState callState) throws Exception
	{
		// Sections come in a fixed order: heading, summary table (headers, then rows, which close
		// it), identifier data, dialog data, then the form.
		_getBodyTag(out, descriptor);

		_getTableHeaders(out, callState);

		_includeTableRows(out, descriptor, queue, callState);
		
		this.includeIdentifier(out, descriptor, session);
		this.includeDialogData(out, descriptor,session);

		out.println("<center>");
		//passed count and prefix for uidialog to validate data type
		out.println("<form name=\"form\"  action=\"sendCasePacket\"" + " onsubmit=\"return validateDataTypes('"+countid+"','"+prefix+"')\" method=\"POST\">");
		out.println("<table>");


		// Hidden fields identify the job, workflow, queue and interaction type to the
		// sendCasePacket action.
		out.println("<input type=\"hidden\" name=\"id\" value=\"" + descriptor.jobId + "\">");
		out.println("<input type=\"hidden\" name=\"workflow\" value=\"" + descriptor.name + "\">");
		out.println("<input type=\"hidden\" name=\"queue\" value=\"" + queue + "\">");
		out.println("<input type=\"hidden\" name=\"interaction_type\" value=\"" + descriptor.interactionType + "\">");

		// Ask-for attributes: a heading row holds the variable label, or an empty cell when it is
		// null, followed by one row per attribute from handleAttribute, which increments
		// callState.count for each text input.
		if(descriptor.askFortypeAttributes != null)
		{
			out.println("<tr>");
			String varLabel;
			if(descriptor.variableLabel == null)
			{
				varLabel = "";
			}
			else
			{
				varLabel = descriptor.variableLabel;
			}

			out.println("   <td><b>" + varLabel + "</b></td>");
			
			out.println("   <td>");
			
			out.println("</tr>");

			for(int i = 0; i < descriptor.askFortypeAttributes.length; i++)
			{
				handleAttribute(i, descriptor.askFortypeAttributes[i], out, callState);
			}			
		}

		//used for validating data type 
		out.println("<input type=\"hidden\" id=\""+countid+"\"" + " value=\"" + callState.count + "\">");
		// Because it is written after the ask-for loop, the hidden count equals the number of
		// uidialog<n> entries; two text inputs give value 2 with entries uidialog1 and uidialog2.
		// The counter is then reset to 0.
		callState.count=0;
		if(descriptor.optionTypeAttributes != null)
		{
			out.println("<tr>");
			out.println("   <td><b>" + selectAnOption + "</b></td>");
			out.println("   <td>");
			out.println("</tr>");

			int k = 0;
			for(int i = 0; i < descriptor.optionTypeAttributes.length; i++)
			{
				// Focus falls to outputValue[0] only when no editable attribute claimed it first.
				// It is set at index 0 even if that option is editable and so not rendered.
				if(!callState.focusFieldPresent)
				{
					callState.focusFieldPresent = true;
					callState.focusFieldName = descriptor.outputValue+"["+i+"]";
				}

				AttributeDescriptor option = descriptor.optionTypeAttributes[i];
				// Only non-editable options become radios, all in one group named by outputValue.
				// The first rendered option is checked, and a later one labelled exactly "Default
				// Option" is also written checked. Example: [A editable, B, Default Option] skips
				// A, checks B and also marks Default Option.
				if(option.editable == false)
				{
					out.println("<tr>");
					out.println("   <td>");

					if (k == 0)
					{
						out.println("<input type=\"radio\" checked=\"checked\" name=\"" + descriptor.outputValue + "\" value=\"" + option.value + "\"> " + option.label);
						k = 1;
					}
					else
						if (option.label.equals("Default Option"))
							out.println("<input type=\"radio\" checked=\"checked\" name=\"" + descriptor.outputValue + "\" value=\"" + option.value + "\"> " + option.label);
						else
							out.println("<input type=\"radio\" name=\"" + descriptor.outputValue + "\" value=\"" + option.value + "\"> " + option.label);


					out.println("   </td>");
					out.println("</tr>");
				}
			}
		}
	}//end includeBody method with destriptor parameters
	
	
	/**************************************************************************
	 * Outputs the common page body with the query parameters as hidden fields
	 * 
	 *@param out
	 *@param descriptor
	 *@param queue
	 *@param session
	 *@param params
	 *@param callState
	 **************************************************************************/
	private void _includeBody(PrintWriter out, JobRequestDescriptor descriptor, String queue, HttpSession session, HashMap<String, String> params, CallState callState) throws Exception
	{
		// Same layout as the other overload, plus one hidden field per query parameter placed
		// right after the job identity fields.
		_getBodyTag(out, descriptor);

		_getTableHeaders(out, callState);

		_includeTableRows(out, descriptor, queue, callState);

		this.includeIdentifier(out, descriptor, session);
		this.includeDialogData(out, descriptor,session);

		out.println("<center>");
		//passed count and prefix for uidialog to validate data type
		out.println("<form name=\"form\"  action=\"sendCasePacket\"" + " onsubmit=\"return validateDataTypes('"+countid+"','"+prefix+"')\" method=\"POST\">");
		out.println("<table>");


		out.println("<input type=\"hidden\" name=\"id\" value=\"" + descriptor.jobId + "\">");
		out.println("<input type=\"hidden\" name=\"workflow\" value=\"" + descriptor.name + "\">");
		out.println("<input type=\"hidden\" name=\"queue\" value=\"" + queue + "\">");
		out.println("<input type=\"hidden\" name=\"interaction_type\" value=\"" + descriptor.interactionType + "\">");

		//Add query Params as hidden fields
		Iterator iter = params.keySet().iterator();
		while (iter.hasNext())
		{

			String name = (String)iter.next();

			String value = (String)params.get(name);

			// Values go through escapeHtml, so a quote in a value becomes &quot; inside the
			// attribute. Names are the fixed keys from populateQueryParameters.
			out.println("   " + "<input type=\"hidden\" name=\"" + name + "\" value=\"" + escapeHtml(value) + "\">");
		}
		//End 

		if(descriptor.askFortypeAttributes != null)
		{
			out.println("<tr>");
			String varLabel;
			if(descriptor.variableLabel == null)
			{
				varLabel = "";
			}
			else
			{
				varLabel = descriptor.variableLabel;
			}
			out.println("   <td><b>" + varLabel + "</b></td>");
			out.println("   <td>");
			out.println("</tr>");

			for(int i = 0; i < descriptor.askFortypeAttributes.length; i++)
			{
				handleAttribute(i, descriptor.askFortypeAttributes[i], out, callState);
			}			
		}
		//used for validating data type 
		out.println("<input type=\"hidden\" id=\""+countid+"\"" + " value=\"" + callState.count + "\">");
		// Reset after the hidden count is written, as in the other overload.
		callState.count=0;
		if(descriptor.optionTypeAttributes != null)
		{
			out.println("<tr>");
			out.println("   <td><b>" + selectAnOption + "</b></td>");
			out.println("   <td>");
			out.println("</tr>");

			int k = 0; 
			for(int i = 0; i < descriptor.optionTypeAttributes.length; i++)
			{
				if(!callState.focusFieldPresent)
				{
					callState.focusFieldPresent = true;
					callState.focusFieldName = descriptor.outputValue+"["+i+"]";
				}

				AttributeDescriptor option = descriptor.optionTypeAttributes[i];

				if(option.editable == false)
				{
					out.println("<tr>");					
					out.println("   <td>");

					if (k == 0)
					{
						out.println("<input type=\"radio\" checked=\"checked\" name=\"" + descriptor.outputValue + "\" value=\"" + option.value + "\"> " + option.label);
						k = 1;
					}
					else
						if (option.label.equals("Default Option"))
							out.println("<input type=\"radio\" checked=\"checked\" name=\"" + descriptor.outputValue + "\" value=\"" + option.value + "\"> " + option.label);
						else
							out.println("<input type=\"radio\" name=\"" + descriptor.outputValue + "\" value=\"" + option.value + "\"> " + option.label);


					out.println("   </td>");
					out.println("</tr>");
				}
			}
		}
	}//end includeBody method with destriptor parameters

	
	/**
	 * This method is to populate data from identifier.
	 * @param out
	 * @param descriptor
	 * @param session
	 * @throws Exception
	 */
	private void includeIdentifier(PrintWriter out, JobRequestDescriptor descriptor,	HttpSession session) throws Exception
	{ 
		// Runs only when the descriptor names an identifier. getIdentifierDataFromDB throws
		// WFException when the store returns null, which aborts the whole page.
		if (descriptor.identifier != null)
		 {
			out.println("<h3>" + identifierData + "</h3>");
			
			DatabaseMessagesDescriptor [] dataDescs = getIdentifierDataFromDB(descriptor.identifier,  session, descriptor);

			DatabaseMessagesDescriptor dataDesc = null;//holds row of data at each iteration
			
			if (dataDescs != null)
			{
				out.println("<center>");

				out.println("<table width=\"100%\" border=0 cellpadding=0>");

				out.println("   <tr>");
				out.println("      <td class=\"tableHeading\">"+identifier+"</td>");
				out.println("      <td class=\"tableHeading\">"+jobID+"</td>");
				out.println("      <td class=\"tableHeading\">"+timestamp+"</td>");
				out.println("      <td class=\"tableHeading\">"+description+"</td>");
				out.println("   </tr>");
				
				String rowInfo =null;
				String rowClass = null;
				// Striping starts at 1, so the first row gets tableOddRow, the second
				// tableEvenRow, and so on.
				int k = 1;//row count
				
				for (int i=0;i<dataDescs.length; i++)
				{
					rowClass = (k % 2 == 0) ? "tableEvenRow" : "tableOddRow";
					dataDesc=dataDescs[i];
					// Each summary row toggles the detail table with id identifierData<i>. The
					// handler also receives the prefix and the row count; for example, the second
					// of three rows calls
					// showHideRowContent('identifierData1','identifierData',3).
					rowInfo =identifierDataPrefix+i;

					out.println("   <tr class=\"" + rowClass + "\" " +
							"onClick=\"showHideRowContent('" + rowInfo + "','"+identifierDataPrefix+"',"+dataDescs.length+");\""+
							" onMouseOver=\"mouseOver(this);\"" +
							" onMouseOut=\"mouseOut(this);\"" + ">");
					out.println("      <td>"+dataDesc.getIdentifier()+"</td>");
					out.println("      <td>"+dataDesc.getJobId()+"</td>");
					// Formatted with the JVM's default date-time style and locale.
					out.println("      <td>"+SimpleDateFormat.getDateTimeInstance().format(dataDesc.getTimestamp())+"</td>");
					out.println("      <td>"+ ((dataDesc.getDescription() == null) ? "&nbsp;" : dataDesc.getDescription())+"</td>");
					out.println("   </tr>");

					++k;
				}

				out.println("</table>");
				out.println("</center>");
				
				out.println("<h3>" + descriptor.dialogLabel + "</h3>");
				out.println("<center>");
				// Detail tables follow the summary in the same index order, so their ids match the
				// ids the summary rows pass to the click handler.
				generateIndividualIdentifierDatatables(out,descriptor, dataDescs);
				out.println("</center>");
			}
		}
	}

	/**
	 * Writes one detail table per identifier row with id identifierData<i>. The table for row 0 is
	 * visible and the rest are hidden, so only the first row's content shows until a summary row
	 * is clicked. The rendering mode follows the descriptor's stylesheets and tab names, with the
	 * same three cases as single dialog data.
	 */
	private void generateIndividualIdentifierDatatables(PrintWriter out, JobRequestDescriptor descriptor, DatabaseMessagesDescriptor [] dataDescs) throws Exception
	{
		DatabaseMessagesDescriptor dataDesc = null;
		String tableClass =null;
		String rowInfo =null;

		for (int i=0;i<dataDescs.length; i++)
		{
		 	dataDesc=dataDescs[i];
		 	rowInfo =identifierDataPrefix+i;
		 	tableClass=(i == 0)?"unhidden":"hidden";
		       out.println("<table id=\""+ rowInfo + "\" " + "class=\""+tableClass+"\" width=\"100%\" border=0 cellpadding=0>");
		       out.println("   <tr>");
		       out.println("      <td>");
			 	
					
			 	//display text area if no xsl is present (tabs name the xsl views)
			 	//else process the xml and display the dialog data in tabs
			 	if(descriptor.xsls == null)
			 	{
			 		// With no stylesheets, the row's message is escaped into a read-only textarea.
			 		out.println("         <textarea width=\"100%\" cols=\"100%\" rows=\"10%\" readonly>"+ escapeHtml(dataDesc.getMessageObject()) + "</textarea>");
			 	}//if theres only xsl and no tabs, process the xml using the xsl and then display the output
			 	else if ((descriptor.tabNames == null) && (descriptor.xsls != null && descriptor.xsls.length==1))
			 	{
			 		String htmlResult = null;
			 		try
			 		{
				 		// With one stylesheet and no tabs, the transform output is written as
				 		// markup. If the transform throws, the raw text and the exception message
				 		// are shown escaped in a textarea instead.
				 		htmlResult= UIDialogHelper.transformInputXML(dataDesc.getMessageObject().toString(),descriptor.xsls[0],null);
						out.println("         " + htmlResult);
			 		}
			 		catch (Exception e)
			 		{
				 		htmlResult= dataDesc.getMessageObject().toString()+"\n"+e.getMessage();
						out.println("         <textarea width=\"100%\" cols=\"100%\" rows=\"10%\" readonly>"+ escapeHtml(htmlResult) + "</textarea>");
			 		}

			 	}
			 	else
			 	{
				    //html content
				 	String htmlContent = UIDialogHelper.generateTabs(descriptor.tabNames, row + i +dataPrefix);
				 	// Tab mode: the tab strip uses prefix row<i>data, and stylesheet j renders
				 	// into the table row<i>data<j>, e.g. row2data1 for the second tab of row 2.
				 	// The first tab's table starts visible.
				 	out.println("         " + htmlContent);

					String[] xmlContent = descriptor.xsls;
					String htmlResult = null;
					String encloseTableClass = null;
 					for (int j=0;j<xmlContent.length; j++)
					{
 						encloseTableClass = (j == 0)?"unhidden":"hidden";
					       out.println("         <table id=\""+ row + i + dataPrefix+j + "\" " + "class=\""+encloseTableClass+"\" width=\"100%\" border=0 cellpadding=0>");
					       out.println("            <tr>");
					       out.println("               <td>");
	 				       
    						try
    						{
    					 		htmlResult= UIDialogHelper.transformInputXML(dataDesc.getMessageObject().toString(),xmlContent[j],null);
    							out.println("                  " + htmlResult);
    			 			}
    			 			catch (Exception e)
    			 			{
    				 			htmlResult= dataDesc.getMessageObject().toString()+"\n"+e.getMessage();
    							out.println("                  <textarea width=\"100%\" cols=\"100%\" rows=\"10%\" readonly>"+ escapeHtml(htmlResult) + "</textarea>");
    			 			}
    							
	 				       out.println("               </td>");
	 				       out.println("            </tr>");
	 				       out.println("         </table>");
					}//endfor
			 	}//end else
			 	
			 	out.println("      </td>");
			 	out.println("   </tr>");
			 	out.println("</table>");
		}		
	}
	
	/**
	 * This method is to populate data.
	 * @param out
	 * @param descriptor
	 * @param session
	 * @throws Exception
	 */
	private void includeDialogData(PrintWriter out, JobRequestDescriptor descriptor, HttpSession session) throws Exception
	{
		// Exactly one entry uses the single-data renderer. Any other length, including an empty
		// array, goes to the multiple-data renderer.
		if(descriptor.dialogData != null)
		{
			out.println("<h3>" + descriptor.dialogLabel + "</h3>");
			
			//contains only one data; just display the data in a textarea
			if (descriptor.dialogData.length == 1)
			{
				displaySingleDialogData(out,descriptor,session);
			}
			else
			{
				displayMultipleDialogData(out, descriptor,session);
			}
		}
	}


	/**
	 * @param out
	 * @param descriptor
	 * @param session
	 * @throws WFException
	 */
	private void displaySingleDialogData(PrintWriter out, JobRequestDescriptor descriptor, HttpSession session) throws Exception
	{
		// A db: or file: prefix marks a reference to resolve, and any other text is shown as it
		// is. Resolution can yield null, which selects the not-available message below.
		String dataToBeDisplayed = descriptor.dialogData[0];
		String htmlContent = null;
		String htmlResult = null;
		//check if the data to be displayed is in database. if so, retrieve the data
		//if the data too be displayed is in a file, read the data from the file and use that
		//for display
		if (dataToBeDisplayed.startsWith("db:"))
		{
				dataToBeDisplayed = getDataFromDB(dataToBeDisplayed, session, descriptor);
		}
		else if (dataToBeDisplayed.startsWith("file:"))
		{
			dataToBeDisplayed = getDataFromFile(dataToBeDisplayed, descriptor);
		}
		
		//check if data is null
		if (dataToBeDisplayed == null)
		{		
			out.println("<center>");
			out.println("<table border=0 cellpadding=0>");
			out.println("<tr>");
			out.println("   " + "<td class=\"tableRow\">" + noDialogData + "</td>");
			out.println("</tr>");
			out.println("</table>");
			out.println("</center>");
		}
		//check if xsl and tabs are not present, just display the data in a textarea
		else if ((descriptor.xsls == null) && (descriptor.tabNames == null))
		{
			out.println("<center>");
			out.println("<table width=\"100%\" border=0 cellpadding=0>");
			out.println("<tr>");
			out.println("   <td>");
			// Escaped so that markup inside the data appears as text in the textarea.
			out.println("<textarea cols=\"100%\" rows=\"10%\" readonly>"+escapeHtml(dataToBeDisplayed)+ "</textarea>" );
			out.println("   </td>");
			out.println("</tr>");
			out.println("</table>");
			out.println("</center>");
		}
		//if theres only xsl and no tabs, process the xml using the xsl and then display the output
		else if ((descriptor.tabNames == null) && (descriptor.xsls != null && descriptor.xsls.length==1))
		{
			//display the data in to table
			out.println("<center>");
			
			try
			{
				// On failure the data, stylesheet, job, workflow and host are logged, and the page
				// falls back to the raw data followed by the error message.
				htmlResult= UIDialogHelper.transformInputXML(dataToBeDisplayed,descriptor.xsls[0],null);
				//get back the result as string and display it.
				out.println(htmlResult);
			}
			catch (Exception e)
			{
				//Just log the exception message, not stack trace
				getServletContext().log(MessageFormat.format(MsgHandler.getString("1119", "Error transformig data {0} using {1} for job # {2}, workflow name #{3} in cluster node {4}: {5}") , dataToBeDisplayed,
						descriptor.xsls[0], descriptor.jobId, descriptor.name, WorkflowManagerUtils.getHostName(), e));

				//Use Raw Data
				htmlResult= dataToBeDisplayed+"\n"+e.getMessage();
				out.println("<textarea cols=\"100%\" rows=\"10%\" readonly>"+ escapeHtml(htmlResult) + "</textarea>");
			}

			out.println("</center>");
		}
		else
		{
			//go into tabs mode
			//html content
			htmlContent = UIDialogHelper.generateTabs(descriptor.tabNames, dataPrefix);
			// Tab mode covers every case not taken above, that is, tab names present or more than
			// one stylesheet. Stylesheet i renders the same data into table data<i>, and only
			// data0 is visible at first.
			out.println(htmlContent);
			
			//display the data in a table
			out.println("<center>");
			
			String[] xmlContent = descriptor.xsls;
			String encloseTableClass = null;
			for (int i=0; i<xmlContent.length; i++)
			{
				encloseTableClass = (i == 0)?"unhidden":"hidden";
				out.println("  " + "<table id=\"" + dataPrefix+i + "\" " + "class=\"" + encloseTableClass + "\" width=\"100%\" border=0 cellpadding=0>");
				out.println("     <tr>");
				out.println("        <td>");

				try
				{
					htmlResult= UIDialogHelper.transformInputXML(dataToBeDisplayed,xmlContent[i],null);
					//get back the result as string and display it.
					out.println("           " + htmlResult);
				}
				catch (Exception e)
				{
					//Just log the exception message, not stack trace 
					getServletContext().log(MessageFormat.format(MsgHandler.getString("1119", "Error transformig data {0} using {1} for job # {2}, workflow name #{3} in cluster node {4}: {5}"), dataToBeDisplayed, 
							descriptor.xsls[i], descriptor.jobId, descriptor.name, WorkflowManagerUtils.getHostName(), e));
					//Use raw data
					htmlResult= dataToBeDisplayed+"\n"+e.getMessage();
					out.println("           <textarea cols=\"100%\" rows=\"10%\" readonly>"+ escapeHtml(htmlResult) + "</textarea>");
				}
				
				out.println("        </td>");
				out.println("     </tr>");
				out.println("  </table>");
			}
			out.println("</center>");
		}
	}
	

	/**
	 * @param out
	 * @param descriptor
	 * @param session
	 * @throws WFException
	 */
	private void displayMultipleDialogData(PrintWriter out, JobRequestDescriptor descriptor, HttpSession session) throws Exception
	{
		//differentiate data stored in db and data stored in file
		//format of data stored in db is db:<msg id number>
		//format of data stored in file is file:<path>

		HashMap<Integer, String> dbData = new HashMap<Integer, String>();
		// Maps from array index to reference, so the retrieval helpers replace only those slots.
		// Null entries and entries without a prefix are left as they are.
		HashMap<Integer, String> fileData = new HashMap<Integer, String>();
		String str = null;
		// dialogData is descriptor.dialogData itself, not a copy, and the retrieval helpers write
		// resolved text into it. After this call, the descriptor stored in the session holds that
		// text instead of the db:/file: references.
		String dialogData[] = descriptor.dialogData;
		int length = dialogData.length;
		for (int i=0; i < length; i++)
		{
			str = dialogData[i];
			if (str != null)
			{
				if (str.startsWith("db:"))
				{
					dbData.put(i, str);
				}
				else if (str.startsWith("file:"))
				{
					fileData.put(i, str);
				}
			}
		}
		
		//retrieve dialog data from db and file - if they are present
		String[] dialogDatas = retrieveDialogDatas(dialogData, dbData, fileData, session, descriptor);

		//html content
		String htmlContent = UIDialogHelper.generateTabs(descriptor.tabNames, dataPrefix);
		// The tabs use prefix data, matching the data<i> ids of the per-entry tables below.
		out.println(htmlContent);
		
		out.println("<center>");
		
		String dataTobeDisplayed = null;
		String htmlResult = null;
		String[] xmlContent = descriptor.xsls;
		String tableClass = null;

		for (int i=0; i < dialogDatas.length; i++)
		{
			dataTobeDisplayed = dialogDatas[i];
			tableClass = (i == 0)?"unhidden":"hidden";
			// Without stylesheets each entry goes into a textarea. With stylesheets, entry i is
			// transformed by xsls[i], so xsls needs at least as many entries as dialogData. Three
			// entries give tables data0 (visible), data1 and data2.
			if (descriptor.xsls == null)
			{
				out.println("   <table id=\"" + dataPrefix+i + "\" " + "class=\"" + tableClass + "\" width=\"100%\" border=0 cellpadding=0>");
				out.println("      <tr>");
				out.println("         <td>");
				out.println("            <textarea cols=\"100%\" rows=\"10%\" readonly>"+escapeHtml(dataTobeDisplayed) +"</textarea>" );
				out.println("         </td>");
				out.println("      </tr>");
				out.println("   </table>");

			}
			else
			{
				//go into tabs mode
				out.println("  " + "<table id=\"" + dataPrefix+i + "\" " + "class=\"" + tableClass + "\" width=\"100%\" border=0 cellpadding=0>");
				out.println("     <tr>");
				out.println("        <td>");

				try
				{
					htmlResult= UIDialogHelper.transformInputXML(dataTobeDisplayed, xmlContent[i],null);
					//get back the result as string and display it.
					out.println("           " + htmlResult);
				}
				catch (Exception e)
				{
					//Just log the exception message, not stack trace
					getServletContext().log(MessageFormat.format(MsgHandler.getString("1119", "Error transformig data {0} using {1} for job # {2}, workflow name #{3} in cluster node {4}: {5}"), dataTobeDisplayed, 
							xmlContent[i], descriptor.jobId, descriptor.name, WorkflowManagerUtils.getHostName(), e));

					//Use original data
					htmlResult= dataTobeDisplayed+"\n"+e.getMessage();
					out.println("            <textarea cols=\"100%\" rows=\"10%\" readonly>"+ escapeHtml(htmlResult) + "</textarea>");
				}

				out.println("        </td>");
				out.println("     </tr>");
				out.println("  </table>");
			}
		}
		out.println("</center>");
	}
	
	
	/**************************************************************************
	 * Outputs the body tag and the page title from the descriptor
	 * 
	 *@param out
	 *@param descriptor
	 **************************************************************************/
	private void _getBodyTag(PrintWriter out, JobRequestDescriptor descriptor)
	{
		final String imgPath = "/activator/images/";
		String pageTitle = "";

		// Every mouse move or key press on the page calls logoutTimerReset.
		out.println("\n<body onmousemove='logoutTimerReset();' onkeydown='logoutTimerReset();'>");
		out.print("<h3>"
				+"<img src=\"" + imgPath + "HPlogo-black.gif\" valign=\"top\" align=\"right\">");

		// A null descriptor leaves pageTitle as the empty string, so the heading shows only the
		// logo. A descriptor with a null title falls back to interactHdr plus the workflow name.
		if(descriptor != null)
		{
			pageTitle = descriptor.title;
		}
		if(pageTitle != null)
		{
			out.println(pageTitle + "</h3>");

		}
		else
		{
			out.println(UIDialogGenerator.interactHdr + descriptor.name + "</h3> ");

		}
		out.println("<br>");
	}

	
	/**************************************************************************
	 * Handle the descriptor
	 * 
	 *@param offset
	 *@param ad
	 *@param out
	 **************************************************************************/
	private void handleAttribute(int offset, AttributeDescriptor ad, PrintWriter out, CallState callState)
	{
		// Writes one three-cell row: the bold label, then the input or read-only value, then the
		// italic description or a blank.
		out.println("<tr>");
		out.println("   <td><b>" + ad.label + "</b></td>");
		out.println("   <td>");

		if(ad.editable == true)
		{
			// The first editable attribute becomes the focus target unless an earlier one was
			// already recorded.
			if(callState.focusFieldPresent == false)
			{
				callState.focusFieldPresent = true;
				callState.focusFieldName = ad.name;	
			}

			// Boolean attributes get a Yes/No radio pair. Value "true" checks Yes, "false" checks
			// No, null marks both CHECKED, and any other text checks neither.
			if(ad.type.equals("Boolean"))
			{
				out.println(" <input type=\"radio\" name=\"" + ad.name + "\" value=\"true\"" + ((ad.value == null || ad.value.toString().equals("true"))?" CHECKED":"") + ">" + yesStr);

				out.println(" <input type=\"radio\" name=\"" + ad.name + "\" value=\"false\"" + ((ad.value == null || ad.value.toString().equals("false"))?" CHECKED":"") + ">" + noStr);
			}
			else if(ad.possibleValues == null)
			{
				//'id' tag used for performing validity check on data type 
				++callState.count;
				// The text input uses the attribute name as both id and name, and its value is
				// quote-escaped by StringFacility. The hidden entry after it records name and
				// type: the second such field, named port with type Integer, gives id uidialog2
				// and value port,Integer.
				out.println("   <input type=\"text\" size=\"30\" id=\""+ad.name+"\" " + "name=\"" + ad.name + "\"" + " value=\"" + ((ad.value == null)?"":StringFacility.replaceQuotesByHTMLquote(ad.value)) + "\"" + ">");
				out.println("<input type=\"hidden\" id=\""+prefix+callState.count+"\" " + " value=\""+ad.name+","+ad.type+ "\">");
			}
			else
			{
				// A select is used when possible values exist. The options carry no value
				// attribute, so the option text is what gets posted, and the option equal to the
				// current value is selected.
				out.println("   <select name=\"" + ad.name + "\">");

				for(int i = 0; i < ad.possibleValues.length; i++)
				{
					out.println("      <option " + ((ad.value != null && ad.value.equals(ad.possibleValues[i]))?"selected":"") + ">" + ad.possibleValues[i] + "</option>");
				}

				out.println("   </select>");
			}
		}
		else
		{
			// Non-editable attributes show their value as text with no input, so the form posts
			// nothing for them.
			out.println(((ad.value == null)?"":StringFacility.replaceQuotesByHTMLquote(ad.value)));
		}

		out.println("   </td>");

		out.println("   <td><i>" + ((ad.description == null)?"&nbsp;":ad.description) + "</i></td>");
		out.println("</tr>");
	}



	
   	/**************************************************************************
	 * Write out an INITIAL subset of the JSP that a customer could use to 
	 * customize this dialog.
	 * 
	 *@param descriptor
	 *@param queue
	 *@param session
	 *@param params
	 *@param callState
	 ***************************************************************************/
	private void _createCustomJSP(JobRequestDescriptor descriptor, String queue, HttpSession session, HashMap<String, String> params, CallState callState) throws ServletException
	{
		// Writes the streamed page's equivalent as a JSP under
		// webRoot/customJSP/<workflow>/<step>/<queue>.jsp, which doGet then forwards to.
		File fileDir = null;
		PrintWriter out = null;

		//Check if the workflow name contains spaces.  If it does, throw a servlet exception
		if(descriptor.name.indexOf(" ") != -1)
		{
			// The workflow, step and queue names become path segments of the file and of the
			// forward URL, so a space in any of them stops generation with a ServletException.
			throw new ServletException(MessageFormat.format(MsgHandler.getString("421", "Custom JSP use does not allow spaces in the workflow name: {0}") , descriptor.name));
		}
		
		//Check if the workflow name contains spaces in the step name.  If it does, throw a servlet exception
		if(descriptor.stepName.indexOf(" ") != -1)
		{
			throw new ServletException(MessageFormat.format(MsgHandler.getString("422", "Custom JSP use does not allow spaces in the workflow step: {0}") , descriptor.stepName));
		}

		//Check if the queue name contains spaces.  If it does, throw a servlet exception
		if(queue.indexOf(" ") != -1)
		{
			throw new ServletException(MessageFormat.format(MsgHandler.getString("423", "Custom JSP use does not allow spaces in the queue name: {0}") , queue));
		}

		try
		{
			//Generate the name of the jsp file
			File baseDir = new File (webRoot + customJspRoot);
			// The mkdirs results are not checked. A failure to create the folders shows up when
			// FileOutputStream opens the file, and the catch below then handles it.
			baseDir.mkdirs();
		
			fileDir = new File(baseDir, descriptor.name);
			fileDir = new File(fileDir, descriptor.stepName);
			fileDir.mkdirs();

			// The file is written as UTF-8, matching the charset in the page directive, and an
			// existing file at that path is truncated.
			out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(fileDir, queue + ".jsp")), "UTF8"));

			//Common Header
			_includeHeader(out, queue);

			// Same body selection as in doGet, but the static writers emit scriptlets that read
			// the job descriptor when the page runs.
			if (params.size() != 0)
			{
				//Common Body
				_includeStaticBody(out, descriptor, queue, fileDir.toString() + File.separatorChar+ queue + ".jsp",session,params, callState);
			}
			else
			{
				//Common Body
				_includeStaticBody(out, descriptor, queue, fileDir.toString() + File.separatorChar+ queue + ".jsp",session, callState);
			}

			//Common Trailer
			this._includeTrailer(out, descriptor, callState);
		}
		catch(Exception e)
		{
			//Determine the name of the file
			String filename = fileDir.toString() + "/" + queue + "*.jsp";
			
			throw new ServletException(MessageFormat.format(MsgHandler.getString("26", "Unable to generate custom JSP file {0}.") , filename));
		}
		finally
		{
			// Flushed and closed on every path, so the file is complete before doGet forwards to
			// it.
			if (out != null)
			{
				out.flush();
				out.close();
			}
		}
	}//end _createCustomJSP
	

	
	/**************************************************************************
	 * Output out a static JSP file that a customer can customize to generate a 
	 * custom web page for a given workflow's dialog
	 * 
	 *@param out
	 *@param descriptor
	 *@param queue
	 *@param path
	 *@param session
	 *@param callState
	 **************************************************************************/
	private void _includeStaticBody(PrintWriter out, JobRequestDescriptor descriptor, String queue, String path, HttpSession session, CallState callState) throws Exception
	{
		// Mixes generation-time and view-time data. Labels, names, the queue and the form's
		// structure are fixed in the file now, while job values come from jd, the descriptor the
		// JSP reads from the session. The positional lookups into jd.askFortypeAttributes and
		// jd.optionTypeAttributes assume that later jobs using this file have the same attributes
		// in the same order.
		_getBodyTag(out, descriptor);
			
		//if property filesavedInfo is true, then display file link info on the gui
		if(fileSavedInfo.equals("true"))
		{
			// The file's path is shown on the page only when fileSavedInfo is "true".
			out.println("<h6>" + UIDialogGenerator.fileHdr + path + "</h6>");
		}

		_getTableHeaders(out, callState);

		out.println("<!-- Get the job descriptor to enable access to general job information -->");
		// Declares jd for the later scriptlets, so it must come before the identifier, dialog data
		// and form sections that use it.
		out.println("<% JobRequestDescriptor jd=(JobRequestDescriptor) session.getAttribute(Constants.MWFM_JOB_DESCRIPTOR); %>\n");

		// The summary row is written with the current job's values as literal text, not
		// scriptlets, so those values are fixed in the file.
		_includeTableRows(out, descriptor, queue, callState);

		includeStaticIdentifier(out, descriptor, session);
		includeStaticDialogData(out, descriptor,session);
		


		out.println("<center>");

		// Absolute action path, unlike the relative sendCasePacket used on the streamed page.
		out.println("<form name=\"form\"  action=\"/activator/sendCasePacket\"" +  " onsubmit=\"return validateDataTypes('"+countid+"','"+prefix+"')\" method=\"POST\">");
		out.println("<table>");

		// The job id, workflow and interaction type are read from jd when the JSP runs; the queue
		// is fixed text.
		out.println("<input type=\"hidden\" name=\"id\" value=\"<%= jd.jobId %>\">");
		out.println("<input type=\"hidden\" name=\"workflow\" value=\"<%= jd.name %>\">");
		out.println("<input type=\"hidden\" name=\"queue\" value=\"" + queue + "\">");
		out.println("<input type=\"hidden\" name=\"interaction_type\" value=\"<%= jd.interactionType %>\">");

		if(descriptor.askFortypeAttributes != null)
		{
			// The variable label is chosen at view time and is empty when jd.variableLabel is
			// null.
			out.println("<% String varLabel=null; %>\n");
			out.println("<% if (jd.variableLabel==null) { %>\n");
			out.println("<%    varLabel=\"\"; %>\n");
			out.println("<% } else { %>\n");
			out.println("<%    varLabel=jd.variableLabel; %>\n");
			out.println("<% } %>\n");

			out.println("<tr>");
			out.println("   <td><b><%= varLabel %></b></td>");
			out.println("   <td>");
			out.println("</tr>");


			for(int i = 0; i < descriptor.askFortypeAttributes.length; i++)
			{
				handleStaticAttribute(i, descriptor.askFortypeAttributes[i], out, callState);
			}			
		}
		//used for validating data type 
		out.println("<input type=\"hidden\" id=\""+countid+"\"" + " value=\"" + callState.count + "\">");
		callState.count=0;
		if(descriptor.optionTypeAttributes != null)
		{
			out.println("<tr>");
			out.println("   <td><b>" + selectAnOption + "</b></td>");
			out.println("   <td>");
			out.println("</tr>");

			int k = 0;
			for(int i = 0; i < descriptor.optionTypeAttributes.length; i++)
			{
				if(!callState.focusFieldPresent)
				{
					callState.focusFieldPresent = true;
					callState.focusFieldName = descriptor.outputValue+"["+i+"]";
				}

				AttributeDescriptor option = descriptor.optionTypeAttributes[i];

				if(option.editable == false)
				{
					// Each rendered option gets a scriptlet local optionAd<i> bound to
					// jd.optionTypeAttributes[i], and its value and label are printed at view
					// time. Which options render, and which are checked, is decided now from this
					// descriptor.
					String localVarName = "optionAd" + i;
					String valueName = localVarName + ".value";
					String labelName = localVarName + ".label";

					out.println("\n <% AttributeDescriptor " + localVarName + " = jd.optionTypeAttributes[" + i + "]; %>\n");
					out.println("<tr>");
					out.println("   <td>");

					if (k == 0)
					{
						out.println("<input type=\"radio\" checked=\"checked\" name=\"" + descriptor.outputValue + "\" value=\"<%= " + valueName + " %>\"> <%=" + labelName + " %>");
						k = 1;
					}
					else
						if (option.label.equals("Default Option"))
							out.println("<input type=\"radio\" checked=\"checked\" name=\"" + descriptor.outputValue + "\" value=\"<%= " + valueName + " %>\"> <%=" + labelName + " %>");
						else
							out.println("<input type=\"radio\" name=\"" + descriptor.outputValue + "\" value=\"<%= " + valueName + " %>\"> <%=" + labelName + " %>");
					out.println("   </td>");
					out.println("</tr>");
				}
			}
		}
	}
	
	
	/**************************************************************************
	 * Output out a static JSP file that a customer can customize to generate a 
	 * custom web page for a given workflow's dialog
	 * 
	 *@param out
	 *@param descriptor
	 *@param queue
	 *@param path
	 *@param session
	 *@param params
	 *@param callState
	 **************************************************************************/
	private void _includeStaticBody(PrintWriter out, JobRequestDescriptor descriptor, String queue, String path, HttpSession session, HashMap<String, String> params, CallState callState) throws Exception
	{
		// Same as the other overload, plus the query parameters written into the file as escaped
		// hidden fields.
		_getBodyTag(out, descriptor);
		//if property filesavedInfo is true, then display file link info on the gui
		if(fileSavedInfo.equals("true"))
		{
			out.println("<h6>" + UIDialogGenerator.fileHdr + path + "</h6>");
		}

		_getTableHeaders(out, callState);

		out.println("<!-- Get the job descriptor to enable access to general job information -->");
		out.println("<% JobRequestDescriptor jd=(JobRequestDescriptor) session.getAttribute(Constants.MWFM_JOB_DESCRIPTOR); %>\n");

		_includeTableRows(out, descriptor, queue, callState);

		includeStaticIdentifier(out, descriptor, session);
		includeStaticDialogData(out, descriptor,session);
		
		
		out.println("<center>");
		
		out.println("<form name=\"form\"  action=\"/activator/sendCasePacket\"" +  " onsubmit=\"return validateDataTypes('"+countid+"','"+prefix+"')\" method=\"POST\">");
		out.println("<table>");

		out.println("<input type=\"hidden\" name=\"id\" value=\"<%= jd.jobId %>\">");
		out.println("<input type=\"hidden\" name=\"workflow\" value=\"<%= jd.name %>\">");
		out.println("<input type=\"hidden\" name=\"queue\" value=\"" + queue + "\">");
		out.println("<input type=\"hidden\" name=\"interaction_type\" value=\"<%= jd.interactionType %>\">");

		//Add query Params as hidden fields
		Iterator iter = params.keySet().iterator();
		while(iter.hasNext())
		{

			String name = (String)iter.next();
			String value = (String)params.get(name);

			// These values become literal text in the generated file, not view-time lookups.
			out.println("   " + "<input type=\"hidden\" name=\"" + name + "\" value=\"" + escapeHtml(value) + "\">");
		}
		//End 

		if(descriptor.askFortypeAttributes != null)
		{
			out.println("<% String varLabel=null; %>\n");
			out.println("<% if (jd.variableLabel==null) { %>\n");
			out.println("<%    varLabel=\"\"; %>\n");
			out.println("<% } else { %>\n");
			out.println("<%    varLabel=jd.variableLabel; %>\n");
			out.println("<% } %>\n");

			out.println("<tr>");
			out.println("   <td><b><%= varLabel %></b></td>");
			out.println("   <td>");
			out.println("</tr>");

			for(int i = 0; i < descriptor.askFortypeAttributes.length; i++)
			{
				handleStaticAttribute(i, descriptor.askFortypeAttributes[i], out, callState);
			}			
		}
		//used for validating data type 
		out.println("<input type=\"hidden\" id=\""+countid+"\"" + " value=\"" + callState.count + "\">");
		callState.count=0;
		if(descriptor.optionTypeAttributes != null)
		{
			out.println("<tr>");
			out.println("   <td><b>" + selectAnOption + "</b></td>");
			out.println("   <td>");
			out.println("</tr>");

			int k = 0; 
			for(int i = 0; i < descriptor.optionTypeAttributes.length; i++)
			{
				if(!callState.focusFieldPresent)
				{
					callState.focusFieldPresent = true;
					callState.focusFieldName = descriptor.outputValue+"["+i+"]";
				}

				AttributeDescriptor option = descriptor.optionTypeAttributes[i];

				if(option.editable == false)
				{
					String localVarName = "optionAd" + i;
					String valueName = localVarName + ".value";
					String labelName = localVarName + ".label";

					out.println("\n <% AttributeDescriptor " + localVarName + " = jd.optionTypeAttributes[" + i + "]; %>\n");
					out.println("<tr>");
					out.println("   <td>");

					if (k == 0)
					{
						out.println("<input type=\"radio\" checked=\"checked\" name=\"" + descriptor.outputValue + "\" value=\"<%= " + valueName + " %>\"> <%=" + labelName + " %>");
						k = 1;
					}
					else
						if (option.label.equals("Default Option"))
							out.println("<input type=\"radio\" checked=\"checked\" name=\"" + descriptor.outputValue + "\" value=\"<%= " + valueName + " %>\"> <%=" + labelName + " %>");
						else
							out.println("<input type=\"radio\" name=\"" + descriptor.outputValue + "\" value=\"<%= " + valueName + " %>\"> <%=" + labelName + " %>");
					out.println("   </td>");
					out.println("</tr>");
				}
			}
		}

	}
	
	/**
	 * This method is used to include identifier details into custom jsp.
	 * @param out
	 * @param descriptor
	 * @param session
	 * @throws Exception
	 */
	private void includeStaticIdentifier(PrintWriter out,	JobRequestDescriptor descriptor,
			HttpSession session) throws Exception {
		// Identifier rows are fetched now and stored in the session under DATA_DESCRIPTORS. The
		// generated page reads them back from there, so it shows what the most recent generation
		// stored in that session.
		if (descriptor.identifier != null) {
			out.println("<h3>" + identifierData + "</h3>");

			session.setAttribute("DATA_DESCRIPTORS",getIdentifierDataFromDB(descriptor.identifier, session,	descriptor));
						
			out.println("<% DatabaseMessagesDescriptor[] dataDescs = (DatabaseMessagesDescriptor[])session.getAttribute(\"DATA_DESCRIPTORS\"); %>\n");
			out.println("<% DatabaseMessagesDescriptor dataDesc = null; %>\n");
			// The Java-side prefixes are copied into scriptlet locals so that the generated ids
			// match the streamed page: identifierData<i> and row<i>data<j>.
			out.println("<% String identifierDataPrefix = \"" + identifierDataPrefix + "\"; %>\n");
			out.println("<% String dataPrefix = \"" + dataPrefix + "\"; %>\n");
			out.println("<% String row = \"" + row + "\"; %>\n");
			out.println("<% if (dataDescs != null) { %>\n");
			out.println("<center>");

			out.println("<table width=\"100%\" border=0 cellpadding=0>");
			out.println("   <tr>");
			// The headings use Constants fields resolved at view time, not this class's label
			// fields.
			out.println("      <td class=\"tableHeading\"><%= Constants.IDENTIFIER %></td>");
			out.println("      <td class=\"tableHeading\"><%= Constants.JOBID %></td>");
			out.println("      <td class=\"tableHeading\"><%= Constants.TIMESTAMP %></td>");
			out.println("      <td class=\"tableHeading\"><%= Constants.DESCRIPTION %></td>");
			out.println("   </tr>");
			out.println("<%   String rowInfo = null; %>\n");
			// Striping also starts at 1 here, so the first row is odd.
			out.println("<%   int numRows = 1; %>\n");
			out.println("<%   for (int i = 0; i < dataDescs.length; i++) { %>\n");
			//inside the for loop
			out.println("<%     String rowClass = (numRows % 2 == 0) ? \"tableEvenRow\" : \"tableOddRow\"; %>\n");

			out.println("<%     dataDesc = dataDescs[i]; %>\n");
			out.println("<%     rowInfo = identifierDataPrefix + i; %>\n");

			out.println("   <tr class=\"<%= rowClass %>\" " +
					"onClick=\"showHideRowContent('<%= rowInfo %>','<%= identifierDataPrefix %>',<%= dataDescs.length %>);\""+
					" onMouseOver=\"mouseOver(this);\"" +
					" onMouseOut=\"mouseOut(this);\"" + ">");
			out.println("      <td><%= dataDesc.getIdentifier() %></td>");
			out.println("      <td><%= dataDesc.getJobId() %></td>");
			out.println("      <td><%= SimpleDateFormat.getDateTimeInstance().format(dataDesc.getTimestamp()) %></td>");
			out.println("      <td><%= dataDesc.getDescription() == null ? \"&nbsp;\" : dataDesc.getDescription() %></td>");
			out.println("   </tr>");

			out.println("<%     ++numRows; %>\n");
			out.println("<%   } %>\n");
			out.println("</table>");
			out.println("</center>");
			
			out.println("<h3><%= jd.dialogLabel %></h3>");
			out.println("<center>");
			out.println("<%   String tableClass = null; %>\n");
			// One helper instance serves the transforms and tab strips of all rows.
			out.println("<% UIDialogHelper uiDialogHelper = new UIDialogHelper(); %>\n");
			out.println("<%   for (int i = 0; i < dataDescs.length; i++) { %>\n");
			//display identifier data
			out.println("<%     dataDesc = dataDescs[i]; %>\n");
			out.println("<%     rowInfo = identifierDataPrefix + i; %>\n");
			out.println("<%     if (i == 0) { %>\n");
			out.println("<%       tableClass = Constants.CLASS_UNHIDDEN; %>\n");
			out.println("<%     } else { %>\n");
			out.println("<%       tableClass = Constants.CLASS_HIDDEN; %>\n");
			out.println("<%     } %>\n");
			out.println("<table id=\"<%= rowInfo %>\" class=\"<%= tableClass %>\" width=\"100%\" border=0 cellpadding=0>");
			out.println("   <tr>");
			out.println("      <td>");

			//display text area if no xsl or tabs are present
			//else process the xml and display the dialog data in tabs
			out.println("<%     if (jd.xsls == null && jd.tabNames == null) { %>\n");
			out.println("         <textarea width=\"100%\" cols=\"100%\" rows=\"10%\" readonly><%= dataDesc.getMessageObject() %></textarea>");
			//if theres only xsl and no tabs, process the xml using the xsl and then display the output
			out.println("<%     } else if (jd.tabNames == null && (jd.xsls != null && jd.xsls.length == 1)) { %>\n");
			out.println("<%         String html = null; %>\n");
			out.println("<%         try { %>\n");
			out.println("<%          html = uiDialogHelper.transformInputXML(dataDesc.getMessageObject().toString(), jd.xsls[0], null); %>\n");
			out.println("<%= html %>\n");
			out.println("<%         } catch (Exception e) { %>\n");
			out.println("<%            html = dataDesc.getMessageObject().toString()+\"\\n\"+e.getMessage(); %>\n");
			out.println("         <textarea width=\"100%\" cols=\"100%\" rows=\"10%\" readonly><%= html %></textarea>");
			out.println("<%         } %>\n");
			//go into tabs
			out.println("<%     } else { %>\n");
			out.println("<%       String tabHtml = uiDialogHelper.generateTabs(jd.tabNames, row + i + dataPrefix); %>\n");
			out.println("<%= tabHtml %>\n");

			out.println("<%       String dataHtml = null; %>\n");
			out.println("<%       String encloseTableClass = null; %>\n");
			out.println("<%       for (int j = 0; j < jd.xsls.length; j++) { %>\n");
			out.println("<%         if (j == 0) { %>\n");
			out.println("<%           encloseTableClass = Constants.CLASS_UNHIDDEN; %>\n");
			out.println("<%         } else { %>\n");
			out.println("<%           encloseTableClass = Constants.CLASS_HIDDEN; %>\n");
			out.println("<%         } %>\n");
			out.println("         <table id=\"<%= row + i + dataPrefix + j %>\" class=\"<%= encloseTableClass %>\" width=\"100%\" border=0 cellpadding=0>");
			out.println("            <tr>");
			out.println("               <td>");
			out.println("<%           try { %>\n");
			out.println("<%            dataHtml = uiDialogHelper.transformInputXML(dataDesc.getMessageObject().toString(), jd.xsls[j], null); %>\n");
			out.println("                  <%= dataHtml %>\n");
			out.println("<%           } catch (Exception e) { %>\n");
			out.println("<%              dataHtml = dataDesc.getMessageObject().toString()+\"\\n\"+e.getMessage(); %>\n");
			out.println("                  <textarea width=\"100%\" cols=\"100%\" rows=\"10%\" readonly><%= dataHtml %></textarea>");
			out.println("<%           } %>\n");
			out.println("               </td>");
			out.println("            </tr>");
			out.println("         </table>");
			out.println("<%       } %>\n");
			out.println("<%     } %>\n");
			out.println("      </td>");
			out.println("   </tr>");
			out.println("</table>");
			out.println("<%   } %>\n");
			out.println("</center>");
			out.println("<% } %>\n");
		}

	}
	
	/**
	 * This method is used to display dialog data.
	 * @param out
	 * @param descriptor
	 * @param session
	 * @throws Exception
	 */
	private void includeStaticDialogData(PrintWriter out, JobRequestDescriptor descriptor,HttpSession session) throws Exception
	{
		if(descriptor.dialogData != null)
		{
			// The label is read from jd at view time, but the choice between single and multiple
			// layout is fixed now from the current entry count.
			out.println("<h3><%= jd.dialogLabel %></h3>");			
			
			//contains only one data; just display the data in a textarea
			if (descriptor.dialogData.length == 1)
			{
				displayStaticSingleDialogData(out,descriptor,session);
			}
			else
			{
				displayStaticMultipleDialogData(out, descriptor,session);
			}
		}
	}


	/**
	 * @param out
	 * @param descriptor
	 * @param session
	 * @throws WFException
	 */
	private void displayStaticSingleDialogData(PrintWriter out,	JobRequestDescriptor descriptor, HttpSession session) throws Exception
	{
		// Resolved now, as on the streamed page, and stored in the session as DATA_TOBE_DISPLAYED
		// for the JSP to read. The layout branch below is also fixed now.
		String dataToBeDisplayed = descriptor.dialogData[0];
		//check if the data to be displayed is in database. if so, retrieve the data
		//if the data too be displayed is in a file, read the data from the file and use that
		//for display
		if (dataToBeDisplayed.startsWith("db:"))
		{
			dataToBeDisplayed = getDataFromDB(dataToBeDisplayed, session, descriptor);				
		}
		else if (dataToBeDisplayed.startsWith("file:"))
		{
			dataToBeDisplayed = getDataFromFile(dataToBeDisplayed, descriptor);
		}

		session.setAttribute("DATA_TOBE_DISPLAYED",dataToBeDisplayed);

		//check if data is null
		if (dataToBeDisplayed == null)
		{		
			out.println("<center>");
			out.println("<table border=0 cellpadding=0>");
			out.println("<tr>");
			out.println("   <td class=\"tableRow\">" + noDialogData + "</td>");
			out.println("</tr>");
			out.println("</table>");
			out.println("</center>");
		}
		//check if xsl and tabs are not presnt, just display the data in a textarea
		else if ((descriptor.xsls == null) && (descriptor.tabNames == null))
		{
			out.println("<center>");
			out.println("<table width=\"100%\" border=0 cellpadding=0>");
			out.println("<tr>");
			out.println("   <td>");
			
			// String.valueOf prints the text null if the attribute is missing, and &, < and > are
			// escaped inline so the data appears as text.
			out.println("<textarea cols=\"100%\" rows=\"10%\" readonly><%= String.valueOf(session.getAttribute(\"DATA_TOBE_DISPLAYED\")).replace(\"&\", \"&amp;\").replace(\"<\", \"&lt;\").replace(\">\", \"&gt;\") %></textarea>" );
			out.println("   </td>");
			out.println("</tr>");
			out.println("</table>");
			out.println("</center>");
		}
		else if ((descriptor.tabNames == null) && (descriptor.xsls != null && descriptor.xsls.length==1))
		{
			out.println("<center>");
			
			out.println("<% String html = null; %>\n");
			
			out.println("<% UIDialogHelper uiDialogHelper =new UIDialogHelper(); %>\n");
			out.println("<% try { %>\n");			
			// The transform runs at view time with jd.xsls[0]. A failure falls back to the raw
			// data and the exception message.
			out.println("<% html = uiDialogHelper.transformInputXML(session.getAttribute(\"DATA_TOBE_DISPLAYED\").toString(), jd.xsls[0], null); %>\n");
			out.println("<%= html %>\n");
			out.println("<% } catch (Exception e) { %>\n");
			out.println("<%    html = session.getAttribute(\"DATA_TOBE_DISPLAYED\").toString() + \"\\n\" + e.getMessage(); %>\n");
			out.println("<textarea cols=\"100%\" rows=\"10%\" readonly><%= html %></textarea>");
			out.println("<% } %>\n");
			
			out.println("</center>");
		}
		else
		{
			//go into tabs mode
			//html content		
			out.println("<!-- instatiate the utility class  UIDialogHelper that can parse the dialog and present the data-->");
			// Tab mode loops over jd.xsls when the page runs and produces tables data0, data1 and
			// so on, with data0 visible.
			out.println("<% UIDialogHelper uiDialogHelper =new UIDialogHelper(); %>\n");
			out.println("<% String dataPrefix = \"" + dataPrefix + "\"; %>\n");
			out.println("<% String tabHtml = uiDialogHelper.generateTabs(jd.tabNames, dataPrefix); %>\n");
			out.println("<%= tabHtml %>\n");
					
			//display the data in a table
			out.println("<center>");
			
			out.println("<% String dataHtml = null; %>\n");
			out.println("<% String encloseTableClass = null; %>\n");
			
			out.println("<% for (int i = 0; i < jd.xsls.length; i++) { %>\n");
			out.println("<%   if (i == 0) { %>\n");
			out.println("<%     encloseTableClass=Constants.CLASS_UNHIDDEN; %>\n");
			out.println("<%   } else { %>\n");
			out.println("<%     encloseTableClass=Constants.CLASS_HIDDEN; %>\n");
			out.println("<%   } %>\n");
			out.println("  <table id=\"<%= dataPrefix + i %>\" class=\"<%= encloseTableClass %>\" width=\"100%\" border=0 cellpadding=0>");
			out.println("     <tr>");
			out.println("        <td>");
				
			out.println("<% try { %>\n");
			out.println("<%   dataHtml = uiDialogHelper.transformInputXML(session.getAttribute(\"DATA_TOBE_DISPLAYED\").toString(), jd.xsls[i], null); %>\n");
			out.println("           <%= dataHtml %>\n");
			out.println("<% } catch (Exception e) { %>\n");
			out.println("<%    dataHtml = session.getAttribute(\"DATA_TOBE_DISPLAYED\").toString() + \"\\n\" + e.getMessage(); %>\n");
			out.println("           <textarea cols=\"100%\" rows=\"10%\" readonly><%= dataHtml %></textarea>");
			out.println("<% } %>\n");
				
			out.println("        </td>");
			out.println("     </tr>");
			out.println("  </table>");
			out.println("<% } %>\n");
			
			out.println("</center>");
		}
	}

	/**
	 * @param out
	 * @param descriptor
	 * @param session
	 * @throws Exception
	 * @throws WFException
	 */
	private void displayStaticMultipleDialogData(PrintWriter out, JobRequestDescriptor descriptor, HttpSession session) throws Exception
	{		
		//differentiate data stored in db and data stored in file
		//format of data stored in db is db:<msg id number>
		//format of data stored in file is file:<path>
		HashMap<Integer, String> dbData = new HashMap<Integer, String>();
		HashMap<Integer, String> fileData = new HashMap<Integer, String>();
		String str = null;
		String[] dialogData = descriptor.dialogData;
		int length= dialogData.length;

		for (int i=0; i<length; i++)
		{
			str = dialogData[i];
			if (str != null)
			{
				if (str.startsWith("db:"))
				{
					dbData.put(i, str);
				}
				else if (str.startsWith("file:"))
				{
					fileData.put(i, str);
				}
			}
		}

		//retrieve dialog data from db and file
		String[] dialogDatas = retrieveDialogDatas(dialogData, dbData, fileData, session, descriptor);

		// The resolved entries are stored as PROCESSED_DATA. The JSP chooses between a textarea
		// and the per-entry transform at view time, depending on whether jd.xsls is null, and uses
		// jd.xsls[i] for entry i.
		session.setAttribute("PROCESSED_DATA",dialogDatas);
		
		out.println("<% UIDialogHelper uiDialogHelper =new UIDialogHelper(); %>\n");
		out.println("<% String dataPrefix = \"" + dataPrefix + "\"; %>\n");
		out.println("<% String tabHtml = uiDialogHelper.generateTabs(jd.tabNames, dataPrefix); %>\n");
		out.println("<%= tabHtml %>\n");
		
		//display the data in a table
		out.println("<center>");
		
		out.println("<% String dataTobeDisplayed = null; %>\n");
		out.println("<% String tableClass = null; %>\n");
		out.println("<% String dataHtml = null; %>\n");
		out.println("<% int index = 0; %>\n");
		out.println("<% String[] processedDialogData = (String[])session.getAttribute(\"PROCESSED_DATA\"); %>\n");
		out.println("<% for (int i = 0; i < processedDialogData.length; i++) { %>\n");
		out.println("<%   dataTobeDisplayed = processedDialogData[i]; %>\n");
		out.println("<%   if (i == 0) { %>\n");
		out.println("<%     tableClass = Constants.CLASS_UNHIDDEN; %>\n");
		out.println("<%   } else { %>\n");
		out.println("<%     tableClass = Constants.CLASS_HIDDEN; %>\n");
		out.println("<%   } %>\n");
		//if theres no xsl, just display the data in a textarea

		out.println("<%   if (jd.xsls == null) { %>\n");
		out.println("       <table id=\"<%= dataPrefix + i %>\" class=\"<%= tableClass %>\" width=\"100%\" border=0 cellpadding=0>");
		out.println("           <tr>");
		out.println("               <td>");
		out.println("                   <textarea cols=\"100%\" rows=\"10%\" readonly><%= dataTobeDisplayed %></textarea>");
		out.println("               </td>");
		out.println("           </tr>");
		out.println("       </table>");
		//otherwise transform the data using the xsl
		out.println("<%   } else { %>\n");
				
		out.println("  <table id=\"<%= dataPrefix + i %>\" class=\"<%= tableClass %>\" width=\"100%\" border=0 cellpadding=0>");
		out.println("     <tr>");
		out.println("        <td>");
			
		out.println("<%   try { %>\n");
		out.println("<%     dataHtml = uiDialogHelper.transformInputXML(dataTobeDisplayed, jd.xsls[i], null); %>\n");
		out.println("           <%= dataHtml %>\n");
		out.println("<%   } catch (Exception e) { %>\n");
		out.println("<%     dataHtml = dataTobeDisplayed + \"\\n\" + e.getMessage(); %>\n");
		out.println("           <textarea cols=\"100%\" rows=\"10%\" readonly><%= dataHtml %></textarea>");
		out.println("<%   } %>\n");
			
		out.println("        </td>");
		out.println("     </tr>");
		out.println("  </table>");
		out.println("<%   } %>\n");
		out.println("<% } %>\n"); //end for loop
	
		out.println("</center>");
	}

	
	/**
	 * Handle the static tag
	 * 
	 * @param offset
	 * @param ad
	 * @param out
	 **************************************************************************/
	public void handleStaticAttribute(int offset, AttributeDescriptor ad, PrintWriter out, CallState callState)
	{
		// Binds askForAd<offset> to jd.askFortypeAttributes[offset] in the JSP, e.g. askForAd3 for
		// the fourth attribute. The label, name, type and kind of input are fixed now; the value,
		// possible values and description are read at view time.
		String localVarName = "askForAd" + offset;
		String valueName = localVarName + ".value";
		// A scriptlet expression that quote-escapes the value when the page runs, using the same
		// StringFacility call as handleAttribute.
		String valueName2 = "StringFacility.replaceQuotesByHTMLquote(" + localVarName + ".value)";

		out.println("\n" + 
			" <% AttributeDescriptor " + localVarName + " = jd.askFortypeAttributes[" + offset + "]; %>\n");

		out.println("<tr>");
		out.println("   <td><b>" + ad.label + "</b></td>");
		out.println("   <td>");

		if(ad.editable == true)
		{
			if(ad.type.equals("Boolean"))
			{
				// Same checked rule as on the streamed page, evaluated at view time: null checks
				// both radios, otherwise only the matching one is checked.
				out.println("      <input type=\"radio\" name=\"" + ad.name + "\" " + "value=\"true\"" +
						"<%= " + valueName + " == null || " + valueName + ".toString().equals(\"true\") ? \" CHECKED\" : \"\" %>" + ">" + yesStr);

				out.println("      <input type=\"radio\" name=\"" + ad.name + "\" " + "value=\"false\"" +
						"<%= " + valueName + " == null || " + valueName + ".toString().equals(\"false\") ? \" CHECKED\" : \"\" %>" + ">" + noStr);
			}
			else if(ad.possibleValues == null)
			{
				//counted for performing validity check on data type 
				++callState.count;
				// This text input has no id attribute, unlike the streamed version. The hidden
				// uidialog<n> entry still records the name and type and advances the count.
				out.println("   <input type=\"text\" size=\"30\" name=\"" + ad.name + "\"" + " value=\"<%= " + valueName + " == null ? \"\" : " + valueName2 + "%>\" >");
				out.println("<input type=\"hidden\" id=\""+prefix+callState.count+"\" " + " value=\""+ad.name+","+ad.type+ "\">");
			}
			else
			{
				out.println("   <select name=\"" + ad.name + "\">");
				// The options come from a JSP loop over the runtime possibleValues, although the
				// decision to write a select was made from this descriptor.
				out.println("       <% for (int j=0; j<" + localVarName + ".possibleValues.length; j++) { %>");
				out.println("           <option <%= " + valueName + " != null && " + valueName + ".equals(" + localVarName + ".possibleValues[j]) ? \"selected\" : \"\" %>" + ">" +
						"<%= " + localVarName + ".possibleValues[j] %>" + "</option>");
				out.println("       <% } %>");
				out.println("   </select>");
			}
		}
		else
		{
			// A null read-only value prints &nbsp; here, where the streamed page prints nothing.
			out.println(
					"<%= " + 
					valueName + " == null ? \"&nbsp;\" : " +
					valueName2 + " %>");
		}

		out.println("   </td>");

		out.println(
				"   <td>" + 
				"<i>" +
				"<%=  " + localVarName + ".description == null ? \"\" : " + localVarName + ".description %>" + "" + 
				"</i>" +
		"</td>");
		out.println("</tr>"); 
	}


	
	
	/**************************************************************************
	 * Output the headers to the table with other useful information
	 * 
	 *@param out
	 *@param callState
	 **************************************************************************/
	private void _getTableHeaders(PrintWriter out, CallState callState)
	{
		// Opens the centre block and the summary table and writes the header row. The table stays
		// open for _includeTableRows, which must be called next to close it.
		out.println("<center>");
		out.println("<table width=\"100%\" border=0 cellpadding=0>");
		out.println("<tr>");

		// Writes one heading per column name that equals a known label. A name equal to a
		// case-packet label gives one heading per matching entry, and a name matching nothing
		// produces no cell.
		if(callState.jobFieldOrder != null)
		{
			for(int i = 0; i < callState.jobFieldOrder.size(); i++)
			{
				if(UIDialogGenerator.jobID.equals(callState.jobFieldOrder.get(i)))
				{
					out.println("   " + "<td class=\"tableHeading\">" + UIDialogGenerator.jobID + "</td>");
				}
				else if(UIDialogGenerator.serviceID.equals(callState.jobFieldOrder.get(i)))
				{
					out.println("   " + "<td class=\"tableHeading\">" + UIDialogGenerator.serviceID + "</td>");
				}
				else if(UIDialogGenerator.hostName.equals(callState.jobFieldOrder.get(i)))
				{
					out.println("   " + "<td class=\"tableHeading\">" + UIDialogGenerator.hostName + "</td>");
				}
				else if(UIDialogGenerator.workflow.equals(callState.jobFieldOrder.get(i)))
				{
					out.println("   " + "<td class=\"tableHeading\">" + UIDialogGenerator.workflow + "</td>");
				}
				else if(UIDialogGenerator.status.equals(callState.jobFieldOrder.get(i)))
				{
					out.println("   " + "<td class=\"tableHeading\">" + UIDialogGenerator.status + "</td>");
				}
				else if(UIDialogGenerator.startTime.equals(callState.jobFieldOrder.get(i)))
				{
					out.println("   " + "<td class=\"tableHeading\">" + UIDialogGenerator.startTime + "</td>");
				}
				else if(UIDialogGenerator.postTime.equals(callState.jobFieldOrder.get(i)))
				{
					out.println("   " + "<td class=\"tableHeading\">" + UIDialogGenerator.postTime + "</td>");
				}
				else if(UIDialogGenerator.step.equals(callState.jobFieldOrder.get(i)))
				{
					out.println("   " + "<td class=\"tableHeading\">" + UIDialogGenerator.step + "</td>");
				}
				else if(UIDialogGenerator.description.equals(callState.jobFieldOrder.get(i)))
				{
					out.println("   " + "<td class=\"tableHeading\">" + UIDialogGenerator.description + "</td>");
				}
				else if(UIDialogGenerator.queueName.equals(callState.jobFieldOrder.get(i)))
				{
					out.println("   " + "<td class=\"tableHeading\">" + UIDialogGenerator.queueName + "</td>");
				}
				//to display trace role
				else if(UIDialogGenerator.role.equals(callState.jobFieldOrder.get(i)))
				{
					out.println("   " + "<td class=\"tableHeading\">" + UIDialogGenerator.role + "</td>");
				}
				else if (callState.casePacketLabels != null  )
				{
					for (int j=0 ; j < callState.casePacketLabels.size() ; j++ )
						if (( (String) callState.jobFieldOrder.get(i)).equals((String) callState.casePacketLabels.get(j)))
						out.println("   " + "<td class=\"tableHeading\">" + (String) callState.casePacketLabels.get(j) + "</td>");

				}
			}
		}

		out.println("</tr>");
	}


	
	/**************************************************************************
	 * Output the contect of the table with other useful information includes
	 * the job, queue, etc.
	 * 
	 *@param out
	 *@param descriptor
	 *@param queue
	 *@param callState
	 **************************************************************************/
	private void _includeTableRows(PrintWriter out, JobRequestDescriptor descriptor, String queue, CallState callState)
	{
		// Writes the single data row in the same column order as the headers. The two branch
		// chains must match branch for branch to keep each cell under its heading.
		out.println("<tr>");

		if(callState.jobFieldOrder != null)
		{
			for(int i = 0; i < callState.jobFieldOrder.size(); i++)
			{
				//columns follow the selected field order
				if(jobID.equals(callState.jobFieldOrder.get(i)))
				{
					out.println("   " + "<td class=\"tableRow\">" + descriptor.jobId + "</td>");
				}
				else if(serviceID.equals(callState.jobFieldOrder.get(i)))
				{
					out.println("   " + "<td class=\"tableRow\">" + ((descriptor.serviceId == null)?"&nbsp;":descriptor.serviceId) + "</td>");
				}
				else if(hostName.equals(callState.jobFieldOrder.get(i)))
				{
					out.println("   " + "<td class=\"tableRow\">" + ((descriptor.hostName == null)?"&nbsp;":descriptor.hostName) + "</td>");
				}
				else if(workflow.equals(callState.jobFieldOrder.get(i)))
				{
					out.println("   " + "<td class=\"tableRow\">" + ((descriptor.name == null)?"&nbsp;":descriptor.name) + "</td>");
				}
				else if(status.equals(callState.jobFieldOrder.get(i)))
				{
					out.println("   " + "<td class=\"tableRow\">" + ((descriptor.status == null)?"&nbsp;":descriptor.status) + "</td>");
				}
				else if(startTime.equals(callState.jobFieldOrder.get(i)))
				{
					// Start and post times use the default date-time format and locale.
					out.println("   " + "<td class=\"tableRow\">" + DateFormat.getDateTimeInstance().format(descriptor.startTime) + "</td>");
				}
				else if(postTime.equals(callState.jobFieldOrder.get(i)))
				{
					out.println("   " + "<td class=\"tableRow\">" + DateFormat.getDateTimeInstance().format(descriptor.postDate) + "</td>");
				}
				else if(step.equals(callState.jobFieldOrder.get(i)))
				{
					out.println("   " + "<td class=\"tableRow\">" + ((descriptor.stepName == null)?"&nbsp;":descriptor.stepName) + "</td>");
				}
				else if(description.equals(callState.jobFieldOrder.get(i)))
				{
					out.println("   " + "<td class=\"tableRow\">" + ((descriptor.description == null)?"&nbsp;":descriptor.description) + "</td>");
				}
				else if(queueName.equals(callState.jobFieldOrder.get(i)))
				{
					out.println("   " + "<td class=\"tableRow\">" + ((descriptor.queue == null)?"&nbsp;":descriptor.queue) + "</td>");
				}				
				else if(role.equals(callState.jobFieldOrder.get(i)))
				{
					// The role column gets a blank cell.
					out.println("   " + "<td class=\"tableRow\">&nbsp;</td>");
				}
				else if(callState.casePacketLabels != null)
				{
					try
					{
						// For a case-packet column, the index j of the matching label picks the
						// variable name at the same index in casePacketNames, and that name keys
						// the descriptor's selected case-packet values. Example: labels [Region]
						// and names [region_var] look up region_var; a null value prints &nbsp;.
						for(int j = 0; j < callState.casePacketLabels.size(); j++)
							if(((String) callState.jobFieldOrder.get(i)).equals((String) callState.casePacketLabels.get(j)))
							{
								Object o = descriptor.getSelectedCasePacketVars().get((String) callState.casePacketNames.get(j));
								String s = null;
								if(o == null)
									s = "&nbsp;";
								else
									s = o.toString();

								out.println("   " + "<td class=\"tableRow\">" + s + "</td>");
							}
					}
					catch(NullPointerException npe)
					{
						// A NullPointerException during the lookup, for instance when names or
						// selected values are absent, yields a cell with the text null instead of
						// failing the page.
						out.println("   " + "<td class=\"tableRow\">" + "&nbsp;" + "null" + "</td>");
					}
				}
			}
		}

		out.println("</tr>");
		// Closes the summary table opened by _getTableHeaders and starts a paragraph before the
		// following sections.
		out.println("</table>");

		out.println("</center>");

		out.println("<p>");
	}

	
	
	
	/**
	 * This method retrives data that is stored in files or data base
	 * @param dialogData
	 * @param dbData
	 * @param fileData
	 * @param session
	 * @param descriptor
	 * @return
	 * @throws WFException
	 */
	private String[] retrieveDialogDatas(String dialogData[], HashMap<Integer, String> dbData, HashMap<Integer,String> fileData, HttpSession session, JobRequestDescriptor descriptor) throws WFException
	{
		// Database references are resolved before file references. Both helpers write into the
		// array passed in, so the caller's array is changed as well as returned.
		dialogData = getDatasFromDB(dialogData, dbData, session,descriptor);
		dialogData = getDatasFromFile(dialogData, fileData, descriptor);
		return dialogData;
	}

	
	
	/**
	 * Fetch data from db, convert it first (if required) and return the data to be displayed in string format.
	 * The format of string passed to db is db:<msg id>. Extract the msg id and use that to get the data from db.
	 * @param str - the string passed to db.
	 * @param descriptor 
	 * @return 
	 * @throws WFException - something happens during processing
	 */
	private String getDataFromDB(String str, HttpSession session, JobRequestDescriptor descriptor) throws WFException
	{
		long msgID = 0;
		// The message id is the text after the first colon: db:42 gives 42. Non-numeric text
		// throws NumberFormatException, which this method does not catch.
		String dataToBeDisplayed = null; 

		//extract the message id
		//format is db:<msgID>
		msgID = Long.valueOf(str.substring(str.indexOf(":") +1));
		//retrieve the msg based on the msg id
		try
        {
            // Reads through the WFManager stored in the session as mwfm_session.
            DatabaseMessagesDescriptor dataDesc = ((WFManager)session.getAttribute("mwfm_session")).getDBMsgByMessageId(msgID, null);
			
			if (dataDesc != null)
			{
                byte[] fetchedData = dataDesc.getDatabaseMessage();

                // A missing record or an empty blob is logged and leaves the result null, which
                // the single-data renderer shows as the not-available message.
                if (fetchedData!= null && fetchedData.length > 0)
                {
					dataToBeDisplayed = convertByteToDataDetails(fetchedData);
                }
                else //no data retrieved, just log it
                {
					getServletContext().log(MessageFormat.format(MsgHandler.getString("978", "Error retrieving data from db for job # {0}, workflow name #{1} in cluster node {2}: No data retrievied using message id {3}") , descriptor.jobId,
							descriptor.name, WorkflowManagerUtils.getHostName(), msgID));
				}
			}
            else //no data retrieved, just log it
            {
				getServletContext().log(MessageFormat.format(MsgHandler.getString("978", "Error retrieving data from db for job # {0}, workflow name #{1} in cluster node {2}: No data retrievied using message id {3}") , descriptor.jobId,
						descriptor.name, WorkflowManagerUtils.getHostName(), msgID));
			}
        }
        catch (ClassNotFoundException e)
        {
            // Decoding failures become a WFException whose text carries the job, workflow, host
            // and message id.
            throw new WFException(MessageFormat.format(MsgHandler.getString("979", "Error retrieving data from db for job # {0}, workflow name #{1} in cluster node {2}: Could not retrieve data as String using message id {3}") , descriptor.jobId,
                                                        descriptor.name, WorkflowManagerUtils.getHostName(), msgID), e);
        }
        catch (IOException e)
        {
            throw new WFException(MessageFormat.format(MsgHandler.getString("980", "Error retrieving data from db for job # {0}, workflow name #{1} in cluster node {2}: Encountered IOException while converting the blob retrieved using message id {3} to object") , descriptor.jobId,
                                                        descriptor.name, WorkflowManagerUtils.getHostName(), msgID), e);
        }

        return dataToBeDisplayed;
	}
	
	
	/**
	 * Fetch data from file, convert it first (if required) and return the data to be displayed in string format.
	 * The format of the string is file:<fileName>. Extract the file name and use that to get the data from file.
	 * @param str - the file reference string.
	 * @param descriptor 
	 * @return 
	 * @throws WFException - something happens during processing
	 */
	private String getDataFromFile(String str, JobRequestDescriptor descriptor) throws WFException
	{
		// The path is the text after the first colon: file:/var/a.log gives /var/a.log.
		String fileNameWithAbsolutePath = null;
		String dataToBeDisplayed = null; 

		//extract the file name with absolute path
		//format is file:<fileNameWithAbsolutePath>
		fileNameWithAbsolutePath = str.substring(str.indexOf(":") + 1);
		//if the file is not absolute, prefix MWFM_VAR before the file path

		File file = new File(fileNameWithAbsolutePath);
		
		// Relative paths are resolved under the MWFM_VAR system property: file:logs/a.txt with
		// MWFM_VAR set to /opt/var gives /opt/var/logs/a.txt. If the property is unset, the path
		// starts with the text null.
		if(!file.isAbsolute())
		{	
			//Appending '$MWFM_VAR' property to file name
			fileNameWithAbsolutePath = System.getProperty("MWFM_VAR") + File.separator + file.getPath();
			
			//Creating a newly modified file path
			file = new File(fileNameWithAbsolutePath);
		}

		byte[] fetchedData = null;

		// A missing file is not an error here. Its message text is returned and shown on the page
		// in place of the data.
		try
		{
			//retrieve the data from the file based on the file name
			if (!file.exists())
			{
				//display the missing file name
				dataToBeDisplayed = MessageFormat.format(MsgHandler.getString("1078", "Unable to retrieve failure details from file {0} as the file could not be located"), file);
			}
			else
			{
				fetchedData = readFile(file);

				// An empty file is logged and yields null.
				if (fetchedData!= null && fetchedData.length > 0)
				{
					dataToBeDisplayed = convertByteToDataDetails(fetchedData);
                }
				else
				{
					//Just log errors instead of throwing exception
					getServletContext().log(MessageFormat.format(MsgHandler.getString("981", "Error retrieving failure details from file for job # {0}, workflow name #{1} in cluster node {2}: No data retrievied using file {3}") , descriptor.jobId,
						descriptor.name, WorkflowManagerUtils.getHostName(), str));
				}
			}
		}
        catch (FileNotFoundException e)
        {
            throw new WFException(MessageFormat.format(MsgHandler.getString("982", "Error retrieving failure details from file for job # {0}, workflow name #{1} in cluster node {2}: Missing file {3}") , descriptor.jobId,
                                                        descriptor.name, WorkflowManagerUtils.getHostName(), str), e);
        }
        catch (ClassNotFoundException e)
        {
            throw new WFException(MessageFormat.format(MsgHandler.getString("983", "Error retrieving failure details from file {0} for job # {1}, workflow name #{2} in cluster node {3}: ClassNotFoundException Error {4}") , str, descriptor.jobId,
                                                        descriptor.name, WorkflowManagerUtils.getHostName(), e), e);
        }
        catch (IOException e)
        {
            throw new WFException(MessageFormat.format(MsgHandler.getString("984", "Error retrieving failure details from file {0} for job # {1}, workflow name #{2} in cluster node {3}: IO Error {4}") , str, descriptor.jobId,
                                                        descriptor.name, WorkflowManagerUtils.getHostName(), e), e);
        }
		return dataToBeDisplayed;
	}
	
	
	/**
	 * Fetches data(s) from file(s) and places them in "dialog data" string array
	 * @param dialogData
	 * @param fileData
	 * @param descriptor
	 * @return
	 * @throws WFException
	 */
	private String[] getDatasFromFile(String[] dialogData, HashMap<Integer, String> fileData, JobRequestDescriptor descriptor) throws WFException
	{
		// Each recorded index is replaced by its file's content. Iteration order does not matter
		// because every entry writes its own slot.
		if (!fileData.isEmpty())
		{
			String str = null;
			Iterator<Integer> iterator = fileData.keySet().iterator();
			int index = 0;
			String dataToBeDisplayed=null;
			//Retrieve files one by one and convert them
			for (Integer position = null; iterator.hasNext();)
			{
				position = iterator.next();
				str = fileData.get(position);
				dataToBeDisplayed = getDataFromFile(str,descriptor);
				index = position;
				dialogData[index] = dataToBeDisplayed;
			}
		}
		return dialogData;
	}
	
	
	/**
	 * This method is to get identifier data from DB.
	 * @param identifier
	 * @param session
	 * @param descriptor
	 * @return
	 * @throws WFException
	 */
	private DatabaseMessagesDescriptor[]  getIdentifierDataFromDB(String identifier, HttpSession session, JobRequestDescriptor descriptor) throws WFException
	{
		// Fetches all rows for the identifier. A null result raises a WFException, while an empty
		// array passes through and renders a summary table with no rows.
		DatabaseMessagesDescriptor[] dataDescs = null;
		try
		{
            dataDescs = ((WFManager)session.getAttribute("mwfm_session")).getDBMsgAndTimestampByIdentifier(identifier);
			
			if (dataDescs == null)
			{
				throw new WFException(MessageFormat.format(MsgHandler.getString("985", "Error retrieving data from db for job # {0}, workflow name #{1} in cluster node {2}: No data retrievied using identifier {3}") , descriptor.jobId,          			
      					descriptor.name, WorkflowManagerUtils.getHostName(), identifier));
			}
			else
			{
				DatabaseMessagesDescriptor dataDesc = null;
				for (int i=0; i<dataDescs.length; i++ )
				{
					dataDesc =  dataDescs[i];
					// Each row's stored message is replaced in place by the text from
					// convertByteToDataDetails before the rows are returned.
					dataDesc.setDatabaseMessage(convertByteToDataDetails(dataDesc.getDatabaseMessage()));
					dataDescs[i] = dataDesc;
				}
			}
        }
		catch (ClassNotFoundException e)
        {
            throw new WFException(MessageFormat.format(MsgHandler.getString("986", "Error retrieving data from db for job # {0}, workflow name #{1} in cluster node {2}: Could not retrieve data using identifier {3}") , descriptor.jobId,   
                                                        descriptor.name, WorkflowManagerUtils.getHostName(), identifier), e);
        }
		catch (IOException e)
        {
            throw new WFException(MessageFormat.format(MsgHandler.getString("986", "Error retrieving data from db for job # {0}, workflow name #{1} in cluster node {2}: Could not retrieve data using identifier {3}") , descriptor.jobId,   
                                                        descriptor.name, WorkflowManagerUtils.getHostName(), identifier), e);
        }
		return dataDescs;
	}	
	
	/**
	 * This method retrieves datas from database.
	 * @param dialogData
	 * @param dbData
	 * @param session
	 * @param descriptor
	 * @return
	 * @throws WFException
	 */
	private String[] getDatasFromDB(String[] dialogData, HashMap<Integer, String> dbData, HttpSession session, JobRequestDescriptor descriptor) throws WFException
	{
		// Same in-place replacement as getDatasFromFile, using getDataFromDB for each recorded
		// index.
		if (!dbData.isEmpty())
		{
			String str = null;
			Iterator<Integer> iterator = dbData.keySet().iterator();
			int index = 0;
			String dataToBeDisplayed=null;
			
			for (Integer position = null; iterator.hasNext();)
			{
				position = iterator.next();
				str = dbData.get(position);
				dataToBeDisplayed = getDataFromDB(str, session,descriptor);
				index = position;
				dialogData[index] = dataToBeDisplayed;
			} 
		}
		return dialogData;
	}
	
	/**
	 * This method reads a file and stores the contents in bytes and returns it
	 * @param file
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private byte[] readFile(File file) throws FileNotFoundException, IOException
	{
		// Allocates a buffer of the file's length and reads until it is full. A single read may
		// return fewer bytes than requested, which is why the loop is needed.
		byte bytes[] = null;
		FileInputStream fis = null;
		BufferedInputStream bis = null;

		int offset = 0;
		int numBytesRead=0;
		int length= (int)file.length(); 
		bytes = new byte[length];
		
		try
		{
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			
			while (length > 0)	
			{	
				numBytesRead = bis.read(bytes, offset, length);

				length -= numBytesRead;
				offset += numBytesRead;
			}
		} finally
		{
			try
			{
				// Closing the buffered stream also closes the file stream beneath it. Close errors
				// are ignored, so they never replace the result or an exception already thrown.
				if (bis != null)
				bis.close();
			} catch (IOException ie)
			{
			}
		}
		
		return bytes;
	}
	
	/**
	 * This method converts from byte to string or object. If the object is Exception type, 
	 * it will generate a stack trace and display that on the interact
	 * page.
	 * @param fetchedData - data as byte array.
	 * @return
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private String convertByteToDataDetails(byte[] fetchedData) throws IOException, ClassNotFoundException
	{
		// First tries Java deserialization. An Exception becomes its stack trace text, any other
		// object becomes its toString(), and a null object gives null.
		String dataToBeDisplayed = null;
		ObjectInputStream objectStream = null;
		Object dataToBeConverted = null;
		
		try
		{
			//StreamCorruptedException will be thrown if data couldnt be retrieved as an object.
			//Based on this exception, retrieve data as string or generate stack trace for exceptions
			objectStream = new ObjectInputStream(new ByteArrayInputStream(fetchedData));
			dataToBeConverted = objectStream.readObject();

			if (dataToBeConverted != null)
			{
				if (dataToBeConverted instanceof Exception)
				{
					dataToBeDisplayed = generateExceptionStack((Exception)dataToBeConverted);
				}
				else
				{
					dataToBeDisplayed = dataToBeConverted.toString();
				}
			}
		}
		catch (StreamCorruptedException sce)
		{
			// Not a serialization stream, so the bytes are decoded as text in the platform default
			// charset; the bytes of hello give hello. Input too short for the stream header raises
			// EOFException, an IOException, which propagates instead of reaching this branch.
			dataToBeDisplayed = new String(fetchedData);
		}
		finally
		{
			if (objectStream != null)
			{
				try
				{
					objectStream.close();
				}
				catch (IOException e)
				{
					//skip it
				}
			}
		}
		return dataToBeDisplayed;
	}
	
	/**
	 * This method is to convert the Exception stack trace into a string format and returns it
	 * the interact page.
	 * @param e - Exception object
	 * @return
	 */
	private String generateExceptionStack(Exception e)
	{
        String retVal = null;

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);

		// The trace is framed above and below by ------ lines with CRLF endings.
		retVal = "------\r\n" + sw.toString() + "------\r\n";
		return retVal;
	}

	/**
	 * Encodes a value as HTML text so that it is shown literally on the page.
	 * @param value - the value to encode
	 * @return the encoded text
	 */
	private static String escapeHtml(Object value)
	{
		// String.valueOf turns null into the text null. Each character is mapped once, so existing
		// entities are escaped again: a<b gives a&lt;b, and &amp; gives &amp;amp;.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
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
}
