/*
 * Shows one audit record: when built, the request-scoped bean reads the "audit_id" request
 * parameter and fetches that record through AuditDetailService. It converts the record into a
 * MessageData view, with its parameters as a list of ParameterData. Any failure, including a
 * non-numeric id, leaves the message null, so the page receives null from getMessage just as when
 * no id was sent. The inner classes are non-static, so each instance holds its enclosing manager.
 */
package com.hp.ov.activator.jsf.audit;

import com.hp.ov.activator.audit.Audit;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;
import javax.servlet.ServletRequest;

@ManagedBean
@RequestScoped
public class AuditDetailManager implements Serializable {

	private static final long serialVersionUID = -4558055697454164507L;
	/**
	 * Longest parameter value shown in full; a 1500-character value is shown as its first 1000
	 * characters plus "...".
	 */
	public static final int MAX_LENGTH =1000;
    public static final String AUDIT_ID = "audit_id"; 
	
    private AuditDetailService service;
    
	private MessageData message;
	
	/**
	 * All loading happens here, once per request. It needs a current FacesContext whose request is
	 * a ServletRequest.
	 */
	public AuditDetailManager(){
		FacesContext context = FacesContext.getCurrentInstance();
		ServletRequest request = (ServletRequest)context.getExternalContext().getRequest();
		
		// obtain the id
        String auditId = request.getParameter(AUDIT_ID);
        service = new AuditDetailService();
        
        try {
           // A missing parameter gives a null audit without calling the service, and toMessageData
           // then returns null. A value such as "abc" makes Long.valueOf throw
           // NumberFormatException, which is caught below.
           Audit audit = (auditId == null)? null : service.getAuditDetail( Long.valueOf(auditId).longValue() );
           message = toMessageData( audit );
            
		} catch (NumberFormatException e) {
			// A malformed id ends the same way as a record that is not found: the message stays
			// null.
			message = null;
			e.printStackTrace();
		} catch (Exception e) {
			// Covers the Exceptions that AuditDetailService builds from SQL, connectivity and
			// remote failures.
			message = null;
			e.printStackTrace();
		}
	}
	
	public MessageData getMessage(){
		return message;
	}
	
	/**
	 * Returns null for a null audit. The job id becomes text only when hasJobId is true, so 42
	 * becomes "42" and a missing id stays null instead of a default number.
	 */
	private MessageData toMessageData(Audit audit){
		MessageData md = null;
		if (audit!=null){
			// The record's identifier is passed in the serviceId position.
			md = new MessageData(audit.getAuditId(), audit.hasJobId()? audit.getJobId()+"" : null, 
					audit.getIdentifier(), audit.getOrderId(), audit.getHostName(), 
					audit.getUserName(), audit.getWorkflowName(), audit.getDateTime(), 
					audit.getStepName(), audit.getEventType(), audit.getMessage(), audit.getClazz(),
					audit.getWorkflowType(), audit.getWorkflowState());
			// Parameter names are read only when the record reports parameters, and they are added
			// in the order getParameterNames returns.
			if (audit.hasParameters()){
				String[] parameters = audit.getParameterNames();
				for(String parameter : parameters ){
					md.addParameter(parameter, audit.getParameter(parameter));
				}
			}
		}
		return md;
	}
	
	/**
	 * Immutable from outside: there are no setters, and the parameter list can only grow through
	 * the private addParameter, which toMessageData calls. getParameters returns that same list,
	 * not a copy.
	 */
	public class MessageData implements Serializable{
		
		private static final long serialVersionUID = 5925404303450046784L;

		private final long auditId;
		private final String jobId;
		private String serviceId;
		private String orderId;
		private String hostname;
		private String userName;
		private String workflowName;
		private String  workflowState;
		private String  workflowType;
		private Date dateTime;
		private String stepName;
		private String eventType;
		private String message;
		private String clazz;
		private List<ParameterData> parameters;
		
		public MessageData(long auditId, String jobId, String serviceId, String orderId, String hostname, 
				String userName, String workflowName, Date dateTime, String stepName, String eventType, 
				String message, String clazz, String workflowType, String workflowState){
			this.auditId = auditId;
			this.hostname = hostname;
			this.eventType = eventType;
			this.dateTime = dateTime;
			this.jobId = jobId;
			this.userName = userName;
			this.workflowName = workflowName;
			this.stepName = stepName;
			this.message = message;
			this.serviceId = serviceId;
			this.orderId = orderId;
			this.clazz = clazz;
			this.workflowState = workflowState;
			this.workflowType = workflowType;
			parameters = new ArrayList<ParameterData>();
		}
		
		private void addParameter(String name, String value){
			parameters.add(new ParameterData(name, value));
		}
		
		public List<ParameterData> getParameters(){
			return parameters;
		}

		public long getAuditId() {
			return auditId;
		}
		
		public String getJobId() {
			return jobId;
		}
		
		public String getServiceId(){
			return serviceId;
		}

		public String getHostname() {
			return hostname;
		}
		
		public String getWorkflowName(){
			return workflowName;
		}
		
		public String getOrderId(){
			return orderId;
		}

		public String getUserName() {
			return userName;
		}
		
		public String getWorkflowState(){
			return workflowState;
		}
		
		public String getWorkflowType(){
			return workflowType;
		}
		
		public String getStepName() {
			return stepName;
		}

		public String getEventType() {
			return eventType;
		}
		
		public String getClazz() {
			return clazz;
		}

		/**
		 * Formats with the default locale's date-time style, falling back to Date.toString if
		 * formatting throws. A null date gives null.
		 */
		public String getDateTime() {
			String dateText = null;
			if (dateTime!=null){
				try{
					dateText = SimpleDateFormat.getDateTimeInstance().format(dateTime);
				}catch(Exception e){
					dateText = dateTime.toString();
				}
			}
			return dateText;
		}

		public String getMessage() {
			return message;
		}
		
		/**
		 * Shows only the job id and the message, for example "{42, Started}". A null job id prints
		 * as "null".
		 */
		public String toString(){
			return new StringBuffer("{").append(jobId).append(", ").append(message).append("}").toString();
		}
	}
	
	public class ParameterData implements Serializable{
		private static final long serialVersionUID = -6525620981168469229L;
		
		private final String name, value;
		
		public ParameterData(String name, String value) {
			this.name = name;
			this.value = value;
		}
		
		public String getName(){
			return name;
		}
		
		public String getValue(){
			// A 1001-character value becomes 1000 characters plus "...", 1003 in all.
			// isTruncatedValue tells the page when this happened. A null value is returned as
			// null.
			return isTruncatedValue()? value.substring(0, MAX_LENGTH) + "..." : value;
		}
		
		public boolean isTruncatedValue(){
			return (value!=null && value.length() > MAX_LENGTH);
		}
	}
	
}
