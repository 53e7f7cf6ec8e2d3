/*
 * Collects the shared string keys, default settings, field lists, JSF ids, XML paths and display
 * labels used across the servlet package in one interface, with no methods or state of its own.
 * Literal-valued fields are compile-time constants, while those filled from MsgHandler.getString
 * are computed once, when the interface is first initialized. Many entries come in groups: a key,
 * then its allowed values or its default, written as text. The sov field lists near the end are
 * built only from the *_LABEL names declared after them.
 */
package com.hp.ov.activator.mwfm.servlet;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.engine.WFManagerConstants;

/**
 * Interface fields are implicitly public, static and final, so the explicit modifiers add nothing,
 * and any class that implements Constants can use these names without qualifying them. Because
 * literal fields are compile-time constants, classes that use them get the value copied in when
 * they are compiled, so changing a literal here means rebuilding those classes.
 */
public interface Constants {
    /**
     * The three image paths here and LOGIN_URL further down are absolute paths that share the
     * "/activator" prefix, so moving the application root affects all four together.
     */
    public static final String DEFAULT_LOGIN_SPLASH = "/activator/images/splash.png";
    /**
     * The value comes from MsgHandler.getString with key "1663" and an English text, and it is
     * read only once, when Constants is initialized. It is therefore not a compile-time constant,
     * and later changes in what MsgHandler returns do not reach this field.
     */
    public static final String DEFAULT_MAIN_TITLE = MsgHandler.getString("1663", "HP Service Activator");    // "1663=HP Service Activator"
    public static final String DEFAULT_MAIN_NAME = "/activator/images/sa_name.png";
    public static final String DEFAULT_MAIN_SPLASH = "/activator/images/wires_pad.jpg";
    public static final String CUSTOM_UI_ID 		= "custom_ui_id";
    /**
     * Takes its value directly from WFManagerConstants.MWFM_VERSION, so both names always give the
     * same string.
     */
    public static final String NUM_VERSION 		= WFManagerConstants.MWFM_VERSION;
    /**
     * Built from the two fields above, which must be declared first because Java rejects a
     * simple-name forward reference in a field initializer. With the English title, the result is
     * "HP Service Activator", then one space, then NUM_VERSION.
     */
    public static final String VERSION 			= (DEFAULT_MAIN_TITLE + " " + NUM_VERSION);
    public static final String USER 			= "user";
    public static final String SUPERUSER 		= "super_user";
    public static final String DISPLAY_USER 	= "display_user";
    public static final String SSO_USER			= "sso_user";
    public static final String SSO_SESSION		= "sso_session";
    public static final String MWFM_SESSION 	= "mwfm_session";
    public static final String MWFM_SERVICES 	= "mwfm_services";
    /**
     * Holds the same text as MWFM_SERVICES, so a lookup through either name reaches the same key.
     */
    public static final String IS_ADMIN 		= "mwfm_services";
    public static final String IS_DB_AUTH 		= "mwfm_db_auth";
    public static final String USE_AUTH 		= "mwfm_use_auth";
    public static final String MWFM_JOB_DESCRIPTOR 		= "mwfm_job_descriptor";
    public static final String MWFM_QUEUE        = "mwfm_queue";
    public static final String MWFM_SENDCASEPKT 		= "sendCasePacket";
    public static final String MWFM_TREE        = "mwfm_tree";
    public static final String MWFM_ETC 		= "MWFM_ETC";
    public static final String MWFM_VAR 		= "MWFM_VAR";
    public static final String ACTIVATOR_ETC 		= "ACTIVATOR_ETC";
    public static final String ACTIVATOR_VAR 		= "ACTIVATOR_VAR";
    public static final String ID 		        = "id";
    public static final String WORKFLOW 		= "workflow";
    public static final String QUEUE 		    = "queue";
    public static final String EXPAND 	        = "expand";
    public static final String COLLAPSE 	    = "collapse";
    public static final String ORDER 		    = "order";
    public static final String TYPE 		    = "type";
    public static final String NAME 		    = "name";
    public static final String IMAGE 		    = "image";
    public static final String IMAGE_SIZE_DIR   = "image_size_directory";
    public static final String IMAGE_DEFAULT_DIR   = "16"; // Never change this initial setting;
    /**
     * UTF-8 is a charset that every Java platform must support, so passing this name to methods
     * such as URLEncoder.encode(String, String) or String.getBytes(String) never raises
     * UnsupportedEncodingException.
     */
    public static final String ENCODING 		= "UTF-8";
    public static final String DATASOURCE 	= "dataSource";
    public static final String DATASOURCE_INVENTORY 	= "dataSourceInventory";
    public static final String USERNAME 		    = "username";
    public static final String PASSWORD 	        = "password";
    public static final String REFRESH 	        = "refresh";
    public static final String UPDATE 	= "Update";
    public static final String FIRST_TIME_LOGIN_ATT = "firsttimelogin";
    public static final String HPSA_USER 	        = "hpsa_user";
    public static final String HPSA_PASSWORD 	        = "hpsa_password";
    public static final String HPSA_ENCRYPTED_PASSWORD 	        = "hpsa_encrypted_password";
    public static final String HPSA_REDIRECT 	        = "redirect";
    public static final String LOG_DIRECTORY      = "log_dir";
    public static final String FORMAT_TEXT      = "format_text";
    public static final String CONFIG_DIR      = "config";
    /**
     * Equals INVENTORY_DIR followed by XML_EXTENSION: "inventoryTree" + ".xml" gives
     * "inventoryTree.xml".
     */
    public static final String INVENTORY_FILE 	= "inventoryTree.xml";
    public static final String INVENTORY_DIR 	= "inventoryTree";
    public static final String XML_EXTENSION 	= ".xml";
    public static final String USE_IA_DB = "db_mwfm_only_flag";
    public static final String MWFM_TESTS       = "mwfm_tests";
    public static final String TESTS            = "tests";
    public static final String TEST_DIRECTORY      = "tests_dir";
    /**
     * The four JMS keys below share the "jmsListener_" prefix, while this port key uses
     * "socketListener_".
     */
    public static final String TEST_PORT      = "socketListener_port";
    public static final String TEST_JMS_JNDI_URL      = "jmsListener_jndi_url";
    public static final String TEST_JMS_DESTINATION      = "jmsListener_jms_destination";
    public static final String TEST_JMS_INITIALCONTEXT_FACTORY      = "jmsListener_jndi_initialcontext_factory";
    public static final String TEST_JMS_CONNECTION_FACTORY      = "jmsListener_connection_factory";
    public static final String TRACK_REFRESH_RATE = "track_refresh_rate";
    public static final String JOB_REFRESH_RATE = "job_refresh_rate";
    public static final String JOB_REFRESH_FLAG = "job_refresh_flag";
    /**
     * The defaults here are stored as text, not as numbers, so any numeric use has to parse them
     * first. For example, Integer.parseInt("45") gives 45, and DEFAULT_TRACK_REFRESH_RATE gives 10
     * in the same way.
     */
    public static final String DEFAULT_JOB_REFRESH_RATE = "45";
    public static final String DEFAULT_TRACK_REFRESH_RATE = "10";
    public static final String AUTO_LOGOUT_TIME = "auto_logout_time";
    public static final String AUTO_LOGOUT_WARNING_TIME = "auto_logout_warning_time";
    public static final String AUTO_LOGOUT_ABORT_TIME = "auto_logout_abort_time";
    /**
     * Also text, and negative; Integer.parseInt turns it into -1.
     */
    public static final String AUTO_LOGOUT_TIME_DEFAULT = "-1";
    public static final String TRACK_URL = "track_url";
    public static final String ACTIVATION = "ACTIVATION";
    public static final String TEST_JSP 		= "test_jsp";
    public static final String INV_JSP_DIR 		= "jsp_dir";
    public static final String CUSTOMIZE_JSPS 		= "customizeAskForNodeJSP";
    public static final String AUDIT_TRAIL 		= "display_auditInfo";
    public static final String DISPLAY_STATISTICS 		= "display_statistics";
    public static final String CASEPACKET_NAME = "casepacket_name";
    public static final String CASEPACKET_LABEL = "casepacket_label";
    public static final String JOB_FIELD_ORDER      = "job_field_order";
    public static final String RUNNING_JOBS         = "Running Jobs";
    public static final String SCHEDULED_JOBS         = "scheduled_jobs";
    public static final String AUDIT_FIELD_ORDER    = "audit_field_order";
    public static final String MESSAGE_FIELD_ORDER  = "messages_field_order";
    public static final String JOB_RECORDS_MAX      = "job_records_max_records";
    public static final String JOB_RECORDS_TRUNCATE = "job_records_truncate";
    public static final String AUDIT_MESSAGES_MAX   = "audit_messages_max_records";
    public static final String LOG_FIELD_ORDER      = "log_field_order";
    public static final String TRANSACTION_RECORDS_MAX      = "active_trans_max_records";
    public static final String TRANSACTION_FIELD_ORDER      = "active_transactions_field_order";
    public static final String MESSAGES_MAX         = "messages_max_records";
    public static final String SERVICES_RECORDS_MAX = "services_max_records";
    public static final String FULL_TIME_FORMAT = "full_time_format";
    /**
     * Ends in an underscore, so it forms a complete key only after something is appended. For
     * example, "queue_interactable_" + "q1" gives "queue_interactable_q1".
     */
    public static final String QUEUE_INTERACT = "queue_interactable_";
    /**
     * Works as a prefix in the same way as QUEUE_INTERACT. For example, "queue_hidden_" + "q1"
     * gives "queue_hidden_q1".
     */
    public static final String QUEUE_HIDDEN = "queue_hidden_";
    public static final String COUNTER_REFRESH_RATE = "counter_refresh_rate";
    public static final String DEFAULT_COUNTER_REFRESH_RATE = "4";
    /**
     * The two values that follow, "ON" and "OFF", are upper case, and String.equals is
     * case-sensitive, so "on" matches neither of them. Use equalsIgnoreCase if lower case must be
     * accepted.
     */
    public static final String REFRESH_FUNCTIONALITY_SWITCHER = "refresh_functionality_switcher";
    public static final String REFRESH_FUNCTIONALITY_SWITCHER_ON = "ON";
    public static final String REFRESH_FUNCTIONALITY_SWITCHER_OFF = "OFF";
    public static final String MESSAGES_READ_COUNT_FREQUENCY = "messages_read_count_frequency";
    public static final String MESSAGES_WARNING_LEVELS = "messages_warning_levels";
    public static final String AUDIT_MESSAGES_WARNING_LEVELS = "audit_messages_warning_levels";
    public static final String DB_MESSAGES_WARNING_LEVELS = "db_messages_warning_levels";
    public static final String STAT_SERVLET_WORKFLOWS = "stat_servlet_workflows";
    /**
     * Unlike the other keys, this one embeds a JSP file name inside the key text.
     */
    public static final String SESSION_QUEUE = "selected_queue_saShowJobs.jsp";
    /**
     * Paired with the two values below, "new" and "edit".
     */
    public static final String OPERATION 		= "operation";
    public static final String OPERATION_NEW 	= "new";
    public static final String OPERATION_EDIT 	= "edit";
    /**
     * These six localized labels are read once through MsgHandler, and each one is paired with the
     * PERIOD_*_VAL code of the same unit below.
     */
    public static final String PERIOD_SEC = MsgHandler.getString("333","Second");
    public static final String PERIOD_MIN = MsgHandler.getString("334","Minute");
    public static final String PERIOD_HOUR = MsgHandler.getString("335","Hour");
    public static final String PERIOD_DAY = MsgHandler.getString("336","Day");
    public static final String PERIOD_WEEK = MsgHandler.getString("337","Week");
    public static final String PERIOD_MONTH = MsgHandler.getString("338","Month");

