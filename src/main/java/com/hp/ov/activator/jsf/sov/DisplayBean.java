/*
 * One table row for the SOV beans: the cell texts, an id, and the source object the row came from.
 * Six constructors each take a different source type and set only the matching field, so the other
 * source getters return null until a setter fills them.
 */
package com.hp.ov.activator.jsf.sov;

import com.hp.ov.activator.mwfm.JobRequestDescriptor;
import com.hp.ov.activator.mwfm.MessageDescriptor;
import com.hp.ov.activator.mwfm.RunningJobDescriptor;
import com.hp.ov.activator.mwfm.ScheduledJobDescriptor;
import com.hp.ov.activator.mwfm.component.AuditRecord;
import com.hp.ov.activator.resmgr.kernel.ActivationQueueBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * POJO for displaying information: a table row holding the
 * displayed data, the underlying bean with more information
 * than the displayed, and an id.
 *
 */
public class DisplayBean implements Serializable {

	private static final long serialVersionUID = -4827986224755583154L;

	/**
	 * Cell texts in configured column order, one per column, as filled by the subclasses'
	 * orderOutput.
	 */
	private ArrayList<String> data;
	private RunningJobDescriptor jobDesc;
	private JobRequestDescriptor jobReqDesc;
	private ScheduledJobDescriptor schedDesc;
	private MessageDescriptor msgDesc;
	private AuditRecord auditRec;
	private ActivationQueueBean txBean;
	/**
	 * Row key: the job id for transaction rows and the audit id for audit rows; stopJobCommon
	 * parses it as a job id.
	 */
	private String id;
	
	public ArrayList<String> getData() { return data; }
	public void setData(ArrayList<String> data) { this.data = data; }
	
	/**
	 * Each constructor keeps the list it is given, so later changes to that list show in the row.
	 */
	public DisplayBean(ArrayList<String> data, RunningJobDescriptor bean, String id) {
		this.data = data;
		this.jobDesc = bean;
		this.id = id;
	}
	
	public DisplayBean(ArrayList<String> data, JobRequestDescriptor bean, String id) {
		this.data = data;
		this.jobReqDesc = bean;
		this.id = id;
	}
	
	public DisplayBean(ArrayList<String> data, ScheduledJobDescriptor bean, String id) {
		this.data = data;
		this.schedDesc = bean;
		this.id = id;
	}
	
	public DisplayBean(ArrayList<String> data, MessageDescriptor bean, String id) {
		this.data = data;
		this.msgDesc = bean;
		this.id = id;
	}
	
	public DisplayBean(ArrayList<String> data, AuditRecord aRecord, String id) {
		this.data = data;
		this.auditRec = aRecord;
		this.id = id;
	}
	
	public DisplayBean(ArrayList<String> data, ActivationQueueBean aQBean, String id) {
		this.data = data;
		this.txBean = aQBean;
		this.id = id;
	}
	
	/**
	 * The setters can attach further sources, so a row may end up holding more than one.
	 */
	public AuditRecord getAuditRec() { return auditRec; }
	public void setAuditRec(AuditRecord auditRec) { this.auditRec = auditRec; }

	public RunningJobDescriptor getJobDesc() { return jobDesc; }
	
	public void setJobDesc(RunningJobDescriptor activation) { this.jobDesc = activation; }

	public JobRequestDescriptor getJobReqDesc() { return jobReqDesc; }
	public void setJobReqDesc(JobRequestDescriptor jobServ) { this.jobReqDesc = jobServ; }

	public ScheduledJobDescriptor getSchedDesc() { return schedDesc; }
	public void setSchedDesc(ScheduledJobDescriptor jobSched) { this.schedDesc = jobSched; }

	public MessageDescriptor getMsgDesc() { return msgDesc; }
	public void setMsgDesc(MessageDescriptor msg) { this.msgDesc = msg; }

	public ActivationQueueBean getTxBean() { return txBean; }
	public void setTxBean(ActivationQueueBean txBean) { this.txBean = txBean; }
	
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
}
