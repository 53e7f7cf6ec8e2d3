/*
 * Backs a view-scoped table of ongoing activation transactions. The constructor builds the column
 * list from a session attribute, or from a default order, and then loads the rows through
 * ActiveTransactionService. Each onPoll call reloads only the rows. If query fields are given, the
 * rows come from a filtered query built from a key map; otherwise an unfiltered query is used.
 * Each ActivationQueueBean becomes a string-only ActiveTransactionData. Each ColumnData pairs a
 * localized header with the name of the row property that the column shows.
 */
package com.hp.ov.activator.jsf.activation;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.jsf.sov.SovManager;
import com.hp.ov.activator.resmgr.XIDStates;
import com.hp.ov.activator.resmgr.kernel.ActivationQueueBean;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

import org.primefaces.event.SelectEvent;

@ManagedBean
@ViewScoped
public class ActiveTransactionManager implements Serializable {

	private static final long serialVersionUID = -4516608992974588321L;

	/**
	 * Internal column names as stored in the session's column-order list; they also serve as the
	 * default text when a message lookup falls back.
	 */
	private static final String JOB_ID_COL_NAME = "Job Id";
	private static final String HOSTNAME_COL_NAME = "Hostname";
    private static final String WORKFLOW_COL_NAME = "Workflow";
    private static final String LOCK_STATUS_COL_NAME = "Lock Status";
    private static final String LOCK_ARGUMENTS_COL_NAME = "Lock Arguments";
    private static final String ACTIVATION_START_TIME_COL_NAME = "Start Time";
    private static final String SERVICE_ID_COL_NAME = "Service Id";
    private static final String WORKFLOW_ORDER_ID_COL_NAME = "Order Id";
    private static final String PRIORITY_COL_NAME = "Priority";
    private static final String ATOMIC_TASK_COL_NAME = "Atomic Task";
    private static final String TRANSACTION_STATE_COL_NAME = "Transaction State";

	/**
	 * Localized headers, resolved once when the class is initialized, so later changes to the
	 * message source do not reach these constants.
	 */
	private static final String JOB_ID = MsgHandler.getString("146", JOB_ID_COL_NAME);
	private static final String HOSTNAME = MsgHandler.getString("656", HOSTNAME_COL_NAME);
    private static final String WORKFLOW = MsgHandler.getString("6", WORKFLOW_COL_NAME);
    private static final String LOCK_STATUS = MsgHandler.getString("1057", LOCK_STATUS_COL_NAME);
    private static final String LOCK_ARGUMENTS = MsgHandler.getString("1059", LOCK_ARGUMENTS_COL_NAME);
    private static final String ACTIVATION_START_TIME = MsgHandler.getString("164", ACTIVATION_START_TIME_COL_NAME);
    private static final String SERVICE_ID = MsgHandler.getString("415", SERVICE_ID_COL_NAME);
    private static final String WORKFLOW_ORDER_ID = MsgHandler.getString("919", WORKFLOW_ORDER_ID_COL_NAME);
    private static final String PRIORITY = MsgHandler.getString("1056", PRIORITY_COL_NAME);
    private static final String ATOMIC_TASK = MsgHandler.getString("1058", ATOMIC_TASK_COL_NAME);
    private static final String TRANSACTION_STATE = MsgHandler.getString("1061", TRANSACTION_STATE_COL_NAME);


    /**
     * Row property names; each matches a getter of ActiveTransactionData, for example jobId with
     * getJobId.
     */
    private static final String JOB_ID_FIELD_NAME = "jobId";
    private static final String HOSTNAME_FIELD_NAME = "hostName";
    private static final String WORKFLOW_FIELD_NAME = "workflowName";
    private static final String LOCK_STATUS_FIELD_NAME = "lockStatus";
    private static final String LOCK_ARGUMENTS_FIELD_NAME = "lockArguments";
    private static final String ACTIVATION_START_TIME_FIELD_NAME = "activationStartTime";
    private static final String SERVICE_ID_FIELD_NAME = "serviceId";
    private static final String WORKFLOW_ORDER_ID_FIELD_NAME = "orderId";
    private static final String PRIORITY_FIELD_NAME = "priority";
    private static final String ATOMIC_TASK_FIELD_NAME = "atomicTask";
    private static final String TRANSACTION_STATE_FIELD_NAME = "transactionState";