    /**
     * The codes run in steps of one from second (1) to month (6), so their order matches the order
     * of the units. For example, PERIOD_DAY_VAL minus PERIOD_SEC_VAL is 3.
     */
    public static final int PERIOD_SEC_VAL   = 1;
    public static final int PERIOD_MIN_VAL   = 2;
    public static final int PERIOD_HOUR_VAL  = 3;
    public static final int PERIOD_DAY_VAL   = 4;
    public static final int PERIOD_WEEK_VAL  = 5;
    public static final int PERIOD_MONTH_VAL = 6;

    /**
     * Localized labels whose codes follow just below.
     */
    public static final String REPEATING_ABSOLUTE =  MsgHandler.getString("1146","Absolute");
    public static final String REPEATING_RELATIVE = MsgHandler.getString("1147","Relative");
    /**
     * These codes run in the opposite order to the labels above: Relative is 1 and Absolute is 2.
     */
    public static final int REPEATING_ABSOLUTE_VAL   = 2;
    public static final int REPEATING_RELATIVE_VAL   = 1;

    /**
     * The text comes from MsgHandler when Constants is initialized, so comparing input against
     * these fields depends on that localized text rather than on the literal "Yes" or "No".
     */
    public static final String START_MISSED_SCHEDULINGS_YES = MsgHandler.getString("14","Yes");
    public static final String START_MISSED_SCHEDULINGS_NO = MsgHandler.getString("15","No");

