/*
 * Shared names for the workflow Struts actions: forward names, request and session attribute keys,
 * and the prefixes that mark request entries as case packet variables or job parameters. Classes
 * implement the interface to use these names unqualified.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.wflt.struts;

public interface WFLTStrutsConstants {
    /**
     * Forward names passed to ActionMapping.findForward, so each must match a forward configured
     * for the action that returns it.
     */
    public static final String SUCCESS = "success";
    public static final String CREATE_SERVICE = "create_service";
    public static final String UPDATE_SERVICE = "update_service";
    public static final String FAILURE = "failure";
    public static final String NULL_SESSION = "nullSession";
    public static final String FINISH = "finish";
    public static final String INTERACT = "interact";
    public static final String STATUS_UPDATE = "statusUpdate";
    public static final String MWFM_SESSION = "mwfm_session";
    public static final String ADVANCED_MESSAGE_SESSION = "advanced_message_session";
    /**
     * Each key built below starts with this prefix, so WF_NAME is __wfname and WF_ERROR is
     * __wfError.
     */
    public static final String WF_PREFIX = "__";
    public static final String WF_NAME = WF_PREFIX + "wfname";
    public static final String WF_CASEPACKET = WF_PREFIX + "wfCP";
    public static final String SERVICE_JOB_PARAMS = WF_PREFIX + "jobServiceParams";
    public static final String WF_JOBID = WF_PREFIX + "wfJobId";
    public static final String WF_DATASOURCE = WF_PREFIX + "wfDatasource";
    public static final String WF_SERVICE_NAME = WF_PREFIX + "wfServiceName";
    public static final String WF_SERVICE_PK = WF_PREFIX + "wfServicePk";
    public static final String WF_JOB_STATUS = WF_PREFIX + "wfJobStatus";
    public static final String WF_JOB_QUEUE = WF_PREFIX + "wfJobQueue";
    public static final String WF_ERROR = WF_PREFIX + "wfError";
    /**
     * Request entries named with these prefixes are gathered into the case packet and job
     * parameter maps, with the prefix removed.
     */
    public static final String CASE_PACKET_PREFIX = "wfvar__";
    public static final String JOB_SERVICE_PREFIX = "jobparam__";
    public static final String MESSAGES_VECTOR = "messagesVector";
    public static final String TAB_NAME = "tab_name";	
    public static final String DATASOURCE = "datasource";
    public static final String RIMID = "rimid";

}