    /**
     * Built once in the constructor; onPoll does not rebuild it, so column changes in the session
     * appear only in a new view.
     */
    private List<ColumnData> activeTransactionFields;
	private ActiveTransactionService service;
	/**
	 * Null selects the unfiltered query everywhere, through isSovUI.
	 */
	private SovManager.QueryFields sovQueryFields;
	/**
	 * Null when loading failed or the service returned null, not an empty list.
	 */
	private List<ActiveTransactionData> activeTransactions;
	private ActiveTransactionData selectedActiveTransactionData;

	private boolean debug = false;

	/**
	 * The no-argument form creates the managed bean in unfiltered mode.
	 */
	public ActiveTransactionManager() {
		this(null);
	}

	/**
	 * sovQueryFields must be assigned before the column and row loading below, because both branch
	 * on isSovUI.
	 */
	public ActiveTransactionManager(SovManager.QueryFields sovQueryFields) {
		service = new ActiveTransactionService();
		this.sovQueryFields = sovQueryFields;
		activeTransactionFields = getExistingActiveTransactionFields();
		reset();
	}

	/**
	 * Replaces the whole row list; the current selection is left as it is.
	 */
	private void reset() {
		activeTransactions = getExistingActiveTransactions();
	}

	private boolean isSovUI() {
		return sovQueryFields != null;
	}

    /**
     * getSession(false) does not create a session, so this runs only where a session already
     * exists.
     */
    private List<ColumnData> getExistingActiveTransactionFields() {
        FacesContext ctxt = FacesContext.getCurrentInstance();
        HttpSession session = (HttpSession) ctxt.getExternalContext()
                .getSession(false);
		// Each mode reads its column order from its own session attribute.
		Object attribute = session.getAttribute(isSovUI() ? "tx_columns": "active_transactions_field_order");
		List<String> attributeValue;
		if(attribute == null) {
            // Default column order, used when the session holds no list for this mode.
            attributeValue = Arrays.asList(new String[]{
                    JOB_ID_COL_NAME,
                    SERVICE_ID_COL_NAME,
                    WORKFLOW_ORDER_ID_COL_NAME,
                    WORKFLOW_COL_NAME,
                    ACTIVATION_START_TIME_COL_NAME,
                    PRIORITY_COL_NAME,
                    ATOMIC_TASK_COL_NAME,
                    LOCK_STATUS_COL_NAME,
                    LOCK_ARGUMENTS_COL_NAME,
                    HOSTNAME_COL_NAME,
                    TRANSACTION_STATE_COL_NAME});

		} else {
			// The attribute is taken to be a List of String; any element that toColumnData does
			// not recognise is dropped later.
			attributeValue = (List<String>) attribute;
		}

        return toColumnData(new ArrayList<String>(attributeValue));
	}

	/**
	 * Any exception is printed and shown as a global error message, with the localized "Error"
	 * summary and the exception text as detail; the method then returns null rather than throwing.
	 */
	private List<ActiveTransactionData> getExistingActiveTransactions() {
		List<ActiveTransactionData> activeTransactions = null;
		try {
			activeTransactions = toActiveTransactionData(isSovUI() ?
					service.getActivationQueues(getSovQueryFieldsMap()) :
					service.getActivationQueues()
			);
		} catch (Exception e) {
			e.printStackTrace();
			FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
			FacesContext.getCurrentInstance().addMessage(null, message);
		}
		return activeTransactions;
	}

    public List<ColumnData> getActiveTransactionFields() {
        return activeTransactionFields;
    }

	public List<ActiveTransactionData> getActiveTransactions() {
		return activeTransactions;
	}

	public ActiveTransactionData getSelectedActiveTransactionData() {
		return selectedActiveTransactionData;
	}

	public void setSelectedActiveTransactionData(ActiveTransactionData selectedActiveTransactionData) {
		this.selectedActiveTransactionData = selectedActiveTransactionData;
	}