    /**
     * Plain int values, unlike the string keys around them.
     */
    public static final int WIDTH				= 700;
    public static final int HEIGHT				= 600;
    public static final int TOP					= 150;
    public static final int LEFT				= 150;
    public static final String HOSTNAME 			= "hostname";
    public static final String ONLINESTATE 		= "onlinestate";
    public static final String SUSPENDSTATE 		= "suspendstate";
    public static final String LOCKSTATE 			= "lockstate";
    public static final String TAKEOVER 			= "takeover";
    public static final String STATUS 			= "status";
    public static final String NODEINFORMATION	= "nodeinformation";
    public static final String NODEINFORMATIONSIZE	= "nodeinformationsize";
    public static final String SITENODEINFORMATION	= "sitenodeinformation";
    public static final String SITESTATEINFORMATION	= "sitestatusinformation";
    public static final String CLUSTERSTATUS	= "clusterstatus";
    public static final String NODEIMAGE      = "nodeimage";
    public static final String FRAMEWIDTH     = "framewidth";
    public static final String FRAMEHEIGHT    = "frameheight";
    public static final String DBFAILURE	= "dbFailure";
    public static final String MESSAGE			= "message";
    public static final String NODE_ORIGINALLY_CONFIGURED  = "NODE_ORIGINALLY_CONFIGURED";
    public static final String NODE_CURRENTLY_CONFIGURED  = "NODE_CURRENTLY_CONFIGURED";
    public static final String INTERFACE		= "INTERFACE";
    public static final String VIRTUALIPSETUP  = "virtualipsetup";
    public static final String VIRTUALIP            = "VIRTUALIP";
    public static final String VIRTUAL_IP_MOVED			= "virtualIPMoved";
    public static final String RECEPIENT_HOST			= "recipientHost";
    public static final String VIRTUAL_IP_SELECTED			= "virtualipselected";
    public static final String RECEPIENT_HOST_SELECTED  = "recipienthostselected";
    public static final String USE_RANDOM_COLOR  = "use_random_color";
    public static final String CLASSIC_INVENTORY_VIEW  = "classic_inventory_view";
    public static final String TREEVIEWS_STRUCTURE  = "treeView_structure";
    public static final String UMM  = "umm";
    public static final String TEAM_ENABLED  = "teamenabled";
    public static final String TEAM_ADMIN  = "teamadmin";
    public static final String TEAM_NAME  = "teamname";
    // priority_value is the variable under view resources which the
    // selected value of priority select menu binds to.
    // It is also used as a request parameter which is handed back when
    // user clicks Add button.
    public static final String PRIORITY_VALUE = "priority_value";
    // The variable under view resources which the priority name binds to.
    public static final String PRIORITY_NAME = "priority_name";
    public static final String WEBROOT = "webRoot";

