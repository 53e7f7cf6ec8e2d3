/*
 * Configuration servlet that reads its init and context parameters once at start-up, applies
 * defaults and checks, parses the menu configuration and looks up the UI data source (and,
 * optionally, the inventory data source), keeping every result in static fields. It serves no
 * requests: both GET and POST end in a ServletException. The static populateConfigInSession works
 * on a request whose session already holds a WFManager under "mwfm_session". It copies the static
 * values into that session, together with per-user answers from the WFManager and its user
 * management module. The static menu getters fall back to fixed image paths or a default title
 * when the parsed menu has no entry for a country. init must have completed before any static
 * method is used, since they all read fields it fills.
 */
package com.hp.ov.activator.mwfm.servlet;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.inventorybuilder.data.Bean;
import com.hp.ov.activator.mwfm.UserManagementManager;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.engine.module.ClusterNodeBean;
import com.hp.ov.activator.mwfm.servlet.menus.MenuConfiguration;
import com.hp.ov.activator.util.ActivatorUtils;
import com.hp.ov.activator.util.ActivatorVersion;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

/**
 *  This servlet reads initialization parameters, does basic checks on the
 *  parameters and then stores them in the user's session.
 *  It does not process any requests itself.
 */
public class LoginServlet extends HttpServlet implements Constants {

    private static final long serialVersionUID = -3692657000043710765L;

    // Constants here
    public static final String LOGIN_SUCCESS              = "login_success";
    public static final String LOGIN_FAILURE              = "login_failure";
    /**
     * MWFM_URL, LOGIN_SUCCESS and LOGIN_FAILURE are names of servlet init parameters read in init,
     * while the two DATABASE_NAME values are JNDI names looked up there.
     */
    public static final String MWFM_URL                   = "mwfm_url";
    public static final String DATABASE_NAME_INVENTORY    = "java:/hpsa/jdbc/inventoryDB";
    public static final String DATABASE_NAME_UI           = "java:/hpsa/jdbc/uiDB";
    /**
     * Both data sources are set in init and shared by every session; dataSourceInventory stays
     * null unless db_mwfm_only_flag was exactly "true".
     */
    private static       DataSource dataSourceInventory;
    private static       DataSource dataSource;
    public static final String FIRST_TIME_LOGIN_URL       = "/activator/jsf/umm/password.jsf";
    // END CONSTANTS
    public static String trackURL, errorURL, successURL, mwfmURL, logDir;
    /**
     * These hold raw init-parameter text, or null when a parameter is absent; being static, every
     * instance and the static populateConfigInSession see the values left by the last init.
     */
    private static String tests, testDir, testPort, testJmsJNDIURL, testJmsDestination, testJmsInitialContextFactory, testJmsConnectionFactory, dbFlag;
    /**
     * The three refresh rates always hold a positive integer string after init, either configured
     * or the default from getParameter; jobRefreshFlag is raw text.
     */
    private static String jobRefresh, jobRefreshFlag, trackRefresh, counterRefresh;
    private static String messagesReadCountFrequency; 
    private static String messagesWarningLevels;
    private static String auditMessagesWarningLevels;
    private static String dbMessagesWarningLevels;
    private static String formatText, displayUser, displayStats;
    /**
     * Each holds a positive integer string after init, except that jobRecordsTruncate can also be
     * its default "0".
     */
    private static String jobMax, jobRecordsTruncate, auditMax, messageMax, servicesMax, transactionsMax;
    /**
     * Parallel lists: entry n of casePacketLabels is the label for entry n of casePacketNames;
     * both stay null when casepacket_name1 is absent.
     */
    private static Vector<String> casePacketNames;
    private static Vector<String> casePacketLabels;
    private static Vector<String>  jobFieldOrder;
    private static Vector<String>  logFieldOrder;
    private static Vector<String>  messagesFieldOrder;
    private static Vector<String>  transactionsFieldOrder;
    /**
     * Keys are layout names derived in init, such as "Running Jobs" for plain job_field_order and
     * "sov" for job_field_order_sov.
     */
    private static HashMap<String, Vector<String>> hash; // job field orders of different names
    /**
     * Index-aligned like the case packet lists, and null when priority_value1 is absent.
     */
    private static Vector<String> priorityValues, priorityNames;
    /**
     * Parsed menu model; null until init parses it, and read by populateConfigInSession and by the
     * title and image getters.
     */
    private static MenuConfiguration menuConfig;
    // AUDIT variables
    private static HashMap<String, Vector<String>> auditUI; // audit field orders of different names
    private static Vector<String>  auditFieldOrder;
    /**
     * Built from full_time_format, or HH:mm:ss:SSS when that parameter is missing or not a valid
     * pattern; this one instance is placed in every session.
     */
    private static SimpleDateFormat df;
    private static Vector<String>  statServletVec;
    
    /**
     * Queue names come from the suffix of queue_hidden_ and queue_interactable_ parameters; a
     * queue is listed only when its parameter reads true or false respectively, ignoring case.
     */
    private static HashSet<String> hiddenQueueNames; 
    private static HashSet<String> notInteractableQueueNames;
    private static String debugQueueName;
    
    /**
     * Column lists for the service order views; after init none is null, since each falls back to
     * a built-in default, and the message, audit and transaction lists start with their id column.
     */
    private static Vector<String> sovQueryFields; 
    private static Vector<String> sovMessageFields; 
    
    private static Vector<String> sovAuditFieldOrder;
    private static Vector<String> sovTxFieldOrder;
    private static Vector<String> sovFieldOrder;
    private static Vector<String> sovSchedJobs;
    /**
     * Row limits for the service order tabs, each a positive integer string defaulting to "50".
     */
    private static String sovJobMax, sovMessageMax, sovAuditMax, sovTxMax;

    // login and logout URLs
    public static Vector<String> logoutURLVector;
    /**
     * Trimmed comma lists from login_urls and logout_urls; init refuses to finish unless both are
     * non-empty. loginPage falls back to /activator/jsp/login.jsp.
     */
    public static Vector<String> loginURLVector;
    public static String loginPage;

    // Auto logout variables and constants
    private static String autoLogoutTime;
    /**
     * Decimal integer strings, or "-1" in all three when any of them could not be parsed; see
     * validateAutoLogout.
     */
    private static String autoLogoutWarningTime;
    private static String autoLogoutAbortTime; 
    
    // diagram variables and constants
    private static String diagramMaxElements;
    
