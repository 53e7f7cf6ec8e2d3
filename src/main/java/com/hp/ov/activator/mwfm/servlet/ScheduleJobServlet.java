/*
 * Handles the post of the scheduling form for a workflow job. It copies the request parameters
 * into a session form bean and runs a chain of checks. Then it either redirects the browser back
 * to the form page with the first error, or builds a ScheduleInfo and asks the session's WFManager
 * to start a new scheduled job or modify an existing one. Each check runs only while no earlier
 * check has set an error, so the message shown is the first failure. The result is a small popup
 * written as inline JavaScript, which after an edit can resubmit the opener's services query form
 * through includeServiceOrderViewFormSubmit.
 */
package com.hp.ov.activator.mwfm.servlet;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.ScheduleInfo;
import com.hp.ov.activator.mwfm.WFManager;

import java.beans.Beans;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet implementation class ScheduleJobServlet
 */
public class ScheduleJobServlet extends BaseServlet implements Constants
{
    private static final long serialVersionUID = 6404519359308771797L;
   /**
    * Returns def when str is null or empty, otherwise str unchanged. Absent optional fields
    * therefore parse as fixed defaults: a blank period parses as 0, and a blank unit or repeating
    * type as 1.
    */
   private String _defaultValue( String str, String def )
   {
      if (str == null || str.equals(""))
      {
         return def;
      }
      else
         return str;
   }
   /**
    * Messages are looked up through MsgHandler by numeric key, with the English text as the
    * fallback. The {0} in the two time-format messages is filled with the date-time pattern of
    * timeFormat.
    */
   String errNoScheduleTime = MsgHandler.getString("424", "Schedule time is not specified, but it is required.");
   String errWrongTimeFormat1 = MsgHandler.getString("425", "Schedule time format is wrong. Please enter valid time as per this format - {0}");
   String errWrongTimeFormat2 = MsgHandler.getString("426", "Repeating End time format is wrong. Please enter valid time as per this format - {0}");
   String errWrongNumber = MsgHandler.getString("427", "Wrong number format. You must specify integer value.");
   String errWrongUnitNumber = MsgHandler.getString("428", "Wrong unit. You must specify integer value in range 1-6.");
   String errBothRequired = MsgHandler.getString("429", "Both fields Repeating Period and Repeating End must be specified.");
   String errEndDateBeforeBegin = MsgHandler.getString("430", "Schedule time must be less than repeating end.");
   String errStartEndTimeLessThanCurrentTime = MsgHandler.getString("431", "Both the schedule time and end repeating time are less than the current time!");
   String errRepeatPeriodMoreThanTimeInterval = MsgHandler.getString("432", "Repeating Period must be less than the difference between scheduled time and Repeating End time.");
   String errWrongRepeatingType = MsgHandler.getString("1160","Wrong repating type. You must specify integer value 1 or 2.");
   /**
    * Unlike its neighbours, this message is a literal and is not looked up through MsgHandler.
    */
   String errWrongHandleMissedSchedulings = "Start missed Scheduled instances can only be true or false";
   String startMsg = MsgHandler.getString("433", "Workflow successfully scheduled");
   String modifyMsg = MsgHandler.getString("434", "Scheduled job successfully modified");
   String errMsg = MsgHandler.getString("435", "Unable to schedule workflow ");
   String jobMsg = MsgHandler.getString("163", "JobId");
   /**
    * These two texts are embedded inside single-quoted and double-quoted JavaScript strings on the
    * result page.
    */
   static final String closeButton = MsgHandler.getString("436", "Close");
   static final String closeerror = MsgHandler.getString("437", "Error occurred. Probably you navigated out of Workflows page.");

   /**
    * Request parameter names of the schedule form fields, read once each in doPost.
    */
   static final String SCHEDULE_TIME = "schedule_time";
   static final String REOCCURRENCE_PERIOD = "reoccurrence_period";
   static final String REOCCURRENCE_PERIOD_UNIT = "reoccurrence_period_unit";
   static final String REOCCURRENCE_END = "reoccurrence_end";
   static final String GROUP_ID = "group_id";
   static final String DESCRIPTION = "description";
   static final String STATUS = "status";
   static final String CURRENT = "current";
   static final String USER_NAME = "user_name";
   static final String SERVICE_ID = "service_id";
   static final String REOCCURRENCE_TYPE = "reoccurrence_type";
   static final String HANDLE_PAST_SCHEDULINGS = "handle_past_schedulings";