    /**
     * Key for the interaction kind. Its int codes are ASKFOR_USER_INTERACTION and
     * FAILURE_USER_INTERACTION, defined below.
     */
    public static final String INTERACTION_TYPE = "interaction_type";
    public static final String OUTPUT_VALUE = "outputvalue";
    public static final String OUTPUT_NAME = "outputname";
    public static final String FAILURE_OPTION = "failureoption";
    public static final String OTHER_OPTIONAL_VALUES  = "OtherOptionalValues";
    /**
     * The two codes are distinct, 0 and 1, so code that branches on an int interaction type can
     * tell the ask-for case from the failure case.
     */
    public static final int ASKFOR_USER_INTERACTION = 0;
    public static final int FAILURE_USER_INTERACTION = 1;
    public static final String CUSTOMIZE_UIDIALOG_NODE_JSPS 		= "customizeGenericUIDialogNodeJSP";

    //CSS
    public static final String CLASS_UNHIDDEN = "unhidden";
    public static final String CLASS_HIDDEN = "hidden";
    /**
     * These paths use XPath abbreviated syntax, with element names separated by slashes, and they
     * start at an Interaction element. The connection details sit under ConnectionUrl, and the
     * phase results sit under Output.
     */
    public static final String hostPath     = "Interaction/ConnectionUrl/Host";
    public static final String portPath     = "Interaction/ConnectionUrl/Port";
    public static final String protocolPath = "Interaction/ConnectionUrl/Protocol";
    /**
     * Connect, Rollback and Disconnect each keep their Command directly under the phase element.
     * Activate instead splits it into Do/Command and Undo/Command.
     */
    public static final String connectExceptionPath = "Interaction/Output/Connect/Exception";
    public static final String connectDoCommandPath = "Interaction/Output/Connect/Command";
    public static final String activateExceptionPath = "Interaction/Output/Activate/Exception";
    /**
     * Extends activateExceptionPath by one step: activateExceptionPath + "/" + REASON gives
     * exactly this string.
     */
    public static final String activateExceptionReasonPath = "Interaction/Output/Activate/Exception/Reason";
    public static final String activateDoCommandPath = "Interaction/Output/Activate/Do/Command";
    public static final String activateUnDoCommandPath = "Interaction/Output/Activate/Undo/Command";
    public static final String rollBackExceptionPath = "Interaction/Output/Rollback/Exception";
    /**
     * Likewise rollBackExceptionPath + "/" + REASON equals this path.
     */
    public static final String rollBackExceptionReasonPath = "Interaction/Output/Rollback/Exception/Reason";
    public static final String rollBackDoCommandPath = "Interaction/Output/Rollback/Command";
    public static final String disConnectExceptionPath = "Interaction/Output/Disconnect/Exception";
    public static final String disConnectDoCommandPath = "Interaction/Output/Disconnect/Command";
    public static final String inputXMLPath = "Interaction/InputXml";
    public static final String CLI_ERROR_CLASS  = "clierror";
    public static final String TABLE_ROW_CLASS = "tableRow";
    public static final String TABLE_HEADING_CLASS = "tableHeading";
    /**
     * These names are the same as the path segments above. For example, "Interaction/Output/" +
     * ACTIVATE + "/" + EXCEPTION rebuilds activateExceptionPath.
     */
    public static final String ACTIVATE = "Activate";
    public static final String  ROLLBACK = "Rollback";
    public static final String CONNECT = "Connect";
    public static final String DISCONNECT = "Disconnect";
    public static final String EXCEPTION = "Exception";
    public static final String REASON = "Reason";
    /**
     * The leading "@" marks an attribute step in XPath, so appending "/" + STARTTIME_ATTR to an
     * element path selects that element's startTime attribute.
     */
    public static final String STARTTIME_ATTR = "@startTime";
    public static final String ENDTIME_ATTR = "@endTime";
    public static final String REQUEST = "Request" ;
    public static final String REQUEST_DESCRIPTION = "RequestDescription";
    public static final String RESPONSE = "Response" ;
    public static final String TIME_ATTR = "@time";
    public static final String TYPE_ATTR = "@type";
    public static final String ERROR_ATTR = "@error";
    /**
     * Plain English literals with spaces. Unlike the MsgHandler-based labels, they are not
     * localized.
     */
    public static final String COMMAND_SENT = "Command Sent";
    public static final String COMMAND_DESCRIPTION = "Description";
    public static final String  COMMAND_TYPE  = "Command Type";
    public static final String RESPONSE_RECEIVED  = "Response Received";
    public static final String START_TIME  = "Start Time";
    public static final String END_TIME = "End Time";
    public static final String DURATION  = "Duration";
    /**
     * Same text as COMMAND_DESCRIPTION. DESCRIPTION further down holds localized text that need
     * not match either of them.
     */
    public static final String CLI_INPUT_COMMAND_DESCRIPTION = "Description";
    public static final String CLI_INPUT_ACTIVATION_COMMANDS = "Activation commands";
    public static final String CLI_INPUT_ROLLBACK_COMMANDS  = "Rollback commands";

