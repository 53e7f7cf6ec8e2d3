/*
 * View-scoped JSF bean that shows active transactions looked up either by transaction id or by job
 * id. Setting either id runs onLoad, which queries the service and wraps each TrackDescriptor in a
 * TrackDescriptorData. Each TrackDescriptorData builds a list of label, value and CSS class rows
 * for the view. onPoll repeats the same lookup with the current ids. The transaction id takes
 * precedence over the job id whenever both are set.
 */
package com.hp.ov.activator.jsf.activation;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.resmgr.AtomicServices;
import com.hp.ov.activator.resmgr.ExecutionDescriptor;
import com.hp.ov.activator.resmgr.OperationDescriptor;
import com.hp.ov.activator.resmgr.TrackDescriptor;
import com.hp.ov.activator.resmgr.XIDStates;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

@ManagedBean
@ViewScoped 
public class ActiveTransactionDetailsManager implements Serializable {

    private static final long serialVersionUID = -4532242738128576884L;
    
    /**
     * The service's constructor reads the current Faces session, so this bean must be created
     * during a Faces request.
     */
    private ActiveTransactionDetailsService service;
    
    private String activeTransactionId; // linked to Transaction Id
    private String jobId; // Linked to Job Id
    /**
     * Null means no lookup yet or a failed or empty lookup; isActiveTransactionFound treats null
     * and an empty list alike.
     */
    private List<TrackDescriptorData> trackDescriptors = null;
    
    public ActiveTransactionDetailsManager(){
        service = new ActiveTransactionDetailsService();
        activeTransactionId = null;
        jobId = null;
        trackDescriptors = null;
    }
    
    /**
     * Immutable display row. className is null for the fixed header rows and holds a CSS class for
     * operation rows.
     */
    public class Property implements Serializable{

        private static final long serialVersionUID = -5173380632569190349L;

        private final String name;
        private final String value;
        private final String className;
        
        public Property(String name, String value, String className){
            this.name = name;
            this.value = value;
            this.className = className;
        }
        
        public String getName() {
            return name;
        }
        public String getValue() {
            return value;
        }
        public String getClassName() {
            return className;
        }
    }
    
    /**
     * Inner class that reads one TrackDescriptor and builds all its rows once, when it is
     * constructed.
     */
    public class TrackDescriptorData implements Serializable{
        
        private static final long serialVersionUID = 1865380176809582640L;
        
        private final TrackDescriptor td;
        private List<Property> properties;
        
        private TrackDescriptorData(TrackDescriptor td){
            this.td = td;
            properties = new ArrayList<>();
            
            // Eleven fixed rows come first in this order. Each label comes from MsgHandler with an
            // English fallback, except the literal "Global Transaction Id". Each value is null
            // when td is null.
            properties.add(new Property(MsgHandler.getString("146", "Job Id"), getJobId(), null));
            properties.add(new Property(MsgHandler.getString("415", "Service Id"), getServiceId(), null));
            properties.add(new Property(MsgHandler.getString("919", "Order Id"), getOrderId(), null));
            properties.add(new Property(MsgHandler.getString("171", "Workflow Name"), getWorkflowName(), null));
            properties.add(new Property(MsgHandler.getString("1055", "Activation Start Time"), getActivationStartTime(), null));
            properties.add(new Property("Global Transaction Id", getGlobalTransactionId(), null));
            properties.add(new Property(MsgHandler.getString("1054", "Transaction Id"), getTransactionId(), null));
            properties.add(new Property(MsgHandler.getString("416", "Host Name"), getHostName(), null));
            properties.add(new Property(MsgHandler.getString("920", "Type"), getWorkflowType(), null));
            properties.add(new Property(MsgHandler.getString("921", "State"), getWorkflowState(), null));
            properties.add(new Property(MsgHandler.getString("1061", "Transaction State"), getTransactionState(), null));
            
            // With no descriptor or no operations, only the eleven fixed rows remain.
            if(td == null || td.opDes == null) return;
            
            for(OperationDescriptor desc: td.opDes){
                // CSS class for the operation row: DONE, UNDO, INTERRUPTED or ACTIVE
                String className;
                // Worked case: status 10 with majorCode 0 gives DONE, and with majorCode 4 gives
                // UNDO. Status 6 always gives UNDO, and an unlisted status such as 1 gives ACTIVE.
                switch(desc.status){
                case 2:
                case 10:
                    className = desc.majorCode == 0 ? "DONE" : "UNDO";
                    break;              
                case 3:
                case 7:
                case 11:
                    className = "INTERRUPTED";
                    break;
                case 5:
                case 6:
                    className = "UNDO";
                    break;
                default:
                    className = "ACTIVE";
                    break;
                }
                
                String operationState = AtomicServices.statusToString(desc.status);
                // For statuses 2, 6 and 10 the state label gets the major and minor codes appended.
                if(desc.status == 6 || desc.status == 10 || desc.status == 2){
                    operationState += " " + ExecutionDescriptor.majorCodeToString(desc.majorCode) + " "
                            + ExecutionDescriptor.minorCodeToString(desc.minorCode);
                }
                // Operation rows follow the fixed rows in opDes order, with the state text as the
                // label and the operation's printable form as the value.
                properties.add(new Property(operationState, desc.getPrintableFormat(), className));
            }

        }
        
