/*
 * A view-scoped JSF bean that shows workflow message queues as tabs. Each tab has a lazily loaded
 * PrimeFaces table, and users the service reports as admins can delete one message or clear a
 * queue. On construction, and after every poll or deletion, reset rebuilds the tab list from the
 * queue names MessageService returns. It reuses existing TabData objects by name, so their data
 * models and column layouts survive. With sovQueryFields set (service order view), the service
 * first caches messages matching the job, service, order, type and state filters, and loads read
 * that cache. Otherwise each page is fetched with its offset, size and sort column.
 */
package com.hp.ov.activator.jsf.messages;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.jsf.sov.SovManager;
import com.hp.ov.activator.mwfm.MessageDescriptor;
import com.hp.ov.activator.mwfm.MessageQueueDescriptor;
import com.hp.ov.activator.mwfm.component.WFNoSuchQueueException;
import com.hp.ov.activator.mwfm.servlet.MessageFilterBean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpSession;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.event.SelectEvent;
import org.primefaces.event.TabChangeEvent;
import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SelectableDataModel;
import org.primefaces.model.SortOrder;

/**
 * One instance lives per view; the nested classes are inner, not static, so they can reach
 * service, isSovUI and toMessageDataList of their owning bean.
 */
@ManagedBean
@ViewScoped
public class MessageManager implements Serializable {

	private static final long serialVersionUID = 2298555903848962593L;
	/**
	 * These plain names are what session column lists hold and what toColumnData matches; the
	 * constants below are the header texts actually shown.
	 */
	private static final String JOB_ID_COL_NAME = "Job Id";
	private static final String HOSTNAME_COL_NAME = "Hostname";
	private static final String WORKFLOW_COL_NAME = "Workflow";
	private static final String STATE_COL_NAME = "State";
	private static final String POST_TIME_COL_NAME = "Post Time";
	private static final String STEP_NAME_COL_NAME = "Step";
	private static final String MESSAGE_COL_NAME = "Message";
	private static final String SERVICE_ID_COL_NAME = "Service Id";
	private static final String TYPE_COL_NAME = "Type";
	private static final String ORDER_ID_COL_NAME = "Order Id";

	/**
	 * Header texts come from MsgHandler by message key, with the plain column name passed as the
	 * second argument.
	 */
	private static final String JOB_ID = MsgHandler.getString("146", JOB_ID_COL_NAME);
	private static final String HOSTNAME = MsgHandler.getString("656", HOSTNAME_COL_NAME);
	private static final String WORKFLOW = MsgHandler.getString("6", WORKFLOW_COL_NAME);
	private static final String STATE = MsgHandler.getString("921", STATE_COL_NAME);
	private static final String POST_TIME = MsgHandler.getString("148", POST_TIME_COL_NAME);
	private static final String STEP_NAME = MsgHandler.getString("149", STEP_NAME_COL_NAME);
	private static final String MESSAGE = MsgHandler.getString("150", MESSAGE_COL_NAME);
	private static final String SERVICE_ID = MsgHandler.getString("415", SERVICE_ID_COL_NAME);
	private static final String TYPE = MsgHandler.getString("920", TYPE_COL_NAME);
	private static final String ORDER_ID = MsgHandler.getString("919", ORDER_ID_COL_NAME);

	/**
	 * Used only for the sov_message_id column, so its header is not looked up through MsgHandler.
	 */
	private static final String MESSAGE_ID = "Message Id";

	/**
	 * Every tab is created with both operations; TabData still requires an admin user before
	 * offering either.
	 */
	private static final String DELETE_OP = "delete";
	private static final String DELETE_ALL_OP = "delete_all";

	private MessageService service;
	private List<TabData> tabs;
	private TabData selectedTab;
	/**
	 * Taken from the service for the current UI mode; in the service order view it is also the
	 * size passed to cacheSovMessages.
	 */
	private int pageSize;
	/**
	 * Set by table row selection; cleared on tab change and after a delete.
	 */
	private MessageData selectedMessage;
	private SovManager.QueryFields sovQueryFields;

