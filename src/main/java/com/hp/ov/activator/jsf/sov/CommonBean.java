/*
 * Shared state and actions for the SOV table beans: the rows as DisplayBeans, the selection, the
 * header columns and the configured column ids. Subclasses set the ids, call populateWithLocale to
 * build headers, then fill values. stopJob and stopJobForced both go through stopJobCommon, which
 * parses the selected row's id as a job id, stops it through WorkflowManagerUtils, reports the
 * outcome as a growl message and removes the row on success.
 */
package com.hp.ov.activator.jsf.sov;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.WFManager;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.faces.application.FacesMessage;

public class CommonBean extends PropertyBean {
		
	private static final long serialVersionUID = 8168368751122811623L;
	
	/**
	 * Rows currently shown; null until setValues is first called, and stopJobCommon removes from
	 * it in place.
	 */
	private List<DisplayBean> values;
	private DisplayBean selectedRow = null;
	private DisplayBean[] selectedRows = null;
	/**
	 * Header columns, built by populateWithLocale from configuredColumns and kept in the same
	 * order.
	 */
	private List<Column> columns;
	private Vector<String> configuredColumns = null;

	public CommonBean() {
		
	}
	
	public DisplayBean getSelectedRow() { 
		
		plnDebug("getSelectedRow: "+selectedRow);
		return selectedRow; 
	}
	
	public void setSelectedRow(DisplayBean selectedRow) { 
		
		plnDebug("setSelectedRow: "+selectedRow);
		this.selectedRow = selectedRow; 
	}
	
	public DisplayBean[] getSelectedRows() { return selectedRows; }
	public void setSelectedRows(DisplayBean[] selectedRows) { this.selectedRows = selectedRows; }
	public List<Column> getColumns() { return columns; }
	public void setColumns(List<Column> columns) {this.columns = columns; }
	public Vector<String> getConfiguredColumns() { return configuredColumns; }
	public void setConfiguredColumns(Vector<String> configuredColumns) { this.configuredColumns = configuredColumns; }
	/**
	 * Reports 0 instead of failing while columns is null.
	 */
	public int getColumnCount() { return columns == null ? 0 : columns.size(); }
	/**
	 * The count is derived from columns, so this setter ignores its argument.
	 */
	public void setColumnCount(int columnCount) { }
	public List<DisplayBean> getValues() { return values; }
	public void setValues(List<DisplayBean> values) { this.values = values; }
	
	protected void populateWithLocale(Locale in_locale, String primaryColumn) {
		
		java.util.ResourceBundle rb = null;
		
		try {
			rb = ResourceBundle.getBundle("jsf_resources.sovRB", in_locale);
		} catch (MissingResourceException e) {
			// Falls back to the English bundle when lookup for the request locale throws;
			// getString below still throws MissingResourceException for an id absent from the
			// bundle.
			rb = ResourceBundle.getBundle("jsf_resources.sovRB", new Locale(Locale.ENGLISH.getLanguage()));
		}
	
		setColumns(new LinkedList<Column>());
			
		for (String name : getConfiguredColumns()) {
			
			String tmp = rb.getString(name);
			// The primary column gets type 0 and every other column type 1; ids come from
			// configuredColumns, so it must not be null here.
			if (name.equals(primaryColumn)) {
				getColumns().add(new Column(tmp, 0));
				continue;
			}
			
			getColumns().add(new Column(tmp,1));
		}
	}
	
	public void stopJob() {
		plnDebug("stopJob(void)");
		stopJobCommon(false);
	}
	
	public void stopJobForced() {
		plnDebug("stopJobForced(void)");
		stopJobCommon(true);
	}
	
	/*
	 *  The action to stop job(s) 
	 *  
	 *  selectedRow is the one selected; values contains all the data including
	 *  id.
	 */ 
	private void stopJobCommon(boolean force) {
		plnDebug("stopJobCommon(void)");
		
		// With no selected row the action does nothing and shows no message.
		if (getSelectedRow() == null) {
			return;
		}
		
		DisplayBean tmp = getSelectedRow();
		String strID = tmp.getId();
		// strID has the ID to retrieve the job
		plnDebug("stopJobCommon - ID: "+strID);
		
		boolean success = false;
		Exception temp = null;
		WFManager manager = getWorkflowManager();
		// Long.valueOf runs before the try, so a non-numeric id such as "abc" propagates
		// NumberFormatException rather than giving a fail message.
		long id = Long.valueOf(strID);
		try {
			// When canKillJob says no, success stays false and temp stays null, which selects the
			// generic fail message without a job id.
			if (!WorkflowManagerUtils.canKillJob(manager, id)) {
				success = false;
			} else {
			 if (force)
				 WorkflowManagerUtils.stopJobForce(manager, id);
			 else
			   WorkflowManagerUtils.stopJob(manager, id);
			 
			 success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
			temp = e;
		}

		// On success the same DisplayBean instance is removed from values, so the table drops the
		// row without a new query.
		if (success) {
			// the job should be removed from the list as well
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(id);
			writeGrowlMessage("stop_job_success", null, "stop_job_success_desc", new Object[]{strBuilder.toString()}, 
					FacesMessage.SEVERITY_INFO);
			getValues().remove(tmp);
			return;
		}
		
		// success => false
		if( temp == null ){
			// No exception to report: the key stop_job_fail serves as both summary and detail.
			writeGrowlMessage("stop_job_fail", null, "stop_job_fail", null, FacesMessage.SEVERITY_ERROR);
		}else{
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(id);
			writeGrowlMessage("stop_job_fail", null, "stop_job_fail_desc", 
				new Object[]{strBuilder.toString(), temp.getMessage()}, FacesMessage.SEVERITY_ERROR);
		}
	}
	
	/*
	 * Msg01: "You are about to stop job ID: "
	 */
	public String getMsgStopJob() {
		return MsgHandler.getString("1400","You are about to stop job ID: ");
	}
	
	/*
	 * Msg01: "You are about to forcefully stop job ID: "
	 */
	public String getMsgStopJobForced() {
		return MsgHandler.getString("1401","You are about to forcefully stop job ID: ");
	}
	
	protected void dumpValues() {
	    plnDebug("================================");

	    if (values!=null) {
	        for (DisplayBean bean : values) {
	           plnDebug(bean.toString());
	        }
	    } else {
	        plnDebug("dumpValues(): null!");
	    }

	    plnDebug("================================");
	}
	
}
