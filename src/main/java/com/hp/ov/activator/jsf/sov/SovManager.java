/*
 * Session-scoped JSF bean that coordinates a query form and its result tabs. One QueryFields
 * instance, built from the session's allowed field list, is shared by every tab manager, so they
 * all query with the same values. reset and submit clear or validate those fields and then rebuild
 * only the manager of the active main tab, and a main tab change does the same for the newly
 * active tab. Job actions and the selected job id go to the jobs or queues manager, depending on
 * which of those tabs is active; on other tabs they do nothing.
 */
package com.hp.ov.activator.jsf.sov;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.jsf.activation.ActiveTransactionManager;
import com.hp.ov.activator.jsf.audit.AuditManager;
import com.hp.ov.activator.jsf.jobs.JobManager;
import com.hp.ov.activator.jsf.jobs.QueueManager;
import com.hp.ov.activator.jsf.messages.MessageManager;

import java.io.Serializable;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.primefaces.event.TabChangeEvent;

@ManagedBean
@SessionScoped
public class SovManager implements Serializable {

    private static final long serialVersionUID = 8074561212692197888L;

    /**
     * Built before qfs, since qfs takes its allowed field names from the service.
     */
    private SovService service = new SovService();
    /**
     * Created once and passed to every manager; reset and the setters change it in place, so each
     * manager sees the current values.
     */
    private QueryFields qfs = new QueryFields(service.getQueryFields());
    private MainTabManager mtm = new MainTabManager();
    private JobManager jobManager = new JobManager(qfs);
    private QueueManager queueManager = new QueueManager(qfs);
    private AuditManager auditManager = new AuditManager(qfs);
    private MessageManager messageManager = new MessageManager(qfs);
    private ActiveTransactionManager activeTransactionManager = new ActiveTransactionManager(qfs);

    public QueryFields getQfs() {
        return qfs;
    }

    public MainTabManager getMtm() {
        return mtm;
    }

    public JobManager getJobManager() {
        return jobManager;
    }

    public QueueManager getQueueManager() {
        return queueManager;
    }