    /**
     * Relative paths built with the platform separator, e.g. config/menu.xml on Unix-like systems.
     */
    final String COREMENU_CONFIG_FILE = "config" + File.separator + "menu.xml";
    final String SOLUTIONMENU_CONFIG_FILE = "config" + File.separator + "menus";
    
    /**
     * Raw classic_inventory_view text; only "true", ignoring case, turns the view on in the
     * session.
     */
    private static String classicInventoryView;

    /**
     * First entry of business_calendar_time_format, or "12hr" when that is missing.
     */
    private static String businessCalendarTimeFormat;
    
    // max limits
    private static Integer maxReturnedValuesInteger;  //max number of retrieved values from  database
    /**
     * Both default to 5 when missing or not a number; maxReturnedValuesInteger defaults to 2000
     * instead.
     */
    private static Integer maxStoredSearchesInteger;   //max number of stored searches
    private static Integer maxFiltersInteger;   //max number of filters

    /**
     * =========================================================
     * init initializes the servlet and reads its configuration parameters
     * @param config       The servletConfig
     * @throws ServletException
    */
    
    @Override
    public void init(ServletConfig config) throws ServletException {

        // Must come first: getInitParameter and getServletContext read the ServletConfig that
        // GenericServlet stores here.
        super.init(config);

        // set MWFM_ETC and MWFM_VAR
        System.setProperty("MWFM_ETC", this.getServletContext().getInitParameter("ACTIVATOR_ETC"));
        // Both context parameters must exist, because System.setProperty throws
        // NullPointerException for a null value, which aborts init before anything else is read.
        System.setProperty("MWFM_VAR", this.getServletContext().getInitParameter("ACTIVATOR_VAR"));
        
        System.out.println("=========================================================");

        // Each message is looked up by key in MsgHandler along with its English text, and the
        // {0}-style slots are then filled by MessageFormat.
        System.out.println(MessageFormat.format(MsgHandler.getString("1528", "HP Service Activator User Interface {0} ({1})"), ActivatorVersion.getVersion(), ActivatorVersion.getFullVersion()));
        
        System.out.println("=========================================================");
        
        System.out.println(MessageFormat.format(MsgHandler.getString("1529", "Maximum size of the memory allocation pool - {0}"), ActivatorUtils.getRuntimeMaxMemory()));

        // In MessageFormat patterns two apostrophes print one, so the language and country appear
        // in single quotes.
        System.out.println(MessageFormat.format(MsgHandler.getString("1530", "Running with language - ''{0} - {1}'' and country ''{2} - {3}''"), Locale.getDefault().getDisplayLanguage(), Locale.getDefault().getLanguage(), Locale.getDefault().getDisplayCountry(), Locale.getDefault().getCountry()));
        // A SimpleDateFormat built without arguments uses the default locale's pattern, so this
        // prints the date layout the JVM would use.
        System.out.println(MessageFormat.format(MsgHandler.getString("1531", "Default date format - {0}"), new SimpleDateFormat().toPattern()));
        System.out.println(MessageFormat.format(MsgHandler.getString("1532", "Host - {0}"), ActivatorUtils.getHostName()));
        
        System.out.println("=========================================================");
        
      //parsing the MenuFile
        try {
            System.out.println(MsgHandler.getString("1148", "Loading menus..."));
            // The menu model is built before any parameter is read; any failure is rethrown as
            // ServletException, so the servlet never starts without menus, on which the static
            // methods depend.
            menuConfig = new MenuConfiguration();
            menuConfig.parse();
            System.out.println(MsgHandler.getString("1149", "Loading of menus completed..."));
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            throw new ServletException(e);
        }
                
        // obtain mwfm url
        mwfmURL = getInitParameter(MWFM_URL);
        // obtain success url
        successURL = getInitParameter(LOGIN_SUCCESS);
        // obtain failure url
        errorURL = getInitParameter(LOGIN_FAILURE);
        // obtain track url
        trackURL = getInitParameter("track_url");
        // obtain the log_dir
        logDir = getInitParameter("log_dir");
        // Raw flags; db_mwfm_only_flag also decides below whether the inventory data source is
        // looked up.
        dbFlag = getInitParameter("db_mwfm_only_flag");
        jobRefreshFlag = getInitParameter("job_refresh_flag");
        
        // obtain the auto_logout_time
        autoLogoutTime = getParameter("auto_logout_time", "auto_logout_warning_time"); 
        // The auto logout time above passes the positive-integer check or, when missing or
        // invalid, takes the text "auto_logout_warning_time", which validateAutoLogout cannot
        // parse, so all three end as "-1". The warning and abort times get no range check.
        autoLogoutWarningTime = getInitParameter("auto_logout_warning_time");
        autoLogoutAbortTime = getInitParameter("auto_logout_abort_time");
        // Must run after all three are read, since it parses them together and may reset all of
        // them.
        validateAutoLogout();
        
        // obtain login_urls
        String loginURL = getInitParameter("login_urls");
        // A missing parameter leaves the vector null, and an empty or comma-only value gives an
        // empty vector; the mandatory check below rejects both.
        if(loginURL != null) {
            loginURLVector = stringToVector(loginURL);
        }
        // obtain logout_urls - used for auto logout
        String logoutURL = getInitParameter("logout_urls");
        if(logoutURL != null) {
            logoutURLVector = stringToVector(logoutURL);
        }
        loginPage = getInitParameter("login_page");
        // Both null and empty text fall back to the stock login page.
        if(loginPage == null || loginPage.equals("")) {
            loginPage= "/activator/jsp/login.jsp";
        }
        // Test and display settings stay raw text; populateConfigInSession compares them with
        // "true" later.
        tests = getInitParameter("tests");
        testDir = getInitParameter("tests_dir");
        testPort = getInitParameter("socketListener_port");
        testJmsJNDIURL = getInitParameter("jmsListener_jndi_url");
        testJmsDestination = getInitParameter("jmsListener_jms_destination");
        testJmsInitialContextFactory = getInitParameter("jmsListener_jndi_initialcontext_factory");
        testJmsConnectionFactory = getInitParameter("jmsListener_connection_factory");
        formatText = getInitParameter("format_text");
        displayUser = getInitParameter("display_user");    
        displayStats = getInitParameter("display_statistics");
        
        // obtain the job_refresh_rate
        jobRefresh = getParameter("job_refresh_rate", "45");
        
        // obtain the track_refresh_rate
        trackRefresh = getParameter("track_refresh_rate", "10");
        
        // obtain the counter_refresh_rate
        counterRefresh = getParameter("counter_refresh_rate", "4");
        
        // obtain messages_read_count_frequency
        messagesReadCountFrequency = getInitParameter("messages_read_count_frequency");
        
        // obtain messages_warning_levels
        messagesWarningLevels = getInitParameter("messages_warning_levels");
        
        // obtain auditMessagesWarningLevels
        auditMessagesWarningLevels = getInitParameter("audit_messages_warning_levels");

        //obtain dbMessagesWarningLevels
        dbMessagesWarningLevels = getInitParameter("db_messages_warning_levels");
        
        // obtain workflows for stat servlet
        statServletVec = getParameter("stat_servlet_workflows");

        //obtain the sov overview parameters
        sovQueryFields = getParameter("sov_query_fields");
        // A missing parameter and one that yields no tokens are both treated as unconfigured; the
        // empty if branch just keeps the configured list.
        if (sovQueryFields != null && sovQueryFields.size() != 0) {
        } else {
            System.out.println(MsgHandler.getString("1063", "sov_query_fields not configured in web.xml. Will use default query fields"));
            sovQueryFields = stringToVector("sov_job_id,sov_service_id,sov_order_id,sov_type,sov_state");
        }
        //obtain the sov_message_fields
        sovMessageFields = getParameter("sov_message_fields");
        if (sovMessageFields != null && sovMessageFields.size() != 0) {
        } else {
            System.out.println(MsgHandler.getString("1064", "sov_message_fields not configured in web.xml. Will use default configuration"));
            sovMessageFields = stringToVector("sov_job_id,sov_queue,sov_service_id,sov_order_id,sov_hostname,sov_workflow,sov_post_time, sov_type,sov_state,sov_step,sov_message");
        }
        // The id column is always put first, whether the configured or the default list was
        // chosen; a configured list that already names sov_message_id ends with it twice.
        sovMessageFields.add(0, "sov_message_id");
        // Validation only prints a notice for each unknown name; the list is left as it is, so
        // unknown columns still reach the session.
        validateSovMessageFields();
        
        //obtain the sov_audit_fields
        sovAuditFieldOrder = getParameter("sov_audit_fields");
        if (sovAuditFieldOrder != null && sovAuditFieldOrder.size() != 0) {
        } else {
            System.out.println(MsgHandler.getString("1065", "sov_audit_fields not configured in web.xml. Will use default configuration"));
            sovAuditFieldOrder = stringToVector("sov_job_id,sov_identifier,sov_hostname,sov_workflow,sov_order_id,sov_type,sov_state,sov_date,sov_event_type,sov_step,sov_message");
        }
        // Same pattern as the message fields: sov_audit_id is prepended to whichever list was
        // chosen.
        sovAuditFieldOrder.add(0,"sov_audit_id");
        validateSovAuditFields();

        //obtain the sov_active_tx_fields
        sovTxFieldOrder = getParameter("sov_active_tx_fields");
        if (sovTxFieldOrder != null && sovTxFieldOrder.size() != 0) {
        } else {
            System.out.println(MsgHandler.getString("1150", "sov_active_tx_fields not configured in web.xml. Will use default configuration"));
            sovTxFieldOrder = stringToVector("sov_job_id, sov_service_id, sov_order_id, sov_workflow, sov_act_start_time, sov_priority, sov_atomic_task, sov_lock_status, sov_lock_arguments, sov_hostname, sov_tx_state");
        }
        // sov_transaction_id is prepended the same way, so it is always the first transaction
        // column.
        sovTxFieldOrder.add(0,"sov_transaction_id");
        validateSovTxFields();

        //HashMap to store different layouts for jobs tab.  
        hash = new HashMap<String, Vector<String>>();
        Enumeration enu1 = getInitParameterNames();
        while (enu1.hasMoreElements()) {
            String parameterName = (String) enu1.nextElement();
            // Prefix test on the first 15 characters, the full length of job_field_order.
            if (parameterName.regionMatches(0, "job_field_order", 0, 15)) {
                jobFieldOrder = getParameter(parameterName);
                String jobFieldOrderName;
                // matches takes a regex, but this pattern has no special characters, so it only
                // accepts the exact name.
                if (parameterName.matches("job_field_order")) {
                    jobFieldOrderName = "Running Jobs";
                    } else {
                    // Skips the prefix and the separator after it: job_field_order_sov gives
                    // "sov", and job_field_order_sov_scheduled_jobs gives "sov_scheduled_jobs".
                    // The static jobFieldOrder ends as whichever layout was enumerated last.
                    jobFieldOrderName = parameterName.substring(16);
                }
                hash.put(jobFieldOrderName,jobFieldOrder);
            } 
        }
        //obtain the sov_fields_order
        sovFieldOrder = hash.get("sov");
        // The sov layout comes from the map just built, that is from job_field_order_sov.
        if (sovFieldOrder != null && sovFieldOrder.size() != 0) {
        } else {
            System.out.println(MsgHandler.getString("1066", "job_field_order_sov not configured in web.xml. Will use default configuration"));
            sovFieldOrder = stringToVector("sov_job_id, sov_service_id, sov_order_id, sov_hostname, sov_workflow, sov_start_time, sov_type, sov_state, sov_step");
            // The default is put back into the map so that the session's job_field_order map also
            // has an sov entry.
            hash.put("sov",sovFieldOrder);
        }
        validateSovFieldOrder();
        // Same lookup and fallback for the scheduled-jobs layout, under the key
        // sov_scheduled_jobs.
        sovSchedJobs = hash.get("sov_scheduled_jobs");
        if (sovSchedJobs != null && sovSchedJobs.size() != 0) {
        } else {
            System.out.println(MsgHandler.getString("1067", "job_field_order_sov_scheduled_jobs not configured in web.xml. Will use default configuration"));
            sovSchedJobs = stringToVector("sov_job_id, sov_service_id, sov_order_id, sov_workflow, sov_type, sov_state, sov_start_time, sov_repeating_period, sov_end_repeating, sov_repeating_type, sov_group_id, sov_status, sov_description, sov_start_missed_instances");
            hash.put("sov_scheduled_jobs", sovSchedJobs);
        }
        validateSchedFieldOrder();

        //obtain the log_field_order
        Enumeration enu2 = getInitParameterNames();
        while (enu2.hasMoreElements()) {
            String logName = (String) enu2.nextElement();
            // Any parameter with this prefix triggers a read of the exact name log_field_order, so
            // logFieldOrder stays null unless that exact parameter exists.
            if (logName.regionMatches(0, "log_field_order", 0, 15)) {
                logFieldOrder = getParameter("log_field_order");
            }
        }
        
        //HashMap to store different layouts for audit tab. 
        auditUI = new HashMap<String, Vector<String>>();
        Enumeration enu3 = getInitParameterNames();
        while (enu3.hasMoreElements()) {
            String parameterName = (String) enu3.nextElement();
            // 17 is the length of audit_field_order; only names with that prefix enter the audit
            // layout map.
            if (parameterName.regionMatches(0, "audit_field_order", 0, 17)) {
                auditFieldOrder = getParameter(parameterName);
                auditUI.put(parameterName, auditFieldOrder);
            } 
        }
        // obtain messages_field_order
        messagesFieldOrder = getParameter("messages_field_order");
        
        // obtain transactions_field_order
        transactionsFieldOrder = getParameter("active_transactions_field_order");
        
        // obtain the packet names and labels for categories dropdown
        int i=0;
        String casePacketName = null;
        // Reads casepacket_name1, casepacket_name2 and so on until the first missing number: with
        // names 1, 2 and 4 present only two entries are read. A missing label repeats its name.
        while((casePacketName = getInitParameter("casepacket_name"+(i+1))) != null){
            if(i == 0) {
                // The vectors are created only on the first hit, so with no casepacket_name1 they
                // stay null on a first start.
                casePacketNames = new Vector<String>();
                casePacketLabels = new Vector<String>();
            }
            casePacketNames.add(casePacketName);
            String casePacketLabel = getInitParameter("casepacket_label"+(i+1));
            if(casePacketLabel == null) {
                casePacketLabel = casePacketName;
            }
            casePacketLabels.add(casePacketLabel);
            i++;
        }
        
        // obtain the priority levels for priority dropdown
        i=0;
        String priorityValue = null;
        // Same numbered scan for priority_value and priority_name; a missing name repeats its
        // value, keeping both lists index-aligned.
        while((priorityValue = getInitParameter("priority_value"+(i+1))) != null){
            if(i == 0) {
                priorityValues = new Vector<String>();
                priorityNames = new Vector<String>();
            }
            priorityValues.add(priorityValue);

            String priorityName = getInitParameter("priority_name"+(i+1));
            if(priorityName == null) {
                priorityName = priorityValue;
            }
            priorityNames.add(priorityName);
            i++;
        }
        
        // check the mandatory parameters
        if(mwfmURL == null || errorURL == null || successURL == null || logDir == null || trackURL == null || loginURLVector == null || loginURLVector.size() == 0 || logoutURLVector == null || logoutURLVector.size() == 0){
            throw new ServletException(MsgHandler.getString("1151", "Error: One or more of the following parameters are missing or unreadable in the web.xml file: mwfm_url, login_success, login_failure, log_dir, track_url, login_urls, logout_urls"));
        }
        
        // set the datasource
        try {
            // The UI data source is always looked up; the inventory one only when
            // db_mwfm_only_flag is exactly "true". A NamingException from any lookup becomes a
            // ServletException.
            InitialContext initialContextInventory = new InitialContext();
            dataSource = (DataSource)initialContextInventory.lookup(DATABASE_NAME_UI);
            if ("true".equals(dbFlag)) {
                initialContextInventory = new InitialContext();
                dataSourceInventory = (DataSource)initialContextInventory.lookup(DATABASE_NAME_INVENTORY);
            }
            InitialContext initialContextUI = new InitialContext();
            dataSource = (DataSource)initialContextUI.lookup(DATABASE_NAME_UI);
        } catch (NamingException e) {
            throw new ServletException(MessageFormat.format(MsgHandler.getString("413", "Error: Unable to lookup database name. {0}"), e));
        }
    
        classicInventoryView = getInitParameter("classic_inventory_view");
        
        // Each limit must be a positive integer or the default replaces it; for
        // job_records_truncate a configured 0 or negative value still yields the default "0".
        jobMax = getParameter("job_records_max_records", "200");
        jobRecordsTruncate = getParameter("job_records_truncate", "0");
        auditMax = getParameter("audit_messages_max_records", "200");
        messageMax = getParameter("messages_max_records", "200");
        servicesMax = getParameter("services_max_records", "200");
        transactionsMax = getParameter("active_trans_max_records", "200");
        
        sovJobMax = getParameter("sov_job_max_records", "50");
        sovMessageMax = getParameter("sov_messages_max_records", "50");
        sovAuditMax = getParameter("sov_audit_max_records", "50");
        sovTxMax = getParameter("sov_tx_max_records", "50");
              
        try{
            // A missing parameter makes the constructor throw NullPointerException and a bad
            // pattern IllegalArgumentException; both are caught and the fixed millisecond format
            // is used.
            df = new SimpleDateFormat(getInitParameter("full_time_format"));
        }catch(Exception e){
            df = new SimpleDateFormat("HH:mm:ss:SSS");
        }
        
        // only the first value is used
        Vector service = getParameter("business_calendar_time_format");
        if (service != null && service.size() != 0) {
            businessCalendarTimeFormat = (String) service.elementAt(0);
        } else {
            System.out.println(MsgHandler.getString("1135", "business_calendar_time_format not configured in web.xml. Will use default configuration"));
            businessCalendarTimeFormat="12hr";
        }
        
      //The number of Returned values 
        String maxReturnedValuesString;
        maxReturnedValuesString = getInitParameter("max_returned_values");
        // Any number Integer accepts is kept, including zero or negatives; non-numeric text falls
        // back to 2000 with a notice, and a missing or empty value gives 2000 as well.
        if(maxReturnedValuesString != null && !(maxReturnedValuesString.equals(""))){
            try{
                maxReturnedValuesInteger = new Integer(maxReturnedValuesString);
            }
            catch (Exception e) {
                System.out.println(MsgHandler.getString("1142", "Maximum number of returned search values not valid. Will use default configuration."));
                e.printStackTrace();
                maxReturnedValuesInteger = new Integer(2000);
            }
        }
        else {
            maxReturnedValuesInteger = new Integer(2000);
            System.out.println(MsgHandler.getString("1141", "Maximum number of returned search values not configured. Will use default configuration."));
        }
        //set the max number of beans to return when searching
        Bean.setMaxLimitBeansRetrieved(maxReturnedValuesInteger);
        
      //The number of Stored Searches
        String maxStoredSearchesString = getInitParameter("max_stored_searches");
        // Missing or empty gives 5 without a notice; non-numeric text gives 5 with one. Negative
        // numbers are kept.
        if(maxStoredSearchesString != null && !(maxStoredSearchesString.equals(""))){
            try{
                maxStoredSearchesInteger = new Integer(maxStoredSearchesString);
            }catch (NumberFormatException e){
                System.out.println(MsgHandler.getString("1152", "Maximum number of stored searchs not valid. Will use default configuration."));
                e.printStackTrace();
                maxStoredSearchesInteger = new Integer(5);
            }
        }else{
            maxStoredSearchesInteger = new Integer(5);
        }
        
        //The number of filters
        String maxFiltersString = getInitParameter("max_filters");
        // Same rules as max_stored_searches, with the same default of 5.
        if(maxFiltersString != null && !(maxFiltersString.equals(""))){
            try{
                maxFiltersInteger = new Integer(maxFiltersString);
            }catch (NumberFormatException e){
                System.out.println(MsgHandler.getString("1153", "Maximum number of filters not valid. Will use default configuration."));
                e.printStackTrace();
                maxFiltersInteger = new Integer(5);
            }
        }else{
            maxFiltersInteger = new Integer(5);
        }
        
        //Code for Queues
        hiddenQueueNames = new HashSet<String>();
        notInteractableQueueNames = new HashSet<String>();
        Enumeration queueNameParams = getInitParameterNames();
        while (queueNameParams.hasMoreElements()) {
	        String parameterName = (String) queueNameParams.nextElement();
	        if (parameterName.startsWith("queue_interactable_")) {
	        	// Only an explicit false, ignoring case, marks a queue as not interactable; any
	        	// other value leaves it out. The hidden check below works the same way with true.
	        	if (getInitParameter(parameterName).equalsIgnoreCase("false")) {
			        notInteractableQueueNames.add(parameterName.substring("queue_interactable_".length()));
	        	}
	        }
	        if (parameterName.startsWith("queue_hidden_")) {
	        	if (getInitParameter(parameterName).equalsIgnoreCase("true")) {
			        hiddenQueueNames.add(parameterName.substring("queue_hidden_".length()));
	        	}
	        }
        }
        debugQueueName = getInitParameter("debug_queue_name");
        // Only a missing parameter gets "debug"; an empty value is kept as empty text.
        if (debugQueueName == null) {
        	debugQueueName="debug";
        }
        
        //diagram_max_elements 
        diagramMaxElements = getParameter("diagram_max_elements","200");
        
        //End Code For Queues
    }