    /**
     * Non-SOV record limits default to "200", while the matching sov limits below default to "50".
     * All of them are text that must be parsed before use.
     */
    public static final String DEFAULT_JOB_RECORDS_MAX = "200";
    /**
     * The text "0"; Integer.parseInt gives 0.
     */
    public static final String DEFAULT_JOB_RECORDS_TRUNCATE = "0";
    public static final String DEFAULT_AUDIT_MESSAGES_MAX = "200";
    public static final String DEFAULT_MESSAGES_MAX = "200";
    public static final String DEFAULT_SERVICES_RECORDS_MAX = "200";
    public static final String DEFAULT_TRANSACTIONS_MAX = "200";
    /**
     * The sov keys that follow name the field lists and record limits. The DEFAULT_SOV_* entries
     * give their text defaults.
     */
    public static final String SOV = "sov";
    public static final String SOV_QUERY_FIELDS = "sov_query_fields";
    public static final String SOV_MESSAGE_FIELDS = "sov_message_fields";
    public static final String SOV_AUDIT_FIELD_ORDER = "sov_audit_fields";
    public static final String SOV_TX_FIELD_ORDER = "sov_active_tx_fields";
    public static final String SOV_JOB_MAX_RECORDS =  "sov_job_max_records";
    public static final String SOV_MESSAGES_MAX_RECORDS =  "sov_messages_max_records";
    public static final String SOV_AUDIT_MAX_RECORDS =  "sov_audit_max_records";
    public static final String SOV_TX_MAX_RECORDS = "sov_tx_max_records";
    public static final String SOV_SCHEDULED_JOBS = "sov_scheduled_jobs";
    /**
     * Each sov limit default is "50", a quarter of the 200 used for the matching non-SOV limits.
     */
    public static final String DEFAULT_SOV_JOB_MAX_RECORDS =  "50";
    public static final String DEFAULT_SOV_MESSAGES_MAX_RECORDS =  "50";
    public static final String DEFAULT_SOV_AUDIT_MAX_RECORDS =  "50";
    public static final String DEFAULT_SOV_TX_MAX_RECORDS = "50";
    /**
     * Five names separated by commas with no spaces, so splitting on "," yields the names
     * unchanged.
     */
    public static final String DEFAULT_SOV_QUERY_FIELDS = "sov_job_id,sov_service_id,sov_order_id,sov_type,sov_state";
    /**
     * The concatenation produces 11 names. The joined piece starts with a space, so the result
     * contains "sov_post_time, sov_type", and a split on "," leaves " sov_type" until it is
     * trimmed.
     */
    public static final String DEFAULT_SOV_MESSAGE_FIELDS = "sov_job_id,sov_queue,sov_service_id,sov_order_id,sov_hostname,sov_workflow,sov_post_time," +
        " sov_type,sov_state,sov_step,sov_message";
    /**
     * The two pieces join with no space, giving "sov_date,sov_event_type", for 11 names in all.
     */
    public static final String DEFAULT_SOV_AUDIT_FIELDS = "sov_job_id,sov_identifier,sov_hostname,sov_workflow,sov_order_id,sov_type,sov_state,sov_date," +
        "sov_event_type,sov_step,sov_message";
    /**
     * The nine names are separated by ", ", so every name after the first starts with a space when
     * split on ",".
     */
    public static final String DEFAULT_SOV_JOB_FIELDS = "sov_job_id, sov_service_id, sov_order_id, sov_hostname, sov_workflow, sov_start_time, sov_type, sov_state, sov_step";
    /**
     * The joined pieces make 14 names, separated by ", " like the job list.
     */
    public static final String DEFAULT_SOV_SCHED_FIELDS = "sov_job_id, sov_service_id, sov_order_id, sov_workflow, sov_type, sov_state, sov_start_time, " +
        "sov_repeating_period, sov_end_repeating, sov_repeating_type, sov_group_id, sov_status, sov_description, sov_start_missed_instances";
    /**
     * Eleven names separated by ", ".
     */
    public static final String DEFAULT_SOV_TX_FIELDS = "sov_job_id, sov_service_id, sov_order_id, sov_workflow, sov_act_start_time, sov_priority, sov_atomic_task, sov_lock_status, sov_lock_arguments, sov_hostname, sov_tx_state";
    /**
     * Every name in the default field lists above equals one of these labels. Three of the labels,
     * sov_message_id, sov_audit_id and sov_transaction_id, appear in none of those lists.
     */
    public static final String JOB_ID_LABEL = "sov_job_id";
    public static final String SERVICE_ID_LABEL = "sov_service_id";
    public static final String ORDER_ID_LABEL = "sov_order_id";
    public static final String WORKFLOW_LABEL = "sov_workflow";
    public static final String HOST_NAME_LABEL = "sov_hostname";
    public static final String WORKFLOW_TYPE_LABEL = "sov_type";
    public static final String WORKFLOW_STATE_LABEL = "sov_state";
    public static final String START_TIME_LABEL = "sov_start_time";
    public static final String STEP_LABEL = "sov_step";
    public static final String REPEATING_LABEL = "sov_repeating_period";
    public static final String END_REPEATING_LABEL = "sov_end_repeating";
    public static final String GROUP_ID_LABEL = "sov_group_id";
    public static final String STATUS_LABEL = "sov_status";
    public static final String DESCRIPTION_LABEL = "sov_description";
    public static final String REPEATING_TYPE_LABEL = "sov_repeating_type";
    public static final String START_MISSED_JOBS_LABEL = "sov_start_missed_instances";
    public static final String QUEUE_LABEL = "sov_queue";
    public static final String POST_TIME_LABEL = "sov_post_time";
    public static final String MESSAGE_LABEL = "sov_message";
    public static final String MESSAGE_ID_LABEL = "sov_message_id";
    public static final String AUDIT_ID_LABEL = "sov_audit_id";
    public static final String IDENTIFIER_LABEL = "sov_identifier";
    public static final String EVENT_TYPE_LABEL = "sov_event_type";
    public static final String DATE_LABEL = "sov_date";
    /**
     * Its text, "sov_transaction_id", differs from TX_SEQ ("sov_tx_seq") further down, so the two
     * keys address different entries.
     */
    public static final String TX_SEQ_LABEL = "sov_transaction_id";
    public static final String PRIORITY_LABEL = "sov_priority";
    public static final String ACT_START_TIME_LABEL = "sov_act_start_time";
    public static final String ATOMIC_TASK_LABEL = "sov_atomic_task";
    public static final String LOCK_STATUS_LABEL = "sov_lock_status";
    public static final String LOCK_ARGS_LABEL = "sov_lock_arguments";
    public static final String TX_STATE_LABEL = "sov_tx_state";
    /**
     * Paired with the two values below, "normal" and "debug".
     */
    public static final String START_MODE = "startmode";
    public static final String STARTMODE_NORMAL = "normal";
    public static final String STARTMODE_DEBUG = "debug";
    /**
     * Localized headings, read once through MsgHandler when the interface is initialized.
     */
    public static final String IDENTIFIER = MsgHandler.getString("619", "Identifier");
    public static final String TIMESTAMP = MsgHandler.getString("926", "Timestamp");
    public static final String JOBID = MsgHandler.getString("146", "Job Id");
    public static final String DESCRIPTION = MsgHandler.getString("9", "Description");
    /**
     * These object names use the upper-case "SOV_" prefix, unlike the lower-case "sov_" field
     * labels.
     */
    public static final String SERVICE_QUERY_BEAN = "SOV_ServicesQueryBean";
    public static final String RJ_BEAN = "SOV_RunningJobsBean";
    public static final String QUEUES = "SOV_QUEUES";
    public static final String TAB_LISTENER = "SOV_ValueChangeListener";
    public static final String SCH_BEAN = "SOV_ScheduledJobsBean";
    public static final String URL_BEAN = "SOV_URLParametersBean";
    public static final String MISC_BEAN = "SOV_Misc";
    public static final String TAB_SELECTION = "SOV_TabSelectionBean";
    public static final String QUERY_PARAMS = "SOV_QUERY_PARAMS";
    public static final String QUEUE_NAME_PARAM = "selectedQueueTab";
    public static final String RJ_TAB = "runningJobsTab";
    public static final String SJ_TAB = "scheduledJobsTab";
    public static final String QJ_TAB = "queueTab";
    public static final String SCHED_MOD_CONFIGURED = "modConfigured";
    public static final String AUDIT_ENABLED = "auditEnabled";
    /**
     * Same text as URL_JOBS_TAB ("jobsTab").
     */
    public static final String JOBS_TAB = "jobsTab";
    public static final String MESSAGES_TAB = "messagesTab";
    public static final String AUDIT_TAB = "auditTab";
    public static final String TX_TAB = "transactionsTab";
    public static final String SOV_AUDIT_COLUMNS = "audit_columns";
    public static final String SOV_JOBS_COLUMNS = "jobs_columns";
    public static final String SOV_SCHED_COLUMNS = "sched_columns";
    public static final String SOV_MESSAGES_COLUMNS = "messages_columns";
    public static final String SOV_QUEUE_COLUMNS = "queue_columns";
    public static final String SOV_TX_COLUMNS = "tx_columns";
    /**
     * Resource bundle base names with dots. ResourceBundle.getBundle treats the dots as package
     * separators, so "jsf_resources.sovRB" resolves to sovRB in the jsf_resources package.
     */
    public static final String SOV_RESOURCE_BUNDLE = "jsf_resources.sovRB";
    public static final String DEBUG_RESOURCE_BUNDLE = "jsf_resources.debugGUIRB";
    public static final String ONLINENODES_CONENCTEDDB = "ONLINENODES_CONENCTEDDB";
    public static final String BUSINESS_CALENDAR_RESOURCE_BUNDLE = "jsf_resources.businessCalendarGUIRB";
    /**
     * Paired with the two format values below, "12hr" and "24hr".
     */
    public static final String BUSINESS_CALENDAR_TIME_FORMAT = "business_calendar_time_format";
    public static final String BUSINESS_CALENDAR_TIME_FORMAT_TWELVE = "12hr";
    public static final String BUSINESS_CALENDAR_TIME_FORMAT_TWENTY_FOUR = "24hr";

