/*
 * Builds the audit record table for the SOV view. init reads the row limit and column ids from the
 * session, builds localized headers with sov_audit_id as the type-0 column, and runs auditQuery.
 * auditQuery maps the query-bean parameters onto an AuditFilterContent, queryAudit loads Audit
 * rows into AuditRecord objects, and orderOutput turns each into a DisplayBean keyed by its audit
 * id. A failure while loading is shown as a JSF error message and the previous rows stay.
 */
package com.hp.ov.activator.jsf.sov;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.audit.Audit;
import com.hp.ov.activator.audit.AuditFilterContent;
import com.hp.ov.activator.db.DBUtils;
import com.hp.ov.activator.mwfm.component.AuditRecord;

import java.sql.Connection;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;

/**
 * Audit Bean
 *
 */
@ManagedBean(name="SOV_AuditBean")
@ViewScoped
public class AuditBean extends CommonBean {
	
	private static final long serialVersionUID = -2788096688066684869L;
	/**
	 * Row limit passed to Audit.findAllFiltered; 0 when sov_audit_max_records is absent or empty.
	 */
	int maxRecords = 0;
	
	@PostConstruct
	public void init() {
				
		FacesContext fc = FacesContext.getCurrentInstance();
		Map<String,Object> sessionMap = fc.getExternalContext().getSessionMap();
		String tmpMaxRecords = (String)sessionMap.get("sov_audit_max_records");
		
		if (tmpMaxRecords != null && !tmpMaxRecords.equals("")) {
			// A non-numeric setting makes parseInt throw NumberFormatException out of init.
			maxRecords = Integer.parseInt(tmpMaxRecords);
		}
		
		// Must hold the column ids as a Vector of String; both header building and row building
		// iterate it.
		Vector<String> columnsIds = (Vector<String>) sessionMap.get("audit_columns");
		setConfiguredColumns(columnsIds);
		
		populateWithLocale(fc.getExternalContext().getRequestLocale(), "sov_audit_id");
		auditQuery();
	}
	
	public int getMaxRecords() {
		return maxRecords;
	}

	public void setMaxRecords(int maxRecords) {
		this.maxRecords = maxRecords;
	}
	
	public void auditQuery() {
		
		plnDebug(" AB - 01");
	
		FacesContext context = FacesContext.getCurrentInstance();
		FacesMessage msg = new FacesMessage();
		
		// create queryParamMap and AuditFilterContent
		final HashMap<String,String> queryParamMap = populateQueryParamsFromQueryBean();
		
		// Only the five keys handled in populateFilter narrow the audit search; other parameters
		// have no effect here.
		AuditFilterContent filter = populateFilter(queryParamMap);
		plnDebug(" AB - 09");
		plnDebug(" AB - 10");
		Vector<AuditRecord> records = null;
		try {
			plnDebug(" AB - 11");
			records = queryAudit(filter);
			plnDebug(" AB - 12");
		}catch(Exception e) {
			// Logging
			String statementStr = MessageFormat.format(
					MsgHandler.getString(
							"908", 
							"Exception received while trying to get audit records for query parameters {0} : {1}"), 
							queryParamMap, e.getMessage());
			// Unlike the transaction bean, the message is only shown on the page, not printed;
			// queryAudit has already printed the stack trace.
			msg.setSeverity(FacesMessage.SEVERITY_ERROR);
			
			plnDebug(" AB - 13");
			// Add pop-up
			msg.setSummary(statementStr);
			msg.setDetail(statementStr);
			context.addMessage("errorMessageForm:errorMessage", msg);			
			// Returning here keeps the rows from the previous query.
			return;
		}	
		plnDebug(" AB - 14");
		// Null or empty records clear earlier rows.
		if ( records != null && records.size() !=0 ) {

			plnDebug(" AB - 15");
			orderOutput(records);
		} else {
			setValues(new ArrayList<DisplayBean>());
		}
		plnDebug(" AB - 16");
	}