	/**
	 * Adds only the criteria that are present, under fixed keys. For example, with only a job id
	 * and a state set, the map holds JOB_ID and WORKFLOW_STATE; with none set it is empty.
	 */
	private HashMap<String, String> getSovQueryFieldsMap() {
		HashMap<String, String> hm = new HashMap<String, String>();
		if (sovQueryFields.hasJobId()) {
			hm.put("JOB_ID", sovQueryFields.getJobId());
		}

		if (sovQueryFields.hasServiceId()) {
			hm.put("SERVICE_ID", sovQueryFields.getServiceId());
		}

		if (sovQueryFields.hasOrderId()) {
			hm.put("WORKFLOW_ORDER_ID", sovQueryFields.getOrderId());
		}

		if (sovQueryFields.hasType()) {
			hm.put("WORKFLOW_TYPE", sovQueryFields.getType());
		}

		if (sovQueryFields.hasState()) {
			hm.put("WORKFLOW_STATE", sovQueryFields.getState());
		}
		return hm;
	}

	/**
	 * Delegates to the service, which falls back to 10 when the session value is missing or cannot
	 * be parsed.
	 */
	public int getRefreshRate() {
		return service.getRefreshRate();
	}

	/**
	 * Reloads the rows only; the columns and the selected row are not touched.
	 */
	public void onPoll() {
		if (debug) {
			System.out.println("polling... ");
		}
		reset();
	}

	/**
	 * The selected object is the row instance itself, cast from the event.
	 */
	public void onRowSelect(SelectEvent event) {
		setSelectedActiveTransactionData((ActiveTransactionData) event.getObject());
	}

	/**
	 * A null input stays null instead of becoming an empty list. Rows keep the input order, and
	 * every value is turned into a String when the row is built.
	 */
	private List<ActiveTransactionData> toActiveTransactionData(List<ActivationQueueBean> activationQueues) {
		final List<ActiveTransactionData> activeTransactionDataList;
		if (activationQueues == null) {
			activeTransactionDataList = null;
		} else {
			activeTransactionDataList = new ArrayList<ActiveTransactionData>(activationQueues.size());
			for (final ActivationQueueBean row : activationQueues) {
				// The arguments follow the constructor's parameter order. The start time uses the
				// default-locale date-time format, and the transaction state is converted to text
				// by XIDStates.stateToString.
				activeTransactionDataList.add(new ActiveTransactionData(
                        row.getJobId(),
                        row.getHostName(),
                        row.getWorkflow_name(),
                        row.getWorkflowOrderId(),
                        row.getServiceId(),
                        String.valueOf(row.getPriority()),
                        DateFormat.getDateTimeInstance().format(row.getActivationStartTime()),
                        row.getAtomicTask(),
                        row.getLockStatusAsString(),
                        row.getLockParams(),
                        XIDStates.stateToString(row.getTransactionState()),
                        String.valueOf(row.getTransactionSequence())));
			}
		}
		return activeTransactionDataList;
	}

	/**
	 * Each entry may be either the display column name or its sov_ key. Unknown names are skipped
	 * without notice, and duplicates give duplicate columns. For example, ["sov_job_id", "Foo",
	 * "Priority"] gives two columns: JOB_ID/jobId and PRIORITY/priority.
	 */
	private List<ColumnData> toColumnData(List<String> fields) {
        final List<ColumnData> columnsData = new ArrayList<ColumnData>();
        for (final String field : fields) {
			final ColumnData columnData;
            if ((field.equals(JOB_ID_COL_NAME))||(field.equals("sov_job_id"))) {
				columnData = new ColumnData(JOB_ID, JOB_ID_FIELD_NAME);
            } else if ((field.equals(HOSTNAME_COL_NAME))||(field.equals("sov_hostname"))) {
                columnData = new ColumnData(HOSTNAME, HOSTNAME_FIELD_NAME);
            } else if ((field.equals(WORKFLOW_COL_NAME))||(field.equals("sov_workflow"))) {
                columnData = new ColumnData(WORKFLOW, WORKFLOW_FIELD_NAME);
            } else if ((field.equals(WORKFLOW_ORDER_ID_COL_NAME))||(field.equals("sov_order_id"))) {
                columnData = new ColumnData(WORKFLOW_ORDER_ID, WORKFLOW_ORDER_ID_FIELD_NAME);
            } else if ((field.equals(SERVICE_ID_COL_NAME))||(field.equals("sov_service_id"))) {
                columnData = new ColumnData(SERVICE_ID, SERVICE_ID_FIELD_NAME);
            } else if ((field.equals(PRIORITY_COL_NAME))||(field.equals("sov_priority"))) {
                columnData = new ColumnData(PRIORITY, PRIORITY_FIELD_NAME);
            } else if ((field.equals(ACTIVATION_START_TIME_COL_NAME))||(field.equals("sov_act_start_time"))) {
                columnData = new ColumnData(ACTIVATION_START_TIME, ACTIVATION_START_TIME_FIELD_NAME);
            } else if ((field.equals(ATOMIC_TASK_COL_NAME))||(field.equals("sov_atomic_task"))) {
                columnData = new ColumnData(ATOMIC_TASK, ATOMIC_TASK_FIELD_NAME);
            } else if ((field.equals(LOCK_STATUS_COL_NAME))||(field.equals("sov_lock_status"))) {
                columnData = new ColumnData(LOCK_STATUS, LOCK_STATUS_FIELD_NAME);
            } else if ((field.equals(LOCK_ARGUMENTS_COL_NAME))||(field.equals("sov_lock_arguments"))) {
                columnData = new ColumnData(LOCK_ARGUMENTS, LOCK_ARGUMENTS_FIELD_NAME);
            } else if ((field.equals(TRANSACTION_STATE_COL_NAME))||(field.equals("sov_tx_state"))) {
                columnData = new ColumnData(TRANSACTION_STATE, TRANSACTION_STATE_FIELD_NAME);
            } else {
                // A null here marks an unrecognised name, which the check below drops.
                columnData = null;
			}
			if (columnData != null) {
				columnsData.add(columnData);
			}
		}
		return columnsData;
	}