    /**
     * =======================================================================
     * Requests are not processed; delegates to doPost
     * @param request The user's HTTP request
     * @param response The user's HTTP response
     * @throws IOException
     * @throws ServletException
     */
    public void doGet (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET is routed to doPost, so it fails the same way.
        doPost(request,response);
    }

    /**
     * =======================================================================
     * Requests are not processed; always throws a ServletException
     * @param request The user's HTTP request
     * @param response The user's HTTP response
     * @throws IOException
     * @throws ServletException
     */
    public void doPost (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
       // Every request fails; the servlet is used only for its init side effects and static
       // accessors.
       throw new ServletException(MsgHandler.getString("1154", "No requests will be processed by the LoginServlet. It is being used only as a configuration servlet"));
    }

    /**
     * Copies the configuration that init left in static fields into the caller's session, adding
     * per-user flags from the WFManager stored as mwfm_session. It needs init to have run and an
     * existing session holding that WFManager: without a session, getSession(false) returns null
     * and the first attribute read fails.
     */
    public static void populateConfigInSession(HttpServletRequest request) throws IOException, ServletException{
        // An empty work-area menu aborts before the session is touched.
        if (menuConfig.getWorkAreaMenu().size() == 0) {
            throw new ServletException("coreMenuException");
        }
        
        // Set before request.getParameter is used for custom_ui_id, since the encoding must be
        // fixed before parameters are parsed.
        request.setCharacterEncoding("UTF-8");

        HttpSession session = request.getSession(false);
        WFManager wfManager = (WFManager) session.getAttribute("mwfm_session");
        String userName = (String) session.getAttribute("user");
        String password = (String) session.getAttribute("password");
        String ssoUser = (String) session.getAttribute("sso_user");
        // A single sign-on user name, when present, replaces the stored user for the super-user
        // and team checks below.
        if(ssoUser != null){
        	userName = ssoUser;
        }
        // log directory
        session.setAttribute("log_dir", logDir);
        
        // is the user an admin
        session.setAttribute("mwfm_services", new Boolean(_isAdmin(wfManager)));
        // is the user an admin
        session.setAttribute("mwfm_services", new Boolean(_isAdmin(wfManager)));
        
        // is the schedule module configured
        session.setAttribute("modConfigured", isSchedModConfigured(wfManager));
  
        // is audit enabled
        session.setAttribute("auditEnabled", isAuditEnabled(wfManager));
        
        // jobs refresh rate
        session.setAttribute("job_refresh_rate", jobRefresh);
        
        // jobs refresh flag
        session.setAttribute("job_refresh_flag", jobRefreshFlag);
        
        // graph refresh rate
        session.setAttribute("track_refresh_rate", trackRefresh);
        
        // counter refresh rate
        session.setAttribute("counter_refresh_rate", counterRefresh);
        
        // auto logout time
        session.setAttribute("auto_logout_time", autoLogoutTime); 
        
        // auto logout warning time
        session.setAttribute("auto_logout_warning_time", autoLogoutWarningTime);
        
        // auto logout abort time
        session.setAttribute("auto_logout_abort_time", autoLogoutAbortTime); 

        //set the messages_read_count_frequency in the session
        session.setAttribute("messages_read_count_frequency", messagesReadCountFrequency);
        
        //set the message rows colours
        session.setAttribute("messages_warning_levels", messagesWarningLevels);
        
        //set the audit message rows colours
        session.setAttribute("audit_messages_warning_levels", auditMessagesWarningLevels);
        
        //set the database message rows colours
        session.setAttribute("db_messages_warning_levels", dbMessagesWarningLevels);
        
        // job lines displayed
        session.setAttribute("job_records_max_records", jobMax);
        // truncation of the lines for a job
        session.setAttribute("job_records_truncate", jobRecordsTruncate);
        
        // Audit lines displayed
        session.setAttribute("audit_messages_max_records", auditMax);
        
        // Message lines displayed
        session.setAttribute("messages_max_records", messageMax);
        
        // Services lines displayed
        session.setAttribute("services_max_records", servicesMax);
                
        // Transactions lines displayed
        session.setAttribute("active_trans_max_records", transactionsMax);
        
        // The same SimpleDateFormat instance from init goes into every session.
        session.setAttribute("full_time_format", df);
        
        session.setAttribute("stat_servlet_workflows", statServletVec);
        
        // The queue sets are stored under their parameter prefixes as attribute names.
        session.setAttribute("queue_interactable_", notInteractableQueueNames);
        session.setAttribute("queue_hidden_", hiddenQueueNames);
        session.setAttribute("debug_queue_name", debugQueueName);
        
        // After init the job map always holds the sov and sov_scheduled_jobs entries, so it is
        // always stored; the audit map is stored only when some audit_field_order parameter
        // exists.
        if (!hash.isEmpty()) {
            session.setAttribute("job_field_order", hash);
        }

        if (!auditUI.isEmpty()) {
            session.setAttribute("audit_field_order", auditUI);
        }

        if(messagesFieldOrder != null){
            session.setAttribute("messages_field_order", messagesFieldOrder);
        }
        
        if(transactionsFieldOrder != null){
            session.setAttribute("active_transactions_field_order", transactionsFieldOrder);
        }
        
        //sov fields
        session.setAttribute("sov_query_fields", sovQueryFields);
        // The jobs and queue tabs share one column list, sovFieldOrder.
        session.setAttribute("jobs_columns", sovFieldOrder);
        session.setAttribute("audit_columns", sovAuditFieldOrder);
        session.setAttribute("queue_columns", sovFieldOrder);
        session.setAttribute("sched_columns", sovSchedJobs);
        session.setAttribute("tx_columns", sovTxFieldOrder);
        session.setAttribute("messages_columns", sovMessageFields);
        session.setAttribute("sov_job_max_records", sovJobMax);
        session.setAttribute("sov_messages_max_records", sovMessageMax);
        session.setAttribute("sov_audit_max_records", sovAuditMax);
        session.setAttribute("sov_tx_max_records", sovTxMax);
        
        session.setAttribute("business_calendar_time_format", businessCalendarTimeFormat);
        
        
        session.setAttribute("max_stored_searches",maxStoredSearchesInteger);
        session.setAttribute("max_filters",maxFiltersInteger);
        
        // Only the exact text "true" enables the user name; anything else, including null, stores
        // false.
        if(displayUser != null && displayUser.equals("true")) {
            // show the user name in the footer or not
            session.setAttribute("display_user", new Boolean(true));
        } else {
            session.setAttribute("display_user", new Boolean(false));
        }

        // Each menu structure is stored only when non-null and non-empty; otherwise this call sets
        // no attribute for it.
        TreeMap workAreaMenu = menuConfig.getWorkAreaMenu();
        TreeMap toolsMenu = menuConfig.getToolsMenu();

        ArrayList workAreaSubMenuList = menuConfig.getWorkAreaSubMenuList();
        ArrayList toolsSubMenuList = menuConfig.getToolsSubMenuList();

        if (workAreaMenu != null && workAreaMenu.size() != 0){        
           session.setAttribute("WorkArea_Menus", workAreaMenu); 
        } 
        
        if (workAreaSubMenuList != null && workAreaSubMenuList.size() != 0){  
              session.setAttribute("WorkArea_SubMenus", workAreaSubMenuList); 
        } 
        
        if (toolsMenu !=null && toolsMenu.size() != 0){      
              session.setAttribute("Tools_Menus", toolsMenu); 
        }
        
        if (toolsSubMenuList !=null && toolsSubMenuList.size() != 0){  
              session.setAttribute("Tools_SubMenus", toolsSubMenuList); 
        }
        
        String customId = request.getParameter("custom_ui_id");
        // Blank or whitespace-only values store null; otherwise the untrimmed request value is
        // stored.
        session.setAttribute("custom_ui_id", (customId != null && !customId.trim().isEmpty() ? request.getParameter("custom_ui_id") : null));
        // is statistics display wanted
        if ( (displayStats==null) || displayStats.isEmpty() ) {
          // Null or empty is rewritten to "false" in the static field itself, so later sessions
          // see "false" as well.
          displayStats = "false";
        }
        session.setAttribute("display_statistics", displayStats);

        // connection parameters for the test servlet
        session.setAttribute("tests_dir", testDir);
        session.setAttribute("socketListener_port", testPort);
        session.setAttribute("jmsListener_jndi_url", testJmsJNDIURL);
        session.setAttribute("jmsListener_jms_destination", testJmsDestination);
        session.setAttribute("jmsListener_jndi_initialcontext_factory", testJmsInitialContextFactory);
        session.setAttribute("jmsListener_connection_factory", testJmsConnectionFactory);

        // As with display_user, only the exact text "true" sets these two flags.
        if(tests != null && tests.equals("true")) {
            // can the xml generator and tests be used or not
            session.setAttribute("mwfm_tests", new Boolean(true));
        } else {
              session.setAttribute("mwfm_tests", new Boolean(false));
        }
        if(formatText != null && formatText.equals("true")) {
            // can the xml editor be used or not
            session.setAttribute("format_text", new Boolean(true));
        } else {
            session.setAttribute("format_text", new Boolean(false));
        }
        
        // set the db flag
        if(dbFlag == null || dbFlag.equals("false")){
            // Any value other than null or "false" counts as true here, while init looked up the
            // inventory source only for the exact text "true".
            session.setAttribute("db_mwfm_only_flag", new Boolean(false));
        } else {
            session.setAttribute("db_mwfm_only_flag", new Boolean(true));
            session.setAttribute("dataSourceInventory", dataSourceInventory);
        } 
        
        session.setAttribute("dataSource", dataSource);

        // tracked workflows' url
        session.setAttribute("track_url", trackURL);

        if (casePacketNames != null) {
            session.setAttribute("casepacket_name", casePacketNames);
            session.setAttribute("casepacket_label", casePacketLabels);
        }

        if(logFieldOrder != null) {
            session.setAttribute("log_field_order", logFieldOrder);
        }       
        
        // adding all the cluster nodes
        Vector clusterNodes = wfManager.getAllClusterNodes();
        // Builds a host-name array in the order the nodes are returned, one entry per node; no
        // nodes gives an empty array, and each element must be a ClusterNodeBean or the cast
        // fails.
        String [] clusterNodesArray = new String [clusterNodes.size()];
        for( int i=0; i<clusterNodes.size(); i++){
            ClusterNodeBean clusterNode = (ClusterNodeBean)clusterNodes.get(i);
            clusterNodesArray[i] = clusterNode.getHostName();
        }
        session.setAttribute("HOST_NAMES", clusterNodesArray);

        session.setAttribute("use_random_color", Boolean.FALSE);
        
        // Here "true" is compared ignoring case, unlike the other flags.
        if(classicInventoryView != null && classicInventoryView.equalsIgnoreCase("true")){
            session.setAttribute("classic_inventory_view", new Boolean(true));
        }else{
            session.setAttribute("classic_inventory_view", new Boolean(false));
        }
        
        session.setAttribute("diagram_max_elements", diagramMaxElements);
        
        try {
            // Any exception in this block, including from the user management calls, is rethrown
            // as a ServletException carrying message 414, leaving the session only partly filled.
            UserManagementManager ummFromWfManager = wfManager.getUMM();
            session.setAttribute("umm", ummFromWfManager);
            // Without a user management module, authentication is off and nobody is a super user.
            if (ummFromWfManager != null) {
                session.setAttribute("mwfm_use_auth", Boolean.TRUE);
                session.setAttribute("super_user", new Boolean(ummFromWfManager.isUserSuperUser(userName)));
            } else {
                session.setAttribute("super_user", Boolean.FALSE);
                session.setAttribute("mwfm_use_auth", Boolean.FALSE);
            }

            // Check if teams are enabled
            if (ummFromWfManager == null || !ummFromWfManager.isDBAuth()) {
                session.setAttribute("mwfm_db_auth", new Boolean(false));
                session.setAttribute("teamenabled", new Boolean(false));
            } else {
                boolean tmenab = ummFromWfManager.areTeamsEnabled();
                session.setAttribute("teamenabled", tmenab);
                // Check if team admin
                if (tmenab) {
                    boolean tmadmin = ummFromWfManager.isUserTeamAdmin(userName);
                    session.setAttribute("teamadmin", new Boolean(tmadmin));
                    // The team name is stored only for team admins.
                    if (tmadmin) {
                        session.setAttribute("teamname", ummFromWfManager.getUserTeam(userName).getName());
                    }
                } else {
                    session.setAttribute("teamadmin", new Boolean(false));
                }
                session.setAttribute("mwfm_db_auth", new Boolean(true));
                // The expiry and first-time-login checks need the stored password; this method
                // only ever sets firsttimelogin to true and never clears it.
                if (password != null && !"".equals(password)) {
                    String expiryDays = ummFromWfManager.getExpiryAlertDays(userName, password);
                    if (expiryDays != null && !expiryDays.equals("")) {
                        session.setAttribute("expiry_alert_days", expiryDays);
                    }
                    if (ummFromWfManager.checkFirstTimeLoginOuter(userName, password)) {
                        session.setAttribute("firsttimelogin", new Boolean(true));
                    }
                }
            }
        } catch (Exception e) {
            throw new ServletException(MessageFormat.format(MsgHandler.getString("414", "Error: Unable to get umm module. {0}"), e));
        }
        // The priority lists are stored only when init found priority_value1.
        if (priorityValues != null) {
            session.setAttribute("priority_name", priorityNames);
            session.setAttribute("priority_value", priorityValues);
        }
    }