	private boolean debug = false;

	public MessageManager () {
		this(null);
	}

	/**
	 * The order matters: sovQueryFields must be set before isSovUI is asked for the page size,
	 * pageSize before reset (the SOV cache uses it), reset before choosing a tab, and the tab
	 * before storing the export filter. Since queues are sorted, the alphabetically first queue
	 * starts selected.
	 */
	public MessageManager (SovManager.QueryFields sovQueryFields) {
		service = new MessageService();
		this.sovQueryFields = sovQueryFields;
		pageSize = service.getPageSize(isSovUI());
		reset();
		selectedTab = tabs != null && !tabs.isEmpty() ? tabs.get(0) : null;
		storeExportFilter();
	}

	/** Leaves the selected queue in the session for the CSV export (msgs.Exporter). */
	private void storeExportFilter () {
		MessageFilterBean filter = new MessageFilterBean();
		// With no queues the export filter gets an empty queue name.
		filter.setQueueName(selectedTab == null ? "" : selectedTab.getName());
		((HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(false)).setAttribute("msgExpFilter", filter);
	}

	private boolean isSovUI() { return sovQueryFields != null; }

	/**
	 * Only the fields that were supplied are put in the map, keyed by the names cacheSovMessages
	 * receives. It dereferences sovQueryFields, so it is called only in the service order view.
	 */
	private HashMap<String, String> getSovQueryFieldsMap () {
		HashMap<String, String> queryFieldsMap = new HashMap<String, String>();
		if (sovQueryFields.hasJobId()) queryFieldsMap.put("JOB_ID", sovQueryFields.getJobId());
		if (sovQueryFields.hasServiceId()) queryFieldsMap.put("SERVICE_ID", sovQueryFields.getServiceId());
		if (sovQueryFields.hasOrderId()) queryFieldsMap.put("WORKFLOW_ORDER_ID", sovQueryFields.getOrderId());
		if (sovQueryFields.hasType()) queryFieldsMap.put("WORKFLOW_TYPE", sovQueryFields.getType());
		if (sovQueryFields.hasState()) queryFieldsMap.put("WORKFLOW_STATE", sovQueryFields.getState());
		return queryFieldsMap;
	}

	/**
	 * selectedTab is not touched here; because tabs are reused by name, it stays in the new list
	 * unless its queue vanished, in which case getActiveIndex then yields -1.
	 */
	private void reset () {
		getActiveMessageQueues();
	}

	@SuppressWarnings("unchecked")
	private List<ColumnData> getQueuedMessageFields () {
		List<String> fields = null;
		HttpSession session = (HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(false);
		// The session key depends on the UI mode, so each view keeps its own column choice.
		fields = (List<String>)session.getAttribute(isSovUI() ? "messages_columns" : "messages_field_order");
		// Without a stored choice all ten standard columns are shown in this order.
		if (fields == null) {
			String[] fldlist = new String[] {
					JOB_ID_COL_NAME,
					SERVICE_ID_COL_NAME,
					ORDER_ID_COL_NAME,
					HOSTNAME_COL_NAME,
					WORKFLOW_COL_NAME,
					POST_TIME_COL_NAME,
					TYPE_COL_NAME,
					STATE_COL_NAME,
					STEP_NAME_COL_NAME,
					MESSAGE_COL_NAME
			};
			fields = Arrays.asList(fldlist);
		}
		return toColumnData(new ArrayList<String>(fields));
	}

	/**
	 * Names that match nothing are dropped. Each column except Post Time has a sov_ alias, and
	 * Message Id exists only as sov_message_id. For example, ["sov_job_id", "foo", "Post Time"]
	 * gives two columns: the Job Id header bound to jobId, and Post Time bound to postTime.
	 */
	private List<ColumnData> toColumnData (List<String> columns) {
		List<ColumnData> list = new ArrayList<ColumnData>();
		for (String col : columns) {
			ColumnData data = null;
			if (col.equals(JOB_ID_COL_NAME) || col.equals("sov_job_id")) {
				data = new ColumnData(JOB_ID, MessageDataModel.JOB_ID_FLD);
			} else if (col.equals(SERVICE_ID_COL_NAME) || col.equals("sov_service_id")) {
				data = new ColumnData(SERVICE_ID, MessageDataModel.SERVICE_ID_FLD);
			} else if (col.equals(HOSTNAME_COL_NAME) || col.equals("sov_hostname")) {
				data = new ColumnData(HOSTNAME, MessageDataModel.HOSTNAME_FLD);
			}	else if (col.equals(WORKFLOW_COL_NAME) || col.equals("sov_workflow")) {
				data = new ColumnData(WORKFLOW, MessageDataModel.WORKFLOW_NAME_FLD);
			} else if (col.equals(STATE_COL_NAME) || col.equals("sov_state")) {
				data = new ColumnData(STATE, MessageDataModel.STATE_FLD);
			} else if (col.equals(TYPE_COL_NAME) || col.equals("sov_type")) {
				data = new ColumnData(TYPE, MessageDataModel.TYPE_FLD);
			} else if (col.equals(STEP_NAME_COL_NAME) || col.equals("sov_step")) {
				data = new ColumnData(STEP_NAME, MessageDataModel.STEP_FLD);
			} else if (col.equals(MESSAGE_COL_NAME) || col.equals("sov_message")) {
				data = new ColumnData(MESSAGE, MessageDataModel.MESSAGE_FLD);
			} else if (col.equals(POST_TIME_COL_NAME)) {
				data = new ColumnData(POST_TIME, MessageDataModel.POST_TIME_FLD);
			} else if (col.equals(ORDER_ID_COL_NAME) || col.equals("sov_order_id")) {
				data = new ColumnData(ORDER_ID, MessageDataModel.ORDER_ID_FLD);
			} else if (col.equals("sov_message_id")) {
				data = new ColumnData(MESSAGE_ID, MessageDataModel.MESSAGE_ID_FLD);
			}
			if (data != null) {
				list.add(data);
			}
		}
		return list;
	}

	private List<TabData> getActiveMessageQueues () {
		String[] queues = null;
		// Old tabs are kept so a queue seen before gets back the same TabData, data model and
		// columns.
		List<TabData> oldTabs = this.tabs;
		this.tabs = new ArrayList<MessageManager.TabData>();

		try {
			if (isSovUI()) {
				service.cacheSovMessages(getSovQueryFieldsMap(), pageSize);
				queues = service.getSovMessageQueues();
			} else {
				queues = service.getMessageQueues();
			}
		} catch (Exception e) {
			// A failed lookup leaves queues null, so the bean ends up with an empty tab list
			// rather than an error.
			e.printStackTrace();
		}

		if (queues != null) {
			// Sorting in place gives alphabetical tab order, which also decides the first tab
			// chosen in the constructor.
			Arrays.sort(queues);
			for (String name : queues) {
				TabData tab = null;
				if (oldTabs != null) {
					// Linear search by name; the loop stops at the first match because tab then
					// stays non-null.
					for (int i=0; i < oldTabs.size() && tab == null; i++) {
						tab = oldTabs.get(i);
						if (!tab.getName().equals(name)) {
							tab = null;
						}
					}
				}
				// Only a new queue reads the current column layout; a reused tab keeps the columns
				// it was created with.
				this.tabs.add(tab != null ? tab : new TabData(name, getQueuedMessageFields(), Arrays.asList(new String[] {DELETE_OP, DELETE_ALL_OP})));
			}
		}

		return tabs;
	}

	/**
	 * Returns null for a null array, which load passes on as its result.
	 */
	private List<MessageData> toMessageDataList (MessageDescriptor[] messages) {
		List<MessageData> list = null;
		if (messages != null) {
			list = new ArrayList<MessageData>(messages.length);
			for (MessageDescriptor message : messages) {
				list.add(new MessageData(
						message.messageId,
						message.jobId,
						message.serviceId,
						message.workflowOrderId,
						message.hostName,
						message.workflowName,
						message.postDate,
						message.stepName,
						message.workflowType,
						message.workflowState,
						message.message
				));
			}
		}
		return list;
	}

	public List<TabData> getTabs() {
		return tabs;
	}

	public boolean getHasTabs () {
		return tabs != null && !tabs.isEmpty();
	}

	public TabData getSelectedTab() {
		return selectedTab;
	}

	// The tab view of a page that makes this bean anew (the service order view) keeps the tab shown last: it posts its index here.
	public int getActiveIndex () {
		// Gives -1 when no tab is selected or the selected one is no longer in the list.
		return tabs.indexOf(selectedTab);
	}

	public void setActiveIndex (int activeIndex) {
		// An index outside the list clears the selection; with three tabs, index 3 leaves
		// selectedTab null.
		selectedTab = activeIndex >= 0 && activeIndex < tabs.size() ? tabs.get(activeIndex) : null;
	}

	public void onTabChange (TabChangeEvent event) {
		// The event carries the TabData that the tab view iterates over.
		selectedTab = (TabData)event.getData();
		selectedMessage = null;
		storeExportFilter();

		// walk all components below the tab view and reset every data table
		List<UIComponent> components = new ArrayList<UIComponent>(event.getComponent().getChildren());
		// Breadth-first walk over a list that grows while it is read; the index loop, unlike a
		// for-each, tolerates the appended children. Resetting each table drops its paging and
		// sort state, so the new tab opens at its first page.
		for (int i=0; i < components.size(); i++) {
			UIComponent comp = components.get(i);
			if (comp.getChildCount() > 0) {
				components.addAll(comp.getChildren());
			}
			if (comp instanceof DataTable) {
				((DataTable)comp).reset();
			}
		}
	}

	public int getPageSize() { return pageSize; }

	public MessageData getSelectedMessage() { return selectedMessage; }

	/**
	 * Has an effect only with debug on, where it shows the selected row's toString.
	 */
	public void onRowSelect (SelectEvent event) {
		if (debug) {
			FacesMessage msg = new FacesMessage("Message Selected", event.getObject() == null ? "cacot" : ((MessageData)event.getObject()).toString());
			FacesContext.getCurrentInstance().addMessage(null, msg);
		}
	}

	public void setSelectedMessage(MessageData selectedMessage) {
		// A null from the table keeps the previous selection instead of clearing it.
		if (selectedMessage != null) {
			this.selectedMessage = selectedMessage;
		}
	}

	public boolean getIsRefreshAllowed () {
		return service.isRefreshAllowed();
	}

	public int getRefreshRate () {
		return service.getRefreshRate();
	}

	public void onPoll () {
		if (debug) System.out.println("polling... ");
		// Re-reads the queue names; in the service order view this also re-caches the filtered
		// messages.
		reset();
	}

	public void deleteMessage (ActionEvent event) {
		if (debug) System.out.println("Deleting message " + (selectedMessage == null ? null : selectedMessage.getMessageId() + ""));
		// Without a selected message nothing happens. A failure is shown as an error message, and
		// the selection is still cleared and the tabs rebuilt.
		if (selectedMessage != null) {
			try {
				service.deleteMessage(selectedTab.getName(), selectedMessage.getMessageId());
			} catch (Exception e) {
				FacesMessage msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
				FacesContext.getCurrentInstance().addMessage(null, msg);
			}
			selectedMessage = null;
			reset();
		}
		// selectedMessage was cleared above, so after a delete this prints null.
		if (debug) System.out.println("Deleted message " + (selectedMessage == null ? null : selectedMessage.getMessageId() + ""));
	}

	public void deleteAllMessages (ActionEvent event) {
		if (debug) System.out.println("Deleting all messages from queue " + (selectedTab == null ? null : selectedTab.getName()));
		// Errors from the service are shown to the user; the tabs are rebuilt either way so counts
		// refresh.
		if (selectedTab != null) {
			try {
				service.deleteAllMessages(selectedTab.getName());
			} catch (Exception e) {
				FacesMessage msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
				FacesContext.getCurrentInstance().addMessage(null, msg);
			}
			reset();
		}
		if (debug) System.out.println("Deleted all messages from queue " + (selectedTab == null ? null : selectedTab.getName()));
	}

	/**
	 * Rows are keyed by message id. The map below holds only the rows of the last loaded page, so
	 * getRowData can resolve only those.
	 */
	public class MessageDataModel extends LazyDataModel<MessageData> implements Serializable, SelectableDataModel<MessageData> {
		private static final long serialVersionUID = -5098529516053103767L;

		private static final String JOB_ID_FLD = "jobId";
		private static final String SERVICE_ID_FLD = "serviceId";
		private static final String ORDER_ID_FLD = "orderId";
		private static final String HOSTNAME_FLD = "hostname";
		private static final String WORKFLOW_NAME_FLD = "workflowName";
		private static final String POST_TIME_FLD = "postTime";
		private static final String STEP_FLD = "step";
		private static final String TYPE_FLD = "type";
		private static final String STATE_FLD = "state";
		private static final String MESSAGE_FLD = "message";
		private static final String MESSAGE_ID_FLD = "messageId";

		private Map<Long, MessageData> messages;
		private String queueName;

		public MessageDataModel (String queueName) {
			this.queueName = queueName;
			this.messages = null;
		}

		@Override
		public Object getRowKey (MessageData message) {
			return message.getMessageId();
		}

		@Override
		public MessageData getRowData (String id) {
			MessageData message = null;
			try {
				// A non-numeric key, or a lookup before any load, yields null.
				message = this.messages == null ? null : this.messages.get(new Long(id));
			} catch (NumberFormatException e) {
				message = null;
			}
			return message;
		}

		@Override
		public List<MessageData> load (int first, int pageSize, String sortField, SortOrder sortOrder, Map<String, Object> filters) {
			// Stays an empty list if no queue is returned; if the queue has a null message array
			// the result becomes null.
			List<MessageData> list = new ArrayList<MessageData>(pageSize);
			MessageQueueDescriptor queue = null;
			try {
				if (isSovUI()) {
					// The first, pageSize and sort arguments are not passed here; the whole cached
					// queue is read.
					queue = service.getSovMessageQueue(queueName);
				} else {
					// Sorting is ascending only for ASCENDING. An unsorted table passes a null
					// field, which toColumnName turns into message_id, so rows come by message id
					// descending.
					queue = service.getMessageQueue(queueName, first, pageSize, toColumnName(sortField), sortOrder == SortOrder.ASCENDING);
				}
			}
			catch (WFNoSuchQueueException e) {
				// A queue that disappeared since the last reset gives an empty page.
				queue = null;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			if (queue != null) {
				list = toMessageDataList(queue.messages);
			}
			if (list != null) {
				messages = new HashMap<Long, MessageManager.MessageData>(list.size());
				for (MessageData message : list) {
					messages.put(message.getMessageId(), message);
				}
			}
			// The paginator's total comes from a separate count call, which is 0 if that call
			// fails.
			setRowCount(getNumberOfMessagesInQueue());
			return list;
		}

		public int getNumberOfMessagesInQueue () {
			int result = 0;
			try {
				result = isSovUI() ? service.getNumberOfSovMessagesInQueue(queueName) : service.getNumberOfMessagesInQueue(queueName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Maps table field names to the column names the service sorts by; null or unknown fields
		 * fall back to message_id.
		 */
		private String toColumnName (String fieldName) {
			String columnName = "message_id";
			if (fieldName != null) {
				if (fieldName.equals(JOB_ID_FLD)) {
					columnName = "job_id";
				} else if (fieldName.equals(SERVICE_ID_FLD)) {
					columnName = "service_id";
				} else if (fieldName.equals(ORDER_ID_FLD)) {
					columnName = "workflow_order_id";
				} else if (fieldName.equals(HOSTNAME_FLD)) {
					columnName = "hostname";
				} else if (fieldName.equals(WORKFLOW_NAME_FLD)) {
					columnName = "workflow_name";
				} else if (fieldName.equals(POST_TIME_FLD)) {
					columnName = "timestamp";
				} else if (fieldName.equals(TYPE_FLD)) {
					columnName = "workflow_type";
				} else if (fieldName.equals(STATE_FLD)) {
					columnName = "workflow_state";
				} else if (fieldName.equals(STEP_FLD)) {
					columnName = "step_name";
				} else if (fieldName.equals(MESSAGE_FLD)) {
					columnName = "message";
				} else if (fieldName.equals(MESSAGE_ID_FLD)) {
					columnName = "message_id";
				}
			}
			return columnName;
		}
	}

	public class MessageData implements Serializable {
		private static final long serialVersionUID = 4302791713727945395L;
		private final long messageId;
		private final long jobId;
		private String serviceId;
		private String orderId;
		private String hostname;
		private String workflowName;
		private Date postTime;
		private String step;
		private String type;
		private String state;
		private String message;

		public MessageData (long messageId, long jobId, String serviceId, String orderId, String hostname, String workflowName, Date postTime, String step,
				String type, String state, String message) {
			this.messageId = messageId;
			this.hostname = hostname;
			this.jobId = jobId;
			this.message = message;
			this.orderId = orderId;
			this.postTime = postTime;
			this.serviceId = serviceId;
			this.state = state;
			this.step = step;
			this.type = type;
			this.workflowName = workflowName;
		}

		public long getMessageId() { return messageId; }
		public long getJobId() { return jobId; }
		public String getServiceId() { return serviceId; }
		public String getHostname() { return hostname; }
		public String getWorkflowName() { return workflowName; }
		public String getState() { return state; }
		public String getStep() { return step; }
		public String getOrderId() { return orderId; }

		/**
		 * Formatted with the JVM's default locale date-time style; null when no post time was
		 * supplied.
		 */
		public String getPostTime() {
			String result = null;
			if (postTime != null) {
				try {
					result = SimpleDateFormat.getDateTimeInstance().format(postTime);
				} catch (Exception e) {
					result = postTime.toString();
				}
			}
			return result;
		}

		public String getType() { return type; }
		public String getMessage() { return message; }

		@Override
		public String toString() {
			// This form appears in the debug row-selection message.
			return "{" + jobId + ", " + message + "}";
		}
	}

	/**
	 * One per queue; it owns the lazy model that loads that queue's messages.
	 */
	public class TabData implements Serializable {
		private static final long serialVersionUID = -5592765203006538114L;
		private String name;
		private MessageDataModel messages;
		private List<ColumnData> columns;
		private List<String> operations;

		private TabData (String name, List<ColumnData> columns, List<String> operations) {
			this.name = name;
			this.messages = new MessageDataModel(name);
			this.columns = columns;
			this.operations = operations;
		}

		public String getName () { return name; }
		/**
		 * Each call counts the queue anew through the service; a queue named orders with 12
		 * messages gives "orders (12)".
		 */
		public String getTitle () { return name + " (" + getNumberOfMessages() + ")"; }
		public MessageDataModel getMessages () { return messages; }
		public int getNumberOfMessages () { return messages == null ? 0 : messages.getNumberOfMessagesInQueue(); }
		public List<ColumnData> getColumns () { return columns; }

		/**
		 * Both delete operations require the operation in the tab's list and an admin user.
		 */
		public boolean getIsDeleteOperationAllowed () {
			return isOperationAllowed(DELETE_OP) && service.isUserAdmin();
		}

		public boolean getIsDeleteAllOperationAllowed () {
			return isOperationAllowed(DELETE_ALL_OP) && service.isUserAdmin();
		}

		public boolean isOperationAllowed (String operation) {
			boolean result = false;
			result = operations == null ? false : operations.contains(operation);
			return result;
		}
	}

	/**
	 * The property names match MessageData getters, so jobId is read through getJobId.
	 */
	public class ColumnData implements Serializable {
		private static final long serialVersionUID = 7301073383300066192L;
		private final String header;
		private final String property;

		public ColumnData (String header, String property) {
			this.header = header;
			this.property = property;
		}

		public String getHeader() { return header; }
		public String getProperty() { return property; }
	}
}