	/**
	 * An inner, non-static class, so each instance holds a reference to its enclosing manager. It
	 * pairs a column header with the row property that the column reads.
	 */
	public class ColumnData implements Serializable {

		private static final long serialVersionUID = 6023062187758038787L;
		private final String header;
		private final String property;

		public ColumnData(final String header, final String property) {
			this.header = header;
			this.property = property;
		}

		public String getHeader() {
			return header;
		}

		public String getProperty() {
			return property;
		}
	}

	/**
	 * An immutable snapshot of one activation row with every value already a String, so the view
	 * needs no further conversion.
	 */
	public static class ActiveTransactionData implements Serializable {

		private static final long serialVersionUID = -1593673649004401159L;

		/**
		 * Shared by every instance in the class loader and read and incremented in the id
		 * initializer. It starts at 0, so the first two rows get ids "0" and "1".
		 */
		private static long counter = 0;

		/**
		 * Runs before the constructor body, giving each new row the next counter value. Ids are
		 * not reused across polls, because the counter keeps rising.
		 */
		private final String id = String.valueOf(counter++);
        private final String jobId;
        private final String hostName;
        private final String workflowName;
        private final String orderId;
        private final String serviceId;
        private final String priority;
        private final String activationStartTime;
        private final String atomicTask;
        private final String lockStatus;
        private final String lockArguments;
        private final String transactionState;
        private final String transactionSequence;

		private ActiveTransactionData(String jobId, String hostName, String workflowName,
                                      String orderId, String serviceId, String priority, String activationStartTime,
                                      String atomicTask, String lockStatus, String lockArguments, String transactionState,
                                      String transactionSequence) {
			this.activationStartTime = activationStartTime;
            this.atomicTask = atomicTask;
            this.hostName = hostName;
			this.jobId = jobId;
            this.lockArguments = lockArguments;
            this.lockStatus = lockStatus;
			this.orderId = orderId;
			this.priority = priority;
			this.serviceId = serviceId;
            this.transactionState = transactionState;
            this.transactionSequence = transactionSequence;
			this.workflowName = workflowName;
		}

		/**
		 * Exposes the shared counter. Setting it changes the ids of rows created afterwards, not
		 * of existing ones.
		 */
		public static long getCounter() {
			return counter;
		}

		public static void setCounter(long aCounter) {
			counter = aCounter;
		}

		public String getId() {
			return id;
		}

        public String getJobId() {
            return jobId;
        }

        public String getHostName() {
            return hostName;
        }

		public String getWorkflowName() {
			return workflowName;
		}

        public String getOrderId() {
            return orderId;
        }

        public String getServiceId() {
            return serviceId;
        }

        public String getPriority() {
            return priority;
        }

        public String getActivationStartTime() {
            return activationStartTime;
        }

        public String getAtomicTask() {
            return atomicTask;
        }

        public String getLockStatus() {
            return lockStatus;
        }

        public String getLockArguments() {
            return lockArguments;
        }

        public String getTransactionState() {
            return transactionState;
        }

        public String getTransactionSequence() {
            return transactionSequence;
        }
    }
}