    /**
     * =======================================================================
     * Parameter validation check: true for a positive integer
     */
    private boolean validateParameter(String seconds) {
        try {
            // Accepts text that Integer.parseInt reads as 1 or more: "45" passes, while "0", "-3",
            // " 45" and the overflowing "2147483648" all fail.
            int secondsLong =  (int)Integer.parseInt(seconds);
            if (secondsLong > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * =======================================================================
     * Returns a short, readable string about this servlet.
     */
    public String getServletInfo() {
        return MsgHandler.getString("4", "The login servlet validates username/password pairs.");
    }


    // =========================================================================
    private static boolean _isAdmin(WFManager wfManager) throws ServletException{

        boolean mwfm_services = false;
        try {
            // Any failure, remote or otherwise, becomes ServletException("user"), which aborts
            // populateConfigInSession.
            mwfm_services = wfManager.isAdmin();
        } catch (Exception e) {
            throw new ServletException("user");
        }

        return mwfm_services;
    }


    // =========================================================================
    private static boolean isSchedModConfigured (WFManager wfManager) {
        boolean mod_conf = false;
        try {
            // A RemoteException is swallowed and reported as not configured; other exceptions
            // propagate.
            mod_conf = wfManager.isScheduleModuleConfigured();
        } catch (RemoteException re) {
        }
        return mod_conf;
    }

    private static boolean isAuditEnabled (WFManager wfManager) {
        boolean audit_enabled = false;
        try {
            // Passes null as the argument; a RemoteException counts as audit disabled.
            audit_enabled = wfManager.isAuditEnabled(null);
        } catch (RemoteException re) {
        }
        return audit_enabled;
    }

    private Vector<String> stringToVector(String s) {
        Vector vec = new Vector();

        // Splits on commas and trims; StringTokenizer skips empty tokens, so "a,,b" gives [a, b],
        // but "a, ,b" gives [a, "", b] because the blank token is only emptied by trim.
        StringTokenizer st = new StringTokenizer(s, ",");
        while (st.hasMoreElements()) {
            vec.add(st.nextToken().trim());
        }
        return vec;
    }
    
    /**
     * Returns the configured value only when it is a positive integer, otherwise the default,
     * printing which case applied; the default itself is never checked.
     */
    private String getParameter(String key, String defaultValue) {
        String msg = null;
        msg = getInitParameter(key);     

        if (msg == null) {
            System.out.println(MessageFormat.format(MsgHandler.getString("1533", "Parameter {0} not found in web.xml. Defaulting it to {1}"), key, defaultValue));
            msg = defaultValue;
        } else {
            if (!validateParameter(msg)){
                System.out.println(MessageFormat.format(MsgHandler.getString("1534", "Parameter {0} not valid. Defaulting it to {1}"), key, defaultValue));
                msg=defaultValue;
            }
        } 
        
        return msg;
    }

    /**
     * Null when the parameter is absent, otherwise the comma list from stringToVector, which may
     * be empty.
     */
    private Vector<String> getParameter(String key) {
        String msg = null;
        msg = getInitParameter(key);     
        if (msg != null) {
            return stringToVector(msg);
        } else {
            return null;
        }
    }

    /**
     * All-or-nothing: if any of the three fails to parse, including a null one, all become "-1";
     * otherwise each is rewritten in canonical form, so "+30" or "030" becomes "30". Zero and
     * negatives pass unchanged.
     */
    private void validateAutoLogout() {
        int auto = 0;
        int warn = 0;
        int abort = 0;

        try {
            auto = new Integer(autoLogoutTime).intValue();
            warn = new Integer(autoLogoutWarningTime).intValue();
            abort = new Integer(autoLogoutAbortTime).intValue();
        } catch (NumberFormatException nfe) {
            System.out.println(MsgHandler.getString("1336", "Error reading auto logout parameters; only integer values can be used"));
            autoLogoutTime = "-1";
            autoLogoutWarningTime = "-1";
            autoLogoutAbortTime = "-1";
            return;
        }

        autoLogoutTime = "" + auto;
        autoLogoutWarningTime = "" + warn;
        autoLogoutAbortTime = "" + abort;
    }
    
    /**
     * Compares each message column with a fixed set of known names and prints a notice for the
     * rest; nothing is removed from the list.
     */
    private void validateSovMessageFields() {
        for (int i = 0; i < sovMessageFields.size(); i++) {
            String fieldName = (String)sovMessageFields.get(i);
            if (fieldName.equals("sov_message_id") || fieldName.equals("sov_service_id") || fieldName.equals("sov_job_id") || fieldName.equals("sov_order_id") || fieldName.equals("sov_workflow") || fieldName.equals("sov_hostname") || fieldName.equals("sov_type") || fieldName.equals("sov_state") || fieldName.equals("sov_step") || fieldName.equals("sov_start_time")||fieldName.equals("sov_description") || fieldName.equals("sov_status") || fieldName.equals("sov_message") || fieldName.equals("sov_post_time") || fieldName.equals("sov_queue")) {

            } else {
                System.out.println(MessageFormat.format(MsgHandler.getString("969", "Ignoring column {0} in Service Order View (Messages Tab) as this parameter is not recognizable"), fieldName));
            }
        }
    } 
    
    /**
     * Audit columns have their own accepted set, which includes the sov_audit_id column prepended
     * in init.
     */
    private void validateSovAuditFields() {
        for (int i = 0; i < sovAuditFieldOrder.size(); i++) {
            String fieldName = (String)sovAuditFieldOrder.get(i);
            if (fieldName.equals("sov_job_id") || fieldName.equals("sov_identifier") || fieldName.equals("sov_hostname") || fieldName.equals("sov_workflow") || fieldName.equals("sov_type") || fieldName.equals("sov_state") || fieldName.equals("sov_order_id") || fieldName.equals("sov_step") || fieldName.equals("sov_date") || fieldName.equals("sov_event_type") || fieldName.equals("sov_audit_id") || fieldName.equals("sov_message")) {

            } else {
                System.out.println(MessageFormat.format(MsgHandler.getString("970", "Ignoring column {0} in Service Order View (Audit Tab) as this parameter is not recognizable"), fieldName));
            }
        }
    } 
    
    /**
     * sov_transaction_id, prepended in init, is in this accepted set, so it never triggers a
     * notice.
     */
    private void validateSovTxFields() {
        for (int i = 0; i < sovTxFieldOrder.size(); i++) {
            String fieldName = (String)sovTxFieldOrder.get(i);
            if (fieldName.equals("sov_job_id") || fieldName.equals("sov_service_id") || fieldName.equals("sov_hostname") || fieldName.equals("sov_workflow") || fieldName.equals("sov_order_id") || fieldName.equals("sov_priority") || fieldName.equals("sov_lock_arguments") || fieldName.equals("sov_atomic_task") || fieldName.equals("sov_lock_status") || fieldName.equals("sov_tx_state") || fieldName.equals("sov_act_start_time") || fieldName.equals("sov_transaction_id")) {

            } else {
                System.out.println(MessageFormat.format(MsgHandler.getString("1155", "Ignoring column {0} in Service Order View (Active Transactions Tab) as this parameter is not recognizable"), fieldName));
            }
        }
    } 
    
    /**
     * Checks the layout shared by the jobs and queue tabs against its accepted set.
     */
    private void validateSovFieldOrder() {
        for (int i = 0; i < sovFieldOrder.size(); i++) {
            String fieldName = (String)sovFieldOrder.get(i);
            if (fieldName.equals("sov_job_id") || fieldName.equals("sov_service_id") || fieldName.equals("sov_hostname") || fieldName.equals("sov_workflow") || fieldName.equals("sov_type") || fieldName.equals("sov_state") || fieldName.equals("sov_order_id") || fieldName.equals("sov_step") || fieldName.equals("sov_start_time") || fieldName.equals("sov_description") || fieldName.equals("sov_status")) {

            } else {
                System.out.println(MessageFormat.format(MsgHandler.getString("1068", "Ignoring column {0} in Service Order View (Jobs and Queue Tab) as this parameter is not recognizable"), fieldName));
            }
        }
    }    
    
    /**
     * Checks the scheduled-jobs layout the same way, printing a notice per name outside the set.
     */
    private void validateSchedFieldOrder() {
        for (int i = 0; i < sovSchedJobs.size(); i++) {
            String fieldName = (String)sovSchedJobs.get(i);
            if (fieldName.equals("sov_job_id") || fieldName.equals("sov_service_id") || fieldName.equals("sov_workflow") || fieldName.equals("sov_type") || fieldName.equals("sov_state") || fieldName.equals("sov_order_id") || fieldName.equals("sov_repeating_period") || fieldName.equals("sov_end_repeating") || fieldName.equals("sov_group_id") || fieldName.equals("sov_status") || fieldName.equals("sov_start_time") || fieldName.equals("sov_description")) {

            } else {
                System.out.println(MessageFormat.format(MsgHandler.getString("968", "Ignoring column {0} in Service Order View (Scheduled Jobs Tab) as this parameter is not recognizable"), fieldName));
            }
        }
    }
    
    /**
     * Null unless init looked it up because db_mwfm_only_flag was exactly "true".
     */
    public static DataSource getDataSourceInventory() {
        return dataSourceInventory;
    }

    /**
     * Each of these getters asks the menu configuration for a country-specific value and returns a
     * fixed default when it is null, querying the configuration a second time when it is not.
     */
    public static String getLoginSplash(String country) {     
        return menuConfig.getLoginSplash(country) == null ? "/activator/images/splash.png" : menuConfig.getLoginSplash(country);
    }
    
    /**
     * DEFAULT_MAIN_TITLE comes from the Constants interface this class implements.
     */
    public static String getMainTitle(String country) {     
        return menuConfig.getMainTitle(country) == null ? DEFAULT_MAIN_TITLE : menuConfig.getMainTitle(country);
    }
    
    public static String getMainName(String country) {     
        return menuConfig.getMainName(country) == null ? "/activator/images/sa_name.png" : menuConfig.getMainName(country);
    }
    
    public static String getMainSplash(String country) {     
        return menuConfig.getMainSplash(country) == null ? "/activator/images/wires_pad.jpg" : menuConfig.getMainSplash(country);
    }   
}