    public static final String WORKAREA_MENU = "WorkArea_Menus";
    public static final String WORKAREA_SUBMENU = "WorkArea_SubMenus";
    public static final String TOOLS_MENU = "Tools_Menus";
    public static final String TOOLS_SUBMENU = "Tools_SubMenus";
    public static final String SELECT_MENU = "_Select_Menu_";
    public static final String TX_SEQ = "sov_tx_seq";
    public static final String LOGIN_REQUEST = "login_request";
    public static final String LOGIN_URLS = "login_urls";
    public static final String LOGIN_PAGE = "login_page";
    public static final String LOGOUT_URLS = "logout_urls";
    public static final String LOGIN_URL = "/activator/jsp/login.jsp";
    public static final String ORIGINAL_URL = "original_url";
    public static final String URL_PARAMETERS = "url_parameters";
    /**
     * The five URL parameter names line up with the component ids in the servicesQueryForm entries
     * below: jobId, serviceId, orderId, type and state.
     */
    public static final String URL_PARAM_JOB_ID = "jobId";
    public static final String URL_PARAM_SERVICE_ID = "serviceId";
    public static final String URL_PARAM_ORDER_ID = "orderId";
    public static final String URL_PARAM_TYPE = "type";
    public static final String URL_PARAM_STATE = "state";
    public static final String URL_JOBS_TAB = "jobsTab";
    public static final String URL_RESULTS_TAB = "resultsTab";
    /**
     * JSF client ids take the form "form:component", using JSF's default ":" separator. For
     * example, "resultsTabForm:jobIdHidden" addresses jobIdHidden inside resultsTabForm.
     */
    public static final String JOB_ID_HIDDEN = "resultsTabForm:jobIdHidden";
    public static final String SERVICE_ID_HIDDEN = "resultsTabForm:serviceIdHidden";
    public static final String ORDER_ID_HIDDEN = "resultsTabForm:orderIdHidden";
    public static final String TYPE_HIDDEN = "resultsTabForm:typeHidden";
    public static final String STATE_HIDDEN = "resultsTabForm:stateHidden";

