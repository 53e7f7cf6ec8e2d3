/*
 * Builds the table of ongoing activation transactions for the SOV view. init reads the row limit
 * and the configured column ids from the session, turns the ids into localized header columns,
 * then runs transactionQuery. That query fetches ActivationQueueBean rows for the query-bean
 * parameters and hands them to orderOutput, which turns each into a DisplayBean whose cells follow
 * the configured column order and whose id is the job id. Failures surface as a JSF error message,
 * not an exception.
 */
package com.hp.ov.activator.jsf.sov;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.db.DBUtils;
import com.hp.ov.activator.resmgr.XIDStates;
import com.hp.ov.activator.resmgr.kernel.ActivationQueueBean;
import com.hp.ov.activator.resmgr.kernel.TransactionsBean;

import java.sql.Connection;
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
 * Transactions Bean
 *
 */
@ManagedBean (name="SOV_ActiveTransactionsBean")
@ViewScoped
public class ActiveTransactionsBean extends CommonBean {	
	
	private static final long serialVersionUID = 7965049908420560832L;
	// Row limit taken from the session attribute sov_tx_max_records; stays 0 when that attribute
	// is absent or empty.
	int maxRecords = 0;
	
	@PostConstruct
	public void init() {
		
		FacesContext fc = FacesContext.getCurrentInstance();
		Map<String,Object> sessionMap = fc.getExternalContext().getSessionMap();
		String tmpMaxRecords = (String)sessionMap.get("sov_tx_max_records");
		
		if (tmpMaxRecords != null && !tmpMaxRecords.equals("")) {
			// Integer.parseInt throws NumberFormatException for a non-numeric value such as "ten",
			// which aborts init before any query runs.
			maxRecords = Integer.parseInt(tmpMaxRecords);
		}
				
		// The unchecked cast expects a Vector of column ids in display order; populateWithLocale
		// and orderOutput both iterate it, so a null here fails in the next call.
		Vector<String> columnsIds = (Vector<String>) sessionMap.get("tx_columns");
		setConfiguredColumns(columnsIds);
		plnDebug("ATB - cols from sessionMap: " + getConfiguredColumns());
		
		// Headers must exist before the query, because orderOutput returns early while no columns
		// exist; sov_tx_seq becomes the one column of type 0.
		populateWithLocale(fc.getExternalContext().getRequestLocale(), "sov_tx_seq");
		transactionQuery();
	}
	
	public void transactionQuery() {
		
		plnDebug("I am inside tx query");
		
		FacesContext context = FacesContext.getCurrentInstance();
		FacesMessage msg = new FacesMessage();
		
		HashMap<String,String> queryParams = populateQueryParamsFromQueryBean();
		
		Connection conn = null;
		ArrayList<ActivationQueueBean> result = null;
		try {
			conn = DBUtils.getSystemDBConnection(false);		
			result = TransactionsBean.trackOngoingActivations(conn,queryParams);		
		} catch (Exception e) {
			// logging
			String statementStr = MessageFormat.format(MsgHandler.getString("1145", 
					"Exception received while retrieving transactions for query parameters {0} : {1}"), 
					queryParams, e.getMessage());
			// The error goes both to stderr and to the message component
			// errorMessageForm:errorMessage, with the same text as summary and detail.
			System.err.println(statementStr);
			
			// Show pop up
			msg.setSeverity(FacesMessage.SEVERITY_ERROR);
			msg.setSummary(statementStr);
			msg.setDetail(statementStr);
			context.addMessage("errorMessageForm:errorMessage", msg);			
			// Leaving here keeps whatever rows values already held; the finally block still
			// releases the connection.
			return;
		} finally {
			if ( conn!=null ){
				DBUtils.releaseSystemDBConnection(conn);
			}
		}
		
		// An empty result clears values, so rows from an earlier query are not shown.
		if (result.size() == 0) {
			setValues(new ArrayList<DisplayBean>());
			return;	
		}


		orderOutput(result);
	}

	private void orderOutput(ArrayList<ActivationQueueBean> result) {

		// With no header columns the table is not rebuilt, so even a non-empty result leaves
		// earlier rows in place.
		if (getColumns().size()==0)
		    return;

		setValues(new ArrayList<DisplayBean>());

		for (int i=0; i<result.size(); i++) {

			ActivationQueueBean bean = result.get(i);
			ArrayList<String> tmp = new ArrayList<String>();

			// Exactly one cell per configured id, in configured order, so cells line up with the
			// headers; for ids [sov_job_id, sov_priority] a row reads [job id, "3"] when the
			// priority is 3.
			for (String name : getConfiguredColumns()) {
				if (name.equals("sov_job_id"))
                    tmp.add(bean.getJobId());
                else if (name.equals("sov_hostname"))
                    tmp.add(bean.getHostName());
                else if (name.equals("sov_workflow"))
                	tmp.add(bean.getWorkflow_name());
                else if (name.equals("sov_order_id"))
                	tmp.add(bean.getWorkflowOrderId());
                else if (name.equals("sov_service_id"))
                	tmp.add(bean.getServiceId());
                else if (name.equals("sov_priority"))
                	tmp.add(String.valueOf(bean.getPriority()));
                else if (name.equals("sov_act_start_time"))
                	tmp.add(DateFormat.getDateTimeInstance().format(bean.getActivationStartTime()));
                else if (name.equals("sov_atomic_task"))
                	tmp.add(bean.getAtomicTask());
                else if (name.equals("sov_lock_status"))
                	tmp.add(bean.getLockStatusAsString());
                else if (name.equals("sov_lock_arguments"))
                	tmp.add(bean.getLockParams());
                else if (name.equals("sov_transaction_id"))
                	tmp.add(""+bean.getTransactionSequence());
                else {
                	// Every id not matched above, whatever its name, falls through to the textual
                	// transaction state from XIDStates.
                	tmp.add(XIDStates.stateToString(bean.getTransactionState()));
                }
			}

			// Because each id adds one cell, a row is empty only when the configured list is
			// empty.
			if (tmp.size() ==0) {
				continue;
			}
			
			// The job id becomes the row id that stopJobCommon later parses with Long.valueOf to
			// stop the job.
			DisplayBean dBean = new DisplayBean(tmp, bean, bean.getJobId());
			getValues().add(dBean);
		}
    }
	
	public int getMaxRecords() {
		return maxRecords;
	}

	public void setMaxRecords(int maxRecords) {
		this.maxRecords = maxRecords;
	}
}
