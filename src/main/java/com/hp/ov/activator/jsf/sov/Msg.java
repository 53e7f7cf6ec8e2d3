/*
 * Constant keys for the resource bundle named below, passed to PropertyBean.writeGrowlMessage,
 * which looks up each one for the request locale and formats it with MessageFormat. Each operation
 * has a summary key and a matching _DESC key for the detail text, with a separate success pair and
 * failure pair.
 */
package com.hp.ov.activator.jsf.sov;

public class Msg 
{
	/**
	 * This is a bundle base name, not a message key; writeGrowlMessage falls back to the English
	 * bundle when none exists for the request locale.
	 */
	public static final String SOV_RESOURCE_BUNDLE 				= "jsf_resources.sovRB";
	
	public static final String MSG_DELETE_SUCCESS				= "delete_msg_success";
	/**
	 * MessagesBean passes the message id and queue name as arguments 0 and 1 for this description.
	 */
	public static final String MSG_DELETE_SUCCESS_DESC			= "delete_msg_success_desc";
	
	public static final String MSG_DELETE_FAIL					= "delete_msg_fail";
	public static final String MSG_DELETE_FAIL_DESC				= "delete_msg_fail_desc";

	public static final String MSGS_DELETE_SUCCESS				= "delete_msgs_success";
	/**
	 * MessagesBean passes no arguments for this description, while the failure description gets
	 * the exception message as argument 0.
	 */
	public static final String MSGS_DELETE_SUCCESS_DESC			= "delete_msgs_success_desc";
	
	public static final String MSGS_DELETE_FAIL					= "delete_msgs_fail";
	public static final String MSGS_DELETE_FAIL_DESC			= "delete_msgs_fail_desc";
	
	public static final String STOP_JOB_SUCCESS					= "stop_job_success";
	public static final String STOP_JOB_SUCCESS_DESC			= "stop_job_success_desc";
	
	public static final String STOP_JOB_FAIL					= "stop_job_fail";
	public static final String STOP_JOB_FAIL_DESC				= "stop_job_fail_desc";
	
	public static final String START_SCHED_JOB_SUCCESS			= "start_sched_job_success";
	public static final String START_SCHED_JOB_SUCCESS_DESC		= "start_sched_job_success_desc";
	
	public static final String START_SCHED_JOB_FAIL				= "start_sched_job_fail";
	public static final String START_SCHED_JOB_FAIL_DESC		= "start_sched_job_fail_desc";
	
	public static final String DELETE_SCHED_JOB_SUCCESS			= "delete_sched_job_success";
	public static final String DELETE_SCHED_JOB_SUCCESS_DESC	= "delete_sched_job_success_desc";
	
	public static final String DELETE_SCHED_JOB_FAIL			= "delete_sched_job_fail";
	public static final String DELETE_SCHED_JOB_FAIL_DESC		= "delete_sched_job_fail_desc";

}