    /**
     * The same id form for servicesQueryForm. Its first five component ids equal the URL_PARAM_*
     * names above.
     */
    public static final String JOB_ID_FROM_SERVICES_QUERY_FORM = "servicesQueryForm:jobId";
    public static final String SERVICE_ID_FROM_SERVICES_QUERY_FORM ="servicesQueryForm:serviceId";
    public static final String ORDER_ID_FROM_SERVICES_QUERY_FORM ="servicesQueryForm:orderId";
    public static final String TYPE_FROM_SERVICES_QUERY_FORM = "servicesQueryForm:type";
    public static final String STATE_FROM_SERVICES_QUERY_FORM ="servicesQueryForm:state";
    public static final String SELECTED_JOBS_TAB = "resultsTabForm:selectedJobsTab";
    public static final String SELECTED_RESULTS_TAB = "resultsTabForm:selectedResultsTab";
    public static final String SELECTED_RESULTS_TAB_QUERY_FORM = "servicesQueryForm:resultsTab";
    public static final String SELECTED_JOBS_TAB_QUERY_FORM = "servicesQueryForm:jobsTab";
    public static final String RESET = "servicesQueryForm:reset";
    public static final String MAX_STORED_SEARCHES = "max_stored_searches";
    /**
     * These defaults are int values, unlike the text defaults earlier in the interface, so they
     * need no parsing.
     */
    public static final int DEFAULT_MAX_STORED_SEARCHES_VALUE = 5;
    public static final String MAX_FILTERS = "max_filters";
    public static final int DEFAULT_MAX_FILTERS_VALUE = 5;
    public static final String MAX_RETURNED_SEARCH_VALUES = "max_returned_values";
    /**
     * An int default of 2000, ten times the text record limits of "200".
     */
    public static final int DEFAULT_MAX_RETURNED_SEARCH_VALUES = 2000;
    public static final String DEBUG_QUEUE_NAME_PARAM = "debug_queue_name";
    /**
     * Same text as STARTMODE_DEBUG ("debug").
     */
    public static final String DEFAULT_DEBUG_QUEUE_NAME = "debug";
    public static final String DIAGRAM_MAX_ELEMENTS = "diagram_max_elements";
    /**
     * Back to a text default, so it has to be parsed like the other string limits:
     * Integer.parseInt gives 200.
     */
    public static final String DEFAULT_DIAGRAM_MAX_ELEMENTS = "200";
}