    public AuditManager getAuditManager() {
        return auditManager;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public ActiveTransactionManager getActiveTransactionManager() {
        return activeTransactionManager;
    }

    /**
     * Clears the query values and rebuilds only the active tab's manager; other tabs keep their
     * previous managers until they become active.
     */
    public void reset() {
        qfs.reset();
        fillActiveMainTab();
    }

    public void submit() {
        try {
            qfs.validate();
            fillActiveMainTab();
        } catch (Exception e) {
            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage()));
        }
    }

    /**
     * Replaces the active tab's manager with a fresh one bound to qfs; only the queues manager
     * also gets onLoad called at once.
     */
    private void fillActiveMainTab() {
        if (mtm.isJobsTabActive()) {
            jobManager = new JobManager(qfs);
        } else if (mtm.isQueuesTabActive()) {
            queueManager = new QueueManager(qfs);
            queueManager.onLoad();
        } else if (mtm.isMessagesTabActive()) {
            messageManager = new MessageManager(qfs);
        } else if (mtm.isAuditTabActive()) {
            auditManager = new AuditManager(qfs);
        } else if (mtm.isActiveTransactionsTabActive()) {
            activeTransactionManager = new ActiveTransactionManager(qfs);
        }
    }

    public void onMainTabChange(TabChangeEvent event) {
        // The tab component id must equal a MainTab name such as "QUEUES", since valueOf throws
        // for any other string.
        mtm.setActiveTabIndex(event.getTab().getId());
        fillActiveMainTab();
    }

    public boolean isSchedulerModuleConfigured() {
        return service.isSchedulerModuleConfigured();
    }

    /**
     * returns the Id of the selected Running Job
     */
    public String getSelectedRunningJobId() {
        // Returns "0" when reading the selected job's id throws, and null when neither the jobs
        // nor the queues tab is active.
        String jobIdString = null;
        if(mtm.isJobsTabActive()){
            try {
                jobIdString = String.valueOf(jobManager.getSelectedRunningJob().getJobId());
            } catch (Exception e) {
                jobIdString = "0";
            }
        } else if (mtm.isQueuesTabActive()){
            try {
                jobIdString = String.valueOf(queueManager.getSelectedJob().getJobId());
            } catch (Exception e) {
                jobIdString = "0";
            }
        }
        return jobIdString;
    }

    /**
     * Each job action below is routed to the manager of the active tab; other main tabs ignore it.
     */
    public void stopJob(ActionEvent event) {
        if(mtm.isJobsTabActive()){
            jobManager.stopJob(event);
        } else if (mtm.isQueuesTabActive()){
            queueManager.stopJob(event);
        }
    }

    public void forceStopJob(ActionEvent event) {
        if(mtm.isJobsTabActive()){
            jobManager.forceStopJob(event);
        } else if (mtm.isQueuesTabActive()){
            queueManager.forceStopJob(event);
        }
    }

    public void changeRoles() {
        if(mtm.isJobsTabActive()){
            jobManager.changeRoles();
        } else if (mtm.isQueuesTabActive()){
            queueManager.changeRoles();
        }
    }

    public void changePriority() {
        if(mtm.isJobsTabActive()){
            jobManager.changePriority();
        } else if (mtm.isQueuesTabActive()){
            queueManager.changePriority();
        }
    }

    public void changeAnnotation() {
        if(mtm.isJobsTabActive()){
            jobManager.changeAnnotation();
        } else if (mtm.isQueuesTabActive()){
            queueManager.changeAnnotation();
        }
    }

    /**
     * Inner class bound to its SovManager; holds the five query values and the list of field names
     * the session allows.
     */
    public class QueryFields implements Serializable {

        private static final long serialVersionUID = -7500880788227768836L;
        private final List<String> fields;
        /**
         * Every setter except setServiceId trims and stores blank input as null; serviceId keeps
         * the raw text and getServiceId trims it on read, so "  S1 " is stored as given and
         * returned as "S1".
         */
        private String jobId, serviceId, orderId, type, state;

        /**
         * Only SovManager can create instances. A null fields list makes every isXxxQueryAllowed
         * method return false.
         */
        private QueryFields(List<String> fields) {
            this.fields = fields;
            reset();
        }

        private void reset() {
            jobId = serviceId = orderId = type = state = null;
        }

        public String getJobId() {
            return jobId;
        }

        public void setJobId(String jobId) {
            this.jobId = jobId != null && !jobId.trim().isEmpty() ? jobId.trim() : null;
        }
        
        /**
         * The has checks trim again, so they also hold for serviceId, which is stored untrimmed.
         */
        public boolean hasJobId() {
            return jobId != null && !jobId.trim().isEmpty();
        }        

        public boolean isJobIdQueryAllowed() {
            return fields != null && fields.contains("sov_job_id");
        }

        public String getServiceId() {
            return serviceId != null && !serviceId.trim().isEmpty() ? serviceId.trim() : null ;
        }
        
        public boolean hasServiceId() {
            return serviceId != null && !serviceId.trim().isEmpty();
        }        
        
        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }

        public boolean isServiceIdQueryAllowed() {
            return fields != null && fields.contains("sov_service_id");
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId != null && !orderId.trim().isEmpty() ? orderId.trim() : null;
        }

        public boolean hasOrderId() {
            return orderId != null && !orderId.trim().isEmpty();
        }        
        
        public boolean isOrderIdQueryAllowed() {
            return fields != null && fields.contains("sov_order_id");
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type != null && !type.trim().isEmpty() ? type.trim() : null;
        }

        public boolean hasType() {
            return type != null && !type.trim().isEmpty();
        }        
        
        public boolean isTypeQueryAllowed() {
            return fields != null && fields.contains("sov_type");
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state != null && !state.trim().isEmpty() ? state.trim() : null;
        }
        
        public boolean hasState() {
            return state != null && !state.trim().isEmpty();
        }

        public boolean isStateQueryAllowed() {
            return fields != null && fields.contains("sov_state");
        }

        private boolean isEmpty() {
            return !hasJobId() && !hasOrderId() && !hasServiceId() && !hasState() && !hasType();
        }

        /**
         * Same rules and order as ServicesQueryBean's validation, but signalled by exceptions:
         * jobId "12a" alone throws "Job Id must be a valid number", while jobId "12" with state
         * "x" throws the combination error first. Fields holding only whitespace count as empty
         * here.
         */
        public void validate() throws Exception {
            if (isEmpty()) {
                throw new Exception("At least one of the five parameters must be specified");
            } else if (hasJobId() && (hasServiceId() || hasOrderId() || hasState() || hasType())) {
                throw new Exception("Job Id cannot be combined with any other parameter for querying");
            } else if (hasJobId()) {
                try {
                    Long.parseLong(jobId);
                } catch (NumberFormatException e) {
                    throw new Exception("Job Id must be a valid number");
                }
            }
        }
    }

    public static class MainTabManager implements Serializable {
        private static final long serialVersionUID = 2951717815262796517L;
        /**
         * Stores the ordinal, so the enum order fixes tab indexes 0 to 4, from JOBS to
         * ACTIVE_TRANSACTIONS; the jobs tab starts active.
         */
        private int activeTabIndex = MainTab.JOBS.ordinal();

        public static enum MainTab implements Serializable {JOBS, QUEUES, MESSAGES, AUDIT, ACTIVE_TRANSACTIONS}

        private MainTabManager() { }

        public int getActiveTabIndex() {
            return activeTabIndex;
        }

        public void setActiveTabIndex(int activeTabIndex) {
            this.activeTabIndex = activeTabIndex;
        }

        /**
         * Maps a tab id to its index, so "AUDIT" becomes 3; an unknown name makes valueOf throw
         * IllegalArgumentException.
         */
        public void setActiveTabIndex(String mainTab) {
            setActiveTabIndex(MainTab.valueOf(mainTab).ordinal());
        }

        public boolean isJobsTabActive() {
            return activeTabIndex == MainTab.JOBS.ordinal();
        }

        public boolean isQueuesTabActive() {
            return activeTabIndex == MainTab.QUEUES.ordinal();
        }

        public boolean isMessagesTabActive() {
            return activeTabIndex == MainTab.MESSAGES.ordinal();
        }

        public boolean isAuditTabActive() {
            return activeTabIndex == MainTab.AUDIT.ordinal();
        }

        public boolean isActiveTransactionsTabActive() {
            return activeTabIndex == MainTab.ACTIVE_TRANSACTIONS.ordinal();
        }

        /**
         * Tab ids are the enum constant names, the same strings setActiveTabIndex(String) accepts.
         */
        public String getJobsTabId() {
            return MainTab.JOBS.toString();
        }

        public String getQueuesTabId() {
            return MainTab.QUEUES.toString();
        }

        public String getMessagesTabId() {
            return MainTab.MESSAGES.toString();
        }

        public String getAuditTabId() {
            return MainTab.AUDIT.toString();
        }

        public String getActiveTransactionsTabId() {
            return MainTab.ACTIVE_TRANSACTIONS.toString();
        }
    }

}
