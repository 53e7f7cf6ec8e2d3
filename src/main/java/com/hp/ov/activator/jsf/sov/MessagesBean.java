/*
 * Builds the message table for a view. init reads the row limit and column set from the session.
 * messageQuery then fetches message descriptors from the workflow manager, using the filters in
 * the session's ServicesQueryBean, and orderOutput turns each descriptor into a DisplayBean row of
 * strings in configured column order. deleteMessage and deleteAllMessages act on the workflow
 * manager, then rebuild or trim that row list and report the outcome through writeGrowlMessage.
 * Query errors are posted to the page's error-message component rather than thrown.
 */
package com.hp.ov.activator.jsf.sov;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.MessageDescriptor;
import com.hp.ov.activator.mwfm.WFManager;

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

@ManagedBean (
		name="SOV_MessagesBean"
		)
@ViewScoped
public class MessagesBean extends CommonBean
{
	private static final long serialVersionUID = -7412378828604599246L;
	private int maxRecords;
	private String singleMessage;
	private String allMessage;
	
	public MessagesBean()
	{
		// Zero remains the limit whenever the session value is missing or not a number, because
		// init ignores the parse failure.
		maxRecords = 0;
		// Fixed English texts, not taken from the resource bundle that writeGrowlMessage uses.
		singleMessage = "The selected message will be deleted.";
		allMessage = "All messages for the given query parameters will be deleted.";
	}
	
	public int getMaxRecords() {
		return maxRecords;
	}

	public void setMaxRecords(int maxRecords) {
		this.maxRecords = maxRecords;
	}

	@PostConstruct
    public void init() 
	{	  
		FacesContext ctx = FacesContext.getCurrentInstance();
		Map session = ctx.getExternalContext().getSessionMap();
		String maxRecordsStr = (String)session.get("sov_messages_max_records");
		
		try
		{
			// A null or non-numeric session value throws NumberFormatException, which the empty
			// catch ignores, so maxRecords stays 0.
			maxRecords = Integer.parseInt(maxRecordsStr);
		}
		catch(Exception e)
		{
			
		}
		
		// Columns must be set before messageQuery runs, because orderOutput returns early when no
		// columns are configured.
		setConfiguredColumns((Vector<String>)session.get("messages_columns"));
		populateWithLocale(ctx.getExternalContext().getRequestLocale(), "sov_message_id");

		messageQuery();
    }

	/**
	 * Queries the workflow manager for messages matching the query parameters
	 */
	public void messageQuery()
	{
		FacesContext ctx = FacesContext.getCurrentInstance();
		FacesMessage errorMsg = new FacesMessage();

		// Only non-empty filter fields become parameters, so an empty query bean gives an empty
		// map.
		HashMap<String, String> queryParams = populateQueryParamsFromQueryBean();
		MessageDescriptor[] messageQueues;				
			
		try 
		{
			messageQueues = WorkflowManagerUtils.getMessages(queryParams, maxRecords, getWorkflowManager());
			plnDebug(" messageQueues: " + messageQueues);
		} 
		catch (Exception e) 
		{
			String msg = MsgHandler.getString("909", "Exception received while retrieving messaages for query parameters {0} : {1}" );
			msg = MessageFormat.format(msg, queryParams, e.getMessage());
			System.err.println(msg);
			errorMsg.setSeverity(FacesMessage.SEVERITY_ERROR);
			errorMsg.setSummary(msg);
			errorMsg.setDetail(msg);
			// Returning before orderOutput leaves the rows from the previous successful query in
			// place.
			ctx.addMessage("errorMessageForm:errorMessage", errorMsg);
			return;
		}
		
		orderOutput(messageQueues);
	}	
	
	/**
	 * Orders the returned query results into columns/values form.
	 * 
	 * @param msgDescriptors
	 */
	private void orderOutput(MessageDescriptor[] msgDescriptors)
	{
		plnDebug("MessagesBean -- orderOutput");
		
		// return if no columns are configured
		if (getColumns().size() == 0)
		{
			// Returning here leaves any earlier rows untouched, because the list is only reset on
			// the next line.
			return;
		}
		
		// The list is reset before the null check, so a null result shows an empty table instead
		// of stale rows.
		setValues(new ArrayList<DisplayBean>());
		
		// if no data, then simply return (and have an empty table)
		if (msgDescriptors == null)
		{
			return;
		}

		// go through each MessageDescriptor
		for (MessageDescriptor msgDesc : msgDescriptors)
		{
			// we'll add a list of the column values for this object
			ArrayList<String> vals = new ArrayList<String>();

			Vector<String> colParams = getConfiguredColumns();

			for (String param : colParams) 
			{
				// Each configured key adds exactly one value, so the row's cell order matches the
				// column order; for example, the columns [sov_job_id, sov_queue] give ["<jobId>",
				// "<queue>"].
				if( param.equals("sov_service_id"))
				{
					vals.add(msgDesc.serviceId);
				}
				else if( param.equals("sov_workflow"))
				{
					vals.add(msgDesc.workflowName);
				}
				else if( param.equals("sov_hostname"))
				{
					vals.add(msgDesc.hostName);
				}
				else if( param.equals("sov_job_id"))
				{
					vals.add(Long.toString(msgDesc.jobId));
				}
				else if( param.equals("sov_message_id"))
				{
					vals.add(Long.toString(msgDesc.messageId));                                
				}
				else if( param.equals("sov_queue"))
				{
					vals.add(msgDesc.queue);
				}
				else if( param.equals("sov_type"))
				{
					vals.add(msgDesc.workflowType);
				}
				else if( param.equals("sov_state"))
				{
					vals.add(msgDesc.workflowState);
				}
				else if( param.equals("sov_order_id"))
				{
					vals.add(msgDesc.workflowOrderId);
				}
				else if( param.equals("sov_step"))
				{
					vals.add(msgDesc.stepName);
				}
				else if( param.equals("sov_message"))
				{
					vals.add(msgDesc.message);
				}
				else
				{
					// Any key not matched above, including an unknown one, is shown as the post
					// date in the default date-time format.
					vals.add(DateFormat.getDateTimeInstance().format(msgDesc.postDate));
				}
			}

			/**
			 * Don't display the row if all columns are deselected
			 */
			if (vals.size() == 0)
			{
				// This happens only when the configured column list is empty, because every key
				// adds one value.
				continue;
			}			

			// The message id, as a string, becomes the row id that deleteMessage later parses back
			// with Long.parseLong.
			DisplayBean db = new DisplayBean(vals, msgDesc, "" + msgDesc.getMessageId());
			getValues().add(db);
		}

	}
	