   @Override
   public void doPost( HttpServletRequest request, HttpServletResponse response, HttpSession session )
               throws Exception
   {
      response.setContentType("text/html; charset=UTF-8");
      request.setCharacterEncoding("UTF-8");

      // The workflow manager is taken from the session under mwfm_session and is only used after
      // every check has passed.
      WFManager wfm = (WFManager) session.getAttribute("mwfm_session");
      PrintWriter out = response.getWriter();

      String workflow    = request.getParameter("workflow");
      String jobid       = request.getParameter("id");
       // A non-empty id must parse as a long, and the rejected value is URL-encoded before it goes
       // into the exception message. An absent or empty id passes here.
       if (jobid != null && !jobid.equals(""))
      {
          try
         {
             Long.parseLong(jobid);
         }
         catch (NumberFormatException  e)
          {
                throw new ServletException("Invalid jobid " + URLEncoder.encode(jobid, request.getCharacterEncoding()));
          }
      }

      String operation   = request.getParameter("operation");
      // null or empty operation is allowed; otherwise only edit and new are supported
      if (operation != null && !operation.equals("")
               && !operation.equals("edit") && !operation.equals("new") )
      {
         throw new ServletException("Invalid value for operation: " + URLEncoder.encode(operation, request.getCharacterEncoding()));
      }

      String schedule_time = request.getParameter(SCHEDULE_TIME);
      String reoccurrence_period = request.getParameter(REOCCURRENCE_PERIOD);
      String reoccurrence_period_unit = request.getParameter(REOCCURRENCE_PERIOD_UNIT);
      String reoccurrence_end = request.getParameter(REOCCURRENCE_END);
      String group_id = request.getParameter(GROUP_ID);
      String description = request.getParameter(DESCRIPTION);
      String status = request.getParameter(STATUS);
      String current = request.getParameter(CURRENT);
      String service_id = request.getParameter(SERVICE_ID);
      String reoccurrence_type = request.getParameter(REOCCURRENCE_TYPE);
      String handle_past_schedulings = request.getParameter(HANDLE_PAST_SCHEDULINGS);

      // The form bean is reused from the session or created through Beans.instantiate. It is then
      // overwritten with every submitted value and stored back, so the entered values stay in the
      // session across a validation redirect. It is removed only after a successful manager call.
      scheduledJobBean bean = (scheduledJobBean)session.getAttribute("scheduledJob");
      if (bean == null)
      {
         bean = (scheduledJobBean) java.beans.Beans.instantiate(getClass().getClassLoader(), "com.hp.ov.activator.mwfm.servlet.scheduledJobBean");
      }
      bean.setWorkflowName(workflow);
      bean.setJobId(jobid);
      bean.setOperation(operation);
      bean.setScheduleTime(schedule_time);
      bean.setRepeatingPeriod(reoccurrence_period);
      bean.setRepeatingPeriodUnit(reoccurrence_period_unit);
      bean.setEndRepeating(reoccurrence_end);
      bean.setGroupId(group_id);
      bean.setDescription(description);
      bean.setStatus(status);
      bean.setCurrent(current);
      bean.setServiceId(service_id);
      bean.setRepeatingType(reoccurrence_type);
      bean.setHandlePastSchedulings(handle_past_schedulings);
      session.setAttribute("scheduledJob", bean);

      // An empty string means no error so far; every later check is skipped once this holds a
      // message.
      String validationErrMsg = "";

      // Times are parsed with the default locale's date-time format, and its pattern is what the
      // format error messages show as the expected form.
      java.text.SimpleDateFormat timeFormat = (java.text.SimpleDateFormat) java.text.SimpleDateFormat.getDateTimeInstance();
      // Check for Begin less than End;
      try
      {
                 // This runs before the other checks and swallows any failure, so an absent or
                 // unparseable time simply skips it. Equal times are rejected too, because
                 // compareTo returns 0 for them.
                 if(timeFormat.parse(schedule_time).compareTo(timeFormat.parse(reoccurrence_end))>=0)
                          validationErrMsg = errEndDateBeforeBegin;
      }
      catch (Exception e) {}

      // first Check if begin time is filled
      if (validationErrMsg.equals("") && (schedule_time == null || schedule_time.equals("")))
      {
         validationErrMsg = errNoScheduleTime;
      }

      // Check for correct time format
      if (validationErrMsg.equals("") )
      {
         try
         {
            timeFormat.parse(schedule_time);
         }
         catch (ParseException e)
         {
            MessageFormat mf = new MessageFormat(errWrongTimeFormat1);
            String sampleTime = timeFormat.toPattern();
            validationErrMsg = mf.format(new Object[] {sampleTime});
         }
      }

      // Check for Integer value of period
      if (validationErrMsg.equals(""))
      {
         try
         {
            // Only confirms that the period is an integer; the parsed value is discarded and
            // parsed again later.
            Long.parseLong(_defaultValue(reoccurrence_period,"0"));
         }
         catch (NumberFormatException ne)
         {
            validationErrMsg = errWrongNumber;
         }
      }

      // Check for unit type
      if (validationErrMsg.equals(""))
      {
         try
         {
            long unit = Long.parseLong(_defaultValue(reoccurrence_period_unit,"1"));
            // Units 1 to 6 are converted to seconds, minutes, hours, days, weeks and months in the
            // period check further down.
            if (unit < 1 || unit > 6)
               validationErrMsg = errWrongUnitNumber;
         }
         catch (NumberFormatException ne)
         {
                    validationErrMsg = errWrongUnitNumber;
         }
      }

      // A repeating end equal to the format's pattern text itself is treated as if nothing had
      // been entered.
      if(reoccurrence_end.equals(timeFormat.toPattern()))
            reoccurrence_end = "";

      // Check for end repeating time format
      if (validationErrMsg.equals("") && reoccurrence_end != null && !reoccurrence_end.equals(""))
      {
         try
         {
            timeFormat.parse(reoccurrence_end);
         }
         catch (ParseException e)
         {
            MessageFormat mf = new MessageFormat(errWrongTimeFormat2);
            String sampleTime = timeFormat.toPattern();
            validationErrMsg = mf.format(new Object[] {sampleTime});
         }
      }

      // Check for reoccurrence type
      if (validationErrMsg.equals(""))
      {
         try
         {
            // A blank repeating type counts as 1; only 1 and 2 pass.
            int value = Integer.parseInt(_defaultValue(reoccurrence_type,"1"));
            if (value < 1 || value > 2)
               validationErrMsg = errWrongRepeatingType;
         }
         catch (NumberFormatException ne)
         {
             validationErrMsg = errWrongRepeatingType;
         }
      }

      if (validationErrMsg.equals(""))
      {
         // Only these four spellings pass. Boolean.parseBoolean later turns both true spellings
         // into true and both false spellings into false.
         if (!handle_past_schedulings.equals("true") &&
               !handle_past_schedulings.equals("TRUE") &&
               !handle_past_schedulings.equals("false") &&
               !handle_past_schedulings.equals("FALSE"))
         {
            validationErrMsg = errWrongHandleMissedSchedulings;
         }
      }

      // both repeating parameters must be specified
      if (validationErrMsg.equals(""))
      {
         boolean repeatingPeriodNotSpecified = (reoccurrence_period == null || reoccurrence_period.equals(""));
         boolean endRepeatingNotSpecified = (reoccurrence_end == null || reoccurrence_end.equals(""));

         // Exactly one of the two filled in is an error, while both blank means a job without
         // repetition.
         if (( endRepeatingNotSpecified && !repeatingPeriodNotSpecified ) ||
             ( !endRepeatingNotSpecified && repeatingPeriodNotSpecified ))
         {
            validationErrMsg = errBothRequired;
         }
      }

      // check begin time < current time and end time < current time
      if (validationErrMsg.equals(""))
      {
         Date endDate = null;
         Date startDate = null;
         try
         {
            // An empty repeating end fails to parse and leaves endDate null. That disables the
            // past-time check, so a non-repeating job with a past start is not rejected here.
            endDate = timeFormat.parse(reoccurrence_end);
         }
         catch (ParseException e) {}

         try
         {
            startDate = timeFormat.parse(schedule_time);
         }
         catch (ParseException e)
         {
            MessageFormat mf = new MessageFormat(errWrongTimeFormat1);
            String sampleTime = timeFormat.toPattern();
            validationErrMsg = mf.format(new Object[] {sampleTime});
         }

         if (validationErrMsg.equals(""))
         {
            long currentTime = System.currentTimeMillis();
            // The schedule is rejected only when both times are at or before now; a past start
            // with a future end passes.
            if ((startDate != null) && (endDate != null) &&
                  (startDate.compareTo(new Date(currentTime)) <= 0) &&
                  (endDate.compareTo(new Date(currentTime)) <= 0))
            {
               validationErrMsg = errStartEndTimeLessThanCurrentTime;
            }
         }
      }

      // check period > difference between schedule time and repeating end time
      if (validationErrMsg.equals(""))
      {
           // Any failure here, such as an empty repeating end that cannot be parsed, silently
           // skips this check.
           try
           {
               Date schedule_time_date = timeFormat.parse(schedule_time);
               Date reoccurrence_end_date = timeFormat.parse(reoccurrence_end);
               // The scheduled window in milliseconds, from schedule time to repeating end.
               long time = reoccurrence_end_date.getTime() - schedule_time_date.getTime();
               int unit = Integer.parseInt(_defaultValue(reoccurrence_period_unit,"1"));
               long period = Long.parseLong(_defaultValue(reoccurrence_period,"0"));

               long period_in_millis = 0L;
               switch (unit)
               {
                  case 1: // secs
                     period_in_millis = period * 1000L;
                     break;
                  case 2: // mins
                     period_in_millis = period * 1000L * 60L;
                     break;
                  case 3: // hours
                     period_in_millis = period * 1000L * 60L * 60L;
                     break;
                  case 4: // days
                     period_in_millis = period * 1000L * 60L * 60L * 24L;
                     break;
                  case 5: // weeks
                     period_in_millis = period * 1000L * 60L * 60L * 24L * 7L;
                     break;
                  // A month is counted as 30 days, e.g. period 2 with unit 6 gives 2 × 30 ×
                  // 86,400,000 = 5,184,000,000 ms.
                  case 6: // months
                     period_in_millis = period * 1000L * 60L * 60L * 24L * 30L;
                     break;
               }

               // Example: period 2 with unit 3 gives 7,200,000 ms. A 10:00 start with an 11:00 end
               // is a window of 3,600,000 ms, so the error is set. A period exactly equal to the
               // window passes.
               if (period_in_millis > time)
               {
                  validationErrMsg = errRepeatPeriodMoreThanTimeInterval;
               }
            }
            catch (Exception e) {}
       }

      if (!validationErrMsg.equals(""))
      {
         out.println("<SCRIPT LANGUAGE=\"JavaScript\" type=\"text/JavaScript\">");
         // Any failed check sends the browser back to the form with the message; an absent jobid,
         // workflow or operation is sent back empty.
         out.println("  location.href = encodeURI(\"jsp/saShowScheduledJob.jsp?Msg="+ validationErrMsg +
                     "&jobId=" + URLEncoder.encode(_defaultValue(jobid, ""), request.getCharacterEncoding())
                     + "&" + "workflow" + "=" + URLEncoder.encode(_defaultValue(workflow, ""), request.getCharacterEncoding())
                     + "&" + "operation" + "=" + URLEncoder.encode(_defaultValue(operation, ""), request.getCharacterEncoding()) + "\");");

         out.println("</script>");
         out.flush();
         // Returning here skips building the ScheduleInfo and the manager call.
         return;
      }

      // Only an edit names an existing scheduled job.
      long id = "edit".equals(operation) ? Long.parseLong(request.getParameter("id")) : 0;
      // Blank period and unit default to 0 and 1, the same defaults the checks used.
      long reoccurrencePeriod = Long.parseLong(_defaultValue(reoccurrence_period,"0"));
      long reoccurrencePeriodUnit = Long.parseLong(_defaultValue(reoccurrence_period_unit,"1"));
      long reoccurrenceEnd = 0;

      // Without a repeating end, the end time is passed to ScheduleInfo as 0.
      if (reoccurrence_end != null && !reoccurrence_end.equals(""))
         reoccurrenceEnd = java.text.SimpleDateFormat.getDateTimeInstance().parse(reoccurrence_end).getTime();

      // The schedule time is read again from the request and parsed with a fresh default date-time
      // format. When the period is 0 the unit is sent as 0 as well, so a non-repeating job carries
      // neither a period nor a unit.
      ScheduleInfo scheduleInfo = new ScheduleInfo (
                                         java.text.SimpleDateFormat.getDateTimeInstance().parse(request.getParameter(SCHEDULE_TIME)).getTime(),
                                         reoccurrencePeriod,
                                         reoccurrencePeriod == 0 ? 0 : reoccurrencePeriodUnit,
                                         reoccurrenceEnd,
                                         request.getParameter(GROUP_ID),
                                         request.getParameter(DESCRIPTION),
                                         request.getParameter(STATUS),
                                         request.getParameter(SERVICE_ID),
                                         Integer.parseInt(reoccurrence_type),
                                         Boolean.parseBoolean(handle_past_schedulings));

      out.println("<html>");
      out.println("<head>");
      out.println("<title>HP Service Activator</title>");
      out.println("<meta http-equiv=\"content-type\" content=\"text/html\" charset=\"utf-8\">");
      out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"css/activator.css\">");
      out.println("</head>");
      out.println("<body>");
      // Stays 0 when the operation is neither new nor edit, and is printed as the job id.
      long scheduledJobId = 0; // job id
      try
      {
         // Any exception inside this block ends in the error page written by the catch below
         // rather than leaving doPost. That includes a ServletException from
         // includeServiceOrderViewFormSubmit and a failing manager call.
         if (operation.equals("new"))
         {
            // For a new job, SERVICE_ID is the only workflow parameter passed, and only when a
            // non-empty service id was sent.
            HashMap params = new HashMap();
            if (service_id != null && service_id.length() > 0)
            {
               params.put("SERVICE_ID", service_id);
            }
            scheduledJobId = wfm.startJob(workflow, params, scheduleInfo);
         }
         else if (operation.equals("edit"))
         {
            wfm.modifyScheduledJob(id, scheduleInfo );
            scheduledJobId = id;
         }
            // The form bean is dropped only after the manager call has returned, so a failed call
            // leaves the entered values in the session.
            session.removeAttribute("scheduledJob");
         out.println("<SCRIPT LANGUAGE=\"JavaScript\" type=\"text/JavaScript\">");
         out.println("  window.resizeTo(375,175);");
         // A script error in the popup replaces its content with the navigation error text and a
         // Close button.
         out.println("  window.onerror = handleError;");
         out.println("  function handleError(){");
         out.println("  document.write('" + closeerror + "<br>"+ "<br>"+ "');");
         out.println("  document.write(\"<input type='button' onclick='window.close();' value='"+ closeButton +"'>\");");
         out.println("    return false;");
         out.println("  }");
         // This must run while the script tag is open, because it may write the handleRefresh
         // function into it. Its result picks the Close button written below.
         boolean queryFormPopulated = includeServiceOrderViewFormSubmit(request, out);
         out.println("  //reload the page");
         // The workflow name is URL-encoded before it is placed in the single-quoted
         // document.write string.
         out.println("  document.write('" + (operation.equals("new") ? startMsg : modifyMsg)+ ": " + URLEncoder.encode(workflow, request.getCharacterEncoding())
                     + "<br>" + jobMsg+ ":" + scheduledJobId + "<br>"+ "<br>"+ "');");
         if (operation.equals("edit"))
         {
            // When query parameters were sent, the button calls handleRefresh to resubmit the
            // opener's query form; otherwise it reloads the opener page.
            if (queryFormPopulated)
               out.println("  document.write(\"<input type='button' onclick='handleRefresh();window.close();' value='"+ closeButton +"'>\");");
            else
               out.println("  document.write(\"<input type='button' onclick='opener.location = opener.location;window.close();' value='"+ closeButton +"'>\");");
         }
         else
         {
            out.println("  document.write(\"<input type='button' onclick='window.close();' value='"+ closeButton +"'>\");");
         }
         out.println("</script>");
      }
      catch (Exception e)
      {
         // The message is flattened before it goes into a single-quoted JavaScript string. Double
         // quotes and newlines become spaces, single quotes become hyphens, and escapeHtml then
         // encodes the remaining markup characters. A null message prints as empty.
         String errorMsg = e.getMessage();
         if(errorMsg != null)
         {
            errorMsg = errorMsg.replace('"', ' ');
            errorMsg = errorMsg.replace('\n', ' ');
            errorMsg = errorMsg.replace('\'', '-');
            errorMsg = escapeHtml(errorMsg);
         }
         else
            errorMsg = "";
         out.println("<SCRIPT LANGUAGE=\"JavaScript\" type=\"text/JavaScript\">");
         out.println("    document.write('" + errMsg + ": " + URLEncoder.encode(workflow, request.getCharacterEncoding()) + "<br>"+errorMsg+"<br>"+ "<br>"+ "');");
         out.println("  document.write(\"<input type='button' onclick='window.close();' value='"+ closeButton +"'>\");");
         out.println("</script>");
      }
      out.println("</body>");
      out.println("</html>");
      out.flush();
   }

    /**
     * Replaces &, <, > and backslash with entities, one character at a time, so no backslash
     * reaches the JavaScript literal. Quotes are left alone because the caller has already
     * replaced them. Example: a<b\c becomes a&lt;b&#92;c.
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
             case '\\': sb.append("&#92;"); break;
             default: sb.append(c);
          }
       }
       return sb.toString();
    }

    /**
     * Returns false and writes nothing when none of jobId, serviceId, orderId, type or state was
     * sent. Otherwise it writes a handleRefresh function that copies the values into the opener's
     * servicesQueryForm fields, sets two tab fields and clicks submit. jobId takes precedence: the
     * other four are copied only when jobId is absent. An empty jobId counts as present, while a
     * non-numeric one throws ServletException.
     */
    private boolean includeServiceOrderViewFormSubmit(HttpServletRequest request, PrintWriter out)
       throws ServletException, UnsupportedEncodingException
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
                throw new ServletException("Invalid jobid " + URLEncoder.encode(job_id, request.getCharacterEncoding()) );
             }
          }

          String service_id = request.getParameter("serviceId");
          String order_id = request.getParameter("orderId");
          String type = request.getParameter("type");
          String state = request.getParameter("state");

          if (job_id == null &&
               service_id == null &&
               order_id == null &&
               type == null &&
             state == null)
          return false;

         out.println("  function handleRefresh() {");
         // The function shows the opener's location in an alert before changing the form.
         out.println("  alert(opener.location)");
         if (job_id != null)
         {
            // Values are URL-encoded, so quotes and backslashes reach the double-quoted literal as
            // percent escapes, and the form field receives the encoded text; e.g. "a b" arrives as
            // a+b.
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
         //switch tabs
         out.println("   opener.document.getElementById('servicesQueryForm:jobsTab').value ="
               + " \"" +  "scheduledJobsTab"+"\";");
         out.println("   opener.document.getElementById('servicesQueryForm:resultsTab').value ="
             + " \"" +  "jobsTab"+"\";");
           out.println("   opener.document.getElementById('servicesQueryForm:submit').click();");
           out.println("}");
          return true;
       }
}