        public List<Property> getProperties(){
            return properties;
        }
        
        public String getJobId(){
            return td == null ? null : td.jobId;
        }
        
        public String getServiceId(){
            return td == null ? null : td.serviceId;
        }
        
        public String getOrderId(){
            return td == null ? null : td.workflowOrderId;
        }
        
        public String getWorkflowName(){
            return td == null ? null : td.workflowName;
        }
        
        public String getActivationStartTime(){
            // Formatted with the default-locale date-time style. The result is null when there is
            // no start time.
            return td == null || td.startTime == null ? null : DateFormat.getDateTimeInstance().format(td.startTime);
        }
        
        public String getGlobalTransactionId(){
            return td == null ? null : String.valueOf(td.transactionSeqId);
        }
        
        public String getTransactionId(){
            return td == null ? null : String.valueOf(td.uid);
        }
        
        public String getHostName(){
            return td == null ? null : td.hostName;
        }
        
        public String getWorkflowType(){
            return td == null ? null : td.workflowType;
        }

        public String getWorkflowState(){
            return td == null ? null : td.workflowState;
        }
        
        public String getTransactionState(){
            return td == null ? null : XIDStates.stateToString(td.state);
        }
    }

    /**
     * Every setter call reloads at once, so a view that sets both ids runs two lookups.
     */
    public void setActiveTransactionId(String activeTransactionId){
        this.activeTransactionId = activeTransactionId;
        onLoad();
    }
    
    public void setJobId(String jobId){
        this.jobId = jobId;
        onLoad();
    }
    
    /**
     * Clears the previous result first, so a failed lookup shows nothing rather than stale data. A
     * blank transaction id falls through to the job id, which is trimmed and parsed: " 42 "
     * becomes 42. A non-numeric job id or an SQL error is printed and leaves the result null.
     */
    public void onLoad(){
        trackDescriptors = null;

        if(activeTransactionId != null && !activeTransactionId.trim().isEmpty()){
            try {
                trackDescriptors = toTrackDescriptorData(service.getActiveTransactionById(activeTransactionId.trim()));
            } catch (SQLException e) {
                e.printStackTrace();
            }            
        } else if(jobId != null && !jobId.trim().isEmpty()){
            try {
                trackDescriptors = toTrackDescriptorData(service.getActiveTransactionByJobId(Long.parseLong(jobId.trim())));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    
    public boolean isActiveTransactionFound(){
        return trackDescriptors != null && !trackDescriptors.isEmpty();
    }
    
    /**
     * Delegates to the service, which falls back to 10 when the session holds no usable value.
     */
    public int getRefreshRate(){
        return service.getRefreshRate();
    }
    
    public void onPoll(){
        onLoad();
    }
    
    public List<TrackDescriptorData> getTrackDescriptors(){
        return trackDescriptors;
    }
    
    
    ////////////////////////////
    // --- private method --- //
    //////////////////////////
    
    private List<TrackDescriptorData> toTrackDescriptorData(List<TrackDescriptor> tds){
        // Null input gives null output, so a lookup that finds nothing ends as not found;
        // otherwise each descriptor is wrapped in list order.
        List<TrackDescriptorData> data = null;
        
        if(tds != null){
            data = new ArrayList<>(tds.size());
            for(TrackDescriptor td: tds){
                data.add(new TrackDescriptorData(td));
            }
        }
        
        return data;
    }
    
}