	public void deleteMessage()
	{
		plnDebug("deleteMessage(void)");
		
		if (getSelectedRow() == null)
		{
			return;
		}
		
		plnDebug("deleteMessage -- selected row id: " + getSelectedRow().getId());

		// populate the message view to be sure that we'll find a message to delete
		messageQuery();
			
		// messageQuery has just rebuilt the rows, so if the message no longer matches the filters
		// the loop finds nothing and no delete is attempted. The row id is numeric because
		// orderOutput built it from the message id.
		Long selectedId = Long.parseLong(getSelectedRow().getId());

		// iterate over the message descriptors list until you find one corresponding to the click
		for (DisplayBean db : getValues())
		{
			if (db.getMsgDesc().getMessageId() == selectedId)
			{
				String queue_to_delete = db.getMsgDesc().getQueue();

				WFManager session = (WFManager)getWorkflowManager();

				try 
				{
					plnDebug("SOV - deleteMessage ID: " + selectedId);
					WorkflowManagerUtils.deleteMessage(session, selectedId, queue_to_delete);
					// The description receives the message id and the queue name as arguments 0
					// and 1.
					writeGrowlMessage(Msg.MSG_DELETE_SUCCESS, null, Msg.MSG_DELETE_SUCCESS_DESC, new Object[]{""+selectedId, queue_to_delete}, FacesMessage.SEVERITY_INFO);
				} 
				catch (Exception e) 
				{
					// The failure description adds the exception message as argument 2, and the
					// row is still removed below.
					writeGrowlMessage(Msg.MSG_DELETE_FAIL, null, Msg.MSG_DELETE_FAIL_DESC, new Object[]{""+selectedId, queue_to_delete, e.getMessage()}, FacesMessage.SEVERITY_INFO);
				}
				
				// Removing an element inside the for-each works only because break follows at
				// once; going on with the ArrayList iteration would throw
				// ConcurrentModificationException.
				getValues().remove(db);
				break;
			}
		}
	}
	
	public void deleteAllMessages()
	{
		plnDebug("deleteAllMessages(void)");
		
		HashMap<String, String> queryParams = populateQueryParamsFromQueryBean();
		
		try 
		{
			// Uses the same filter map that messageQuery sends, so it targets messages that match
			// the current query fields.
			WorkflowManagerUtils.deleteAllMessages(getWorkflowManager(), queryParams);
			writeGrowlMessage(Msg.MSGS_DELETE_SUCCESS, null, Msg.MSGS_DELETE_SUCCESS_DESC, null, FacesMessage.SEVERITY_INFO);
		} 
		catch (Exception e) 
		{
			writeGrowlMessage(Msg.MSGS_DELETE_FAIL, null, Msg.MSGS_DELETE_FAIL_DESC, new Object[]{e.getMessage()}, FacesMessage.SEVERITY_INFO);
		}
		
		// repopulate the table
		messageQuery();
	}
	
	/**
	 * @return the singleMessage
	 */
	public String getSingleMessage() {
		return singleMessage;
	}

	/**
	 * @param singleMessage the singleMessage to set
	 */
	public void setSingleMessage(String singleMessage) {
		this.singleMessage = singleMessage;
	}

	/**
	 * @return the allMessage
	 */
	public String getAllMessage() {
		return allMessage;
	}

	/**
	 * @param allMessage the allMessage to set
	 */
	public void setAllMessage(String allMessage) {
		this.allMessage = allMessage;
	}

	@Override
	public String toString()
	{
		// Entries are appended with no line breaks; only the leading '>' marks where each one
		// starts.
		StringBuffer sb = new StringBuffer();
		
		sb.append("> MessagesBean:");
		sb.append(">   - Columns("+ getColumnCount() +"): "+ getColumns());
		
		if (getValues() != null)
		{
			for (DisplayBean db : getValues())
			{
				sb.append(">   - Values: "+ db);
			}
		}
		
		return sb.toString();
	}


}
