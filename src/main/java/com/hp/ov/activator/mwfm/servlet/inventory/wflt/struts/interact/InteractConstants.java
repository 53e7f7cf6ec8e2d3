/*
 * Gathers string keys and fixed values shared by the interact servlets, which implement this
 * interface so they can use the names unqualified. Some name session attributes, such as the
 * WFManager under MWFM_SESSION and the spainInventoryBean under SPAIN_INVENTORY_BEAN. Others name
 * request parameters, configuration settings and directories. The period labels and MULT_ values
 * turn a time amount into seconds. Fields of an interface are implicitly public, static and final,
 * so the modifiers written here add nothing.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.wflt.struts.interact;

import com.hp.ov.activator.mwfm.engine.WFManagerConstants;

public interface InteractConstants {
    //  Constants for ServiceActivator
    static final public String NUM_VERSION            = WFManagerConstants.MWFM_VERSION;
    /**
     * Built when the class loads from the engine's version constant, so this label follows that
     * value without edits here.
     */
    static final public String VERSION                = "HP Service Activator " + NUM_VERSION;
    static final public String USER                   = "user";
    static final public String DISPLAY_USER           = "display_user";
    static final public String MWFM_SESSION           = "mwfm_session";
    static final public String MWFM_SERVICES          = "mwfm_services";
    /**
     * Holds the same string as MWFM_SERVICES, so both names read and write the same key.
     */
    static final public String IS_ADMIN               = MWFM_SERVICES;
    static final public String MWFM_JOB_DESCRIPTOR    = "mwfm_job_descriptor";
    static final public String MWFM_QUEUE             = "mwfm_queue";
    static final public String MWFM_SENDCASEPKT       = "sendCasePacket";
    static final public String MWFM_TREE              = "mwfm_tree";
    static final public String MWFM_ETC               = "MWFM_ETC";
    static final public String ACTIVATOR_ETC          = "ACTIVATOR_ETC";
    /**
     * ID, WORKFLOW and QUEUE are request parameter names. SendCasePacket parses ID as a long,
     * URL-decodes QUEUE, and leaves all three out of the values it passes on.
     */
    static final public String ID                     = "id";
    static final public String WORKFLOW               = "workflow";
    static final public String QUEUE                  = "queue";
    static final public String EXPAND                 = "expand";
    static final public String COLLAPSE               = "collapse";
    static final public String ORDER                  = "order";
    static final public String TYPE                   = "type";
    static final public String NAME                   = "name";
    static final public String IMAGE                  = "image";
    static final public String IMAGE_SIZE_DIR         = "image_size_directory";
    static final public String IMAGE_DEFAULT_DIR      = "16";
    /**
     * SendCasePacket uses this as the request character set and also to URL-decode the queue name;
     * CONTENT_TYPE names the same charset.
     */
    static final public String ENCODING               = "UTF-8";
    static final public String DATASOURCE             = "dataSource";
    static final public String USERNAME               = "username";
    static final public String PASSWORD               = "password";
    static final public String REFRESH                = "refresh";
    static final public String UPDATE                 = "Update";
    static final public String LOG_DIRECTORY          = "log_dir";
    static final public String FORMAT_TEXT            = "format_text";
    static final public String CONFIG_DIR             = "config";
    static final public String INVENTORY_FILE         = "inventoryTree.xml";
    static final public String INVENTORY_DIR          = "inventoryTree";
    static final public String XML_EXTENSION          = ".xml";
    static final public String USE_IA_DB              = "db_mwfm_only_flag";
    static final public String MWFM_TESTS             = "mwfm_tests";
    static final public String TESTS                  = "tests";
    static final public String TEST_DIRECTORY         = "tests_dir";
    static final public String TEST_PORT              = "socketListener_port";
    static final public String TRACK_REFRESH_RATE     = "track_refresh_rate";
    static final public String JOB_REFRESH_RATE       = "job_refresh_rate";
    static final public String TEST_JSP               = "test_jsp";
    static final public String INV_JSP_DIR            = "jsp_dir";
    static final public String CUSTOMIZE_JSPS         = "customizeAskForNodeJSP";
    static final public String AUDIT_TRAIL            = "display_auditInfo";
    static final public String DISPLAY_STATISTICS     = "display_statistics";
    static final public String CASEPACKET_NAME        = "casepacket_name";
    static final public String CASEPACKET_LABEL       = "casepacket_label";
    static final public String JOB_FIELD_ORDER        = "job_field_order";
    static final public String RUNNING_JOBS           = "Running Jobs";
    static final public String SCHEDULED_JOBS         = "scheduled_jobs";
    static final public String AUDIT_MESSAGES_MAX     = "audit_messages_max_records";
    static final public String FULL_TIME_FORMAT       = "full_time_format";
    /**
     * This and QUEUE_HIDDEN end in an underscore, so they are prefixes rather than complete keys.
     */
    static final public String QUEUE_INTERACT         = "queue_interactable_";
    static final public String QUEUE_HIDDEN           = "queue_hidden_";
    static final public String COUNTER_REFRESH_RATE   = "counter_refresh_rate";
    static final public String REFRESH_FUNCTIONALITY_SWITCHER = "refresh_functionality_switcher";
    static final public String STAT_SERVLET_WORKFLOWS = "stat_servlet_workflows";
    static final public String SESSION_QUEUE          = "selected_queue_saShowJobs.jsp";
    static final public String OPERATION              = "operation";
    static final public String OPERATION_NEW          = "new";
    static final public String OPERATION_EDIT         = "edit";
    /**
     * Each period label pairs with the multiplier of the same letter below, which gives the
     * seconds in one unit.
     */
    static final public String PERIOD_S               = "Seconds";
    static final public String PERIOD_M               = "Minutes";
    static final public String PERIOD_H               = "Hours";
    static final public String PERIOD_D               = "Days";
    static final public String PERIOD_W               = "Weeks";
    /**
     * Each value is seconds per unit, built from the one before it: MULT_H is 60*60 = 3600, MULT_D
     * is 3600*24 = 86400 and MULT_W is 86400*7 = 604800, so 3 Days is 3*86400 = 259200 seconds.
     * Keeping them long makes such products long arithmetic.
     */
    static final public long   MULT_S                 = 1l;
    static final public long   MULT_M                 = 60l;
    static final public long   MULT_H                 = MULT_M * 60l;
    static final public long   MULT_D                 = MULT_H * 24l;
    static final public long   MULT_W                 = MULT_D * 7l;

    //  Other constants
    static final public String DATABASE_POOL          = "database_pool";
    static final public String CONTENT_TYPE           = "text/html; charset=UTF-8";
    static final public String SPAIN_INVENTORY_BEAN   = "spainInventoryBean";
    /**
     * SendCasePacket treats any request parameter whose name contains this text as one entry of an
     * indexed field. For "obj_port_2", the text after the last underscore, 2, is the index and
     * "obj_port" is the field name. The values gathered from index 0 upward are passed on as a
     * Vector.
     */
    static final public String OBJ                    = "obj_";
}