	private void orderOutput(Vector<AuditRecord> result) {

		plnDebug(" AB -- ordering output");

		// Without header columns nothing is rebuilt and earlier rows remain.
		if (getColumns().size()==0)
		    return;

		setValues(new ArrayList<DisplayBean>());

		for (int i=0; i<result.size(); i++) {

			AuditRecord bean = result.get(i);
			ArrayList<String> tmp = new ArrayList<String>();

			// One cell per configured id in configured order; e.g. [sov_audit_id, sov_date] yields
			// ["42", formatted timestamp].
			for (String name : getConfiguredColumns()) {
				if (name.equals("sov_identifier"))
                    tmp.add(bean.getIdentifier());
				else if (name.equals("sov_job_id"))
					tmp.add(Long.toString(bean.getJob_id().longValue()));
                else if (name.equals("sov_hostname"))
                    tmp.add(bean.getHostname());
                else if (name.equals("sov_workflow"))
                	tmp.add(bean.getWorkflow_name());
                else if (name.equals("sov_type"))
                	tmp.add(bean.getWorkflowType());
                else if (name.equals("sov_state"))
                	tmp.add(bean.getWorkflowState());
                else if (name.equals("sov_order_id"))
                	tmp.add(bean.getWorkflowOrderId());
                else if (name.equals("sov_step"))
                	tmp.add(bean.getStep_name());
                else if (name.equals("sov_date"))
                	tmp.add(bean.getTsString());
                else if (name.equals("sov_event_type"))
                	tmp.add(bean.getEvent_type());
                else if (name.equals("sov_audit_id"))
                	tmp.add(bean.getAudit_id());
                else {
                	// Every unmatched id, whatever its name, falls through to the record message.
                	tmp.add(bean.getMessage());
                }
			}

			// Each id adds exactly one cell, so this skip happens only for an empty column list.
			if (tmp.size() == 0) {
				continue;
			}

			DisplayBean dBean = new DisplayBean(tmp, bean, bean.getAudit_id());
			getValues().add(dBean);
		}
    }

	/**
	 * Populates the AuditFilter
	 * @param queryParamMap
	 * @return AuditFilterContent with filter data
	 */
	private AuditFilterContent populateFilter(HashMap<String, String> queryParamMap) {
		plnDebug(" AB - populateFilter() - START");

		for (final String curK : queryParamMap.keySet()) {
			plnDebug("   AB: K/V = '"+curK+"'/'"+queryParamMap.get(curK)+"'");
		}
		
		plnDebug(" AB - populateFilter() - STOP");
		
		final AuditFilterContent myAFC = new AuditFilterContent();

		// Mapping is by exact key: SERVICE_ID fills the identifier, while JOB_ID,
		// WORKFLOW_ORDER_ID, WORKFLOW_TYPE and WORKFLOW_STATE fill their matching fields; values
		// are passed as the raw strings.
		for (final String curK : queryParamMap.keySet()) {
			if (curK.equals("SERVICE_ID"))
				myAFC.setIdentifier(queryParamMap.get(curK));
			if (curK.equals("JOB_ID"))
				myAFC.setJobId(queryParamMap.get(curK));
			if (curK.equals("WORKFLOW_ORDER_ID"))
				myAFC.setOrderId(queryParamMap.get(curK));
			if (curK.equals("WORKFLOW_TYPE"))
				myAFC.setWorkflowType(queryParamMap.get(curK));
			if (curK.equals("WORKFLOW_STATE"))
				myAFC.setWorkflowState(queryParamMap.get(curK));
		}
		
		return myAFC;
	}

	/**
	 * Opens a system DB connection, calls Audit.findAllFiltered with maxRecords, the column name
	 * audit_id and the filter, and copies each returned Audit into an AuditRecord.
	 */
	private Vector<AuditRecord> queryAudit(AuditFilterContent filter) throws Exception {
	
		Connection conn = null;
		Statement stmt = null;
		Vector<AuditRecord> toBeReturned = new Vector<AuditRecord>();
		
		try {

			conn = DBUtils.getSystemDBConnection(false);
			stmt = conn.createStatement();
			
			Audit[] result = Audit.findAllFiltered(conn, maxRecords, 1, "audit_id", false, filter);

			// A null result from findAllFiltered gives an empty vector, which auditQuery treats as
			// no rows.
			if (result != null) {
				for (Audit audit : result) {
					AuditRecord record = new AuditRecord();
					// String concatenation turns the numeric id into text, e.g. 42 becomes "42",
					// later used as the row id.
					record.setAudit_id(audit.getAuditId()+"");
					record.setHostname(audit.getHostName());
					record.setEvent_type(audit.getEventType());
					record.setJob_id(audit.getJobId());
					record.setUser_name(audit.getUserName());
					record.setWorkflow_name(audit.getWorkflowName());
					// The timestamp is formatted with the JVM default locale's date-time style,
					// not the request locale.
					record.setTsString(DateFormat.getDateTimeInstance().format(audit.getDateTime()));
					record.setStep_name(audit.getStepName());
					record.setMessage(audit.getMessage());
					record.setIdentifier(audit.getIdentifier());
					record.setWorkflowOrderId(audit.getOrderId());
					record.setWorkflowType(audit.getWorkflowType());
					record.setWorkflowState(audit.getWorkflowState());
					record.setClassName(audit.getClazz());
					toBeReturned.add(record);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrowing lets auditQuery show the error message after the trace is printed.
			throw e;
		} finally {					
				// A failing close is ignored so the connection is still released.
				try {
					if ( stmt!=null) {
						stmt.close();
					}
				} catch (Exception e) {
					// ignore
				}

				if ( conn!=null ){
					DBUtils.releaseSystemDBConnection(conn);
				}
		}
		
		return toBeReturned;
	}
}
