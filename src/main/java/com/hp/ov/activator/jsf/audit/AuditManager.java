/*
 * Backs a view-scoped JSF page that pages through audit messages and lets the user build, apply,
 * save, load and delete audit filters. The creatingFilter fields hold the form. apply copies them
 * into appliedFilter, which the inner MessageDataModel hands to AuditService on each lazy page
 * load and count. appliedFilter is also kept in the HTTP session so init can restore it in a later
 * view. When SovManager.QueryFields is supplied, every load instead rebuilds appliedFilter from
 * those fields. Stored filters come from the service and, for users who are not super users, are
 * limited to their roles.
 */
package com.hp.ov.activator.jsf.audit;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.audit.Audit;
import com.hp.ov.activator.audit.AuditFilter;
import com.hp.ov.activator.audit.AuditFilterContent;
import com.hp.ov.activator.audit.AuditValidationException;
import com.hp.ov.activator.jsf.sov.SovManager;
import com.hp.ov.activator.mwfm.component.WFAuditException;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.faces.event.ValueChangeEvent;
import javax.servlet.http.HttpSession;

import org.primefaces.event.SelectEvent;
import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SelectableDataModel;
import org.primefaces.model.SortOrder;

/**
 * View scope keeps one instance, with its current page map, selection and form fields, across the
 * postbacks of one view. Only the applied filter is written to the HTTP session so that it
 * outlives the view.
 */
@ManagedBean
@ViewScoped
public class AuditManager implements Serializable {
	
	private static final long serialVersionUID = -5734839816033700225L;
	
	/**
	 * Session attribute key under which storeFilterInSession puts the applied filter and from
	 * which init reads it back. The same object is also stored under "auditExpFilter".
	 */
	private static final String FILTER_IN_SESSION_ATT = "__afcis__";
	
	/**
	 * Column header labels, resolved once when the class is loaded. toColumnData pairs each label
	 * with a MessageData property name.
	 */
	private static final String JOB_ID = MsgHandler.getString("146", "Job Id");
	private static final String SERVICE_ID = MsgHandler.getString("415", "Service Id");
	private static final String DATE = MsgHandler.getString("655", "Date");
	private static final String HOSTNAME = MsgHandler.getString("656", "Hostname");
	private static final String EVENT_TYPE = MsgHandler.getString("657", "Event Type");
	private static final String WF_NAME = MsgHandler.getString("6", "Workflow");
	private static final String STEP_NAME = MsgHandler.getString("149", "Step");
	private static final String ORDER_ID = MsgHandler.getString("919", "Order Id");
	private static final String WF_TYPE = MsgHandler.getString("920", "Type");
	private static final String WF_STATE = MsgHandler.getString("921", "State");
	private static final String AUDIT_ID = MsgHandler.getString("1652", "Audit Id");
	private static final String USER_NAME = MsgHandler.getString("257", "User Name");
	private static final String MESSAGE = MsgHandler.getString("150", "Message");
	private static final String CLASS_NAME = MsgHandler.getString("1653", "Class Name");
	
	/**
	 * Field names as they appear in the configured column order lists; toColumnData matches these
	 * exact strings. Eleven of them also accept a sov_ prefixed alternative; user name, message
	 * and class do not. USER_NAME_FLD is "Username" and CLASS_NAME_FLD is "Class", not the same
	 * text as their header defaults, so configuration must use these spellings.
	 */
	private static final String JOB_ID_FLD = "Job Id";
	private static final String SERVICE_ID_FLD = "Service Id";
	private static final String DATE_FLD = "Date";
	private static final String HOSTNAME_FLD = "Hostname";
	private static final String EVENT_TYPE_FLD = "Event Type";
	private static final String WF_NAME_FLD = "Workflow";
	private static final String STEP_NAME_FLD = "Step";
	private static final String ORDER_ID_FLD = "Order Id";
	private static final String WF_TYPE_FLD = "Type";
	private static final String WF_STATE_FLD = "State";
	private static final String AUDIT_ID_FLD = "Audit Id";
	private static final String USER_NAME_FLD = "Username";
	private static final String MESSAGE_FLD = "Message";
	private static final String CLASS_NAME_FLD = "Class";
	
	/**
	 * Read only by onRowSelect, which posts an extra FacesMessage describing the selected row when
	 * this is true.
	 */
	private boolean debug = false;
	
	/**
	 * Created per bean instance. All data access in this class goes through it: filters, roles,
	 * host names, audit messages, counts, parameters and page size.
	 */
	private AuditService service = new AuditService();
	/**
	 * Null in the normal audit view. Non-null switches the bean to the fixed-query mode tested by
	 * isSovUI, which changes the column source, the page size and how the table filter is built.
	 */
	private SovManager.QueryFields sovQueryFields;
	
    /**
     * Columns shown in the table, built once in the constructor in the configured order.
     */
    private List<ColumnData> auditFields;
    private int pageSize;
    
    /**
     * Lazy table model. Because it is an inner class, it reads and writes appliedFilter and reads
     * sovQueryFields of this bean.
     */
    private MessageDataModel messages;
    private MessageData selectedMessage;
    
    /**
     * Filter the table queries with. Null means the service is called with no filter. In
     * fixed-query mode MessageDataModel overwrites it on every load and count.
     */
    private AuditFilterContent appliedFilter;
	
	/**
	 * Id of the stored filter that matches appliedFilter, in AuditFilterData id form
	 * (solution/name or #NoSolution#name). It is null when nothing matches.
	 */
	private String selectedFilterId;
    /**
     * Stored filters visible to the current user. Null if the service returned none or the lookup
     * failed before any result was produced.
     */
    private List<AuditFilterData> filters;
    
    /**
     * Form edit state for the filter. apply and save read these fields, load and init fill them,
     * and reset clears them all together.
     */
    private String creatingFilterName;
    private String creatingFilterSolution;
    private String creatingFilterRole;
    private String creatingFilterHostName;
    private String creatingFilterServiceId;
    private String creatingFilterOrderId;
    private String creatingFilterType;
    private String creatingFilterState;
    private String creatingFilterEventType;
    /**
     * Dates and times of day are held as separate Date values and copied into the matching
     * begin/end date and begin/end time parts of AuditFilterContent.
     */
    private Date   creatingFilterStartDate;
    private Date   creatingFilterEndDate;
    private Date   creatingFilterStartTime;
    private Date   creatingFilterEndTime;
    private String creatingFilterClassName;
    private String creatingFilterJobId;
    private String creatingFilterUserName;
    private String creatingFilterWorkflowName;
    private String creatingFilterStepName;
    private String creatingFilterMessage;
    /**
     * Set true only after load() has copied a stored filter into the form, and cleared by
     * filter(). save passes it unchanged as the second argument of saveAuditFilter.
     */
    private boolean loaded;
    
    /**
     * Role names of the current user, fetched once in the constructor. Null if fetching failed; a
     * user who is not a super user then sees no stored filters and cannot load any.
     */
    private String[] roleNames;
    
    /**
     * Result of service.isUMMAvailable() taken at construction and not rechecked.
     */
    private boolean ummAvailable;
    
    /**
     * No-argument constructor for JSF. It runs in normal audit mode with no fixed query fields.
     */
    public AuditManager() {
    	this(null);
    }

    /**
     * Order matters here. sovQueryFields must be set before getExistingAuditFields and
     * getPageSize, which branch on isSovUI. roleNames must be set before getExistingFilters, which
     * filters by role. Needs a current FacesContext with an existing HTTP session, because the
     * column list is read from session attributes.
     */
    public AuditManager(SovManager.QueryFields sovQueryFields) {
    	this.sovQueryFields = sovQueryFields;
    	this.loaded = false;
    	this.ummAvailable = service.isUMMAvailable();
    	this.roleNames = getUserRoleNames();
    	this.messages = new MessageDataModel();
    	this.auditFields = getExistingAuditFields();
    	this.pageSize = service.getPageSize(isSovUI());
    	this.selectedMessage = null;
        this.filters = getExistingFilters();
    }
    
    /**
     * Runs once after construction, for each new view. It restores the filter last applied in this
     * session into both appliedFilter and the form fields, so the page shows the same filter after
     * navigation. Without a stored filter, every form field is cleared.
     */
    @PostConstruct
    private void init() {
        // Try to get the last applied filter from the session
        // and restore it
    	selectedFilterId = null;
    	appliedFilter = getFilterFromSession();
        if (appliedFilter != null) {
        	// filters was already loaded by the constructor, so the dropdown can show the stored
        	// filter whose name and solution match the restored one.
        	resolveSelectedFilterId();
        	this.creatingFilterClassName = appliedFilter.getClassName();
        	this.creatingFilterEndDate = appliedFilter.getEndDate();
        	// The form edits a single event type, so only the first one of the restored filter is
        	// shown.
        	this.creatingFilterEventType = appliedFilter.hasEventTypes() ? appliedFilter.getEventTypes()[0] : null;
        	this.creatingFilterHostName = appliedFilter.getHostName();
        	this.creatingFilterJobId = appliedFilter.getJobId();
        	this.creatingFilterMessage = appliedFilter.getMessage();
        	this.creatingFilterName = appliedFilter.getName();
        	this.creatingFilterOrderId = appliedFilter.getOrderId();
        	this.creatingFilterRole = appliedFilter.getRole();
        	this.creatingFilterServiceId = appliedFilter.getIdentifier();
        	this.creatingFilterSolution = appliedFilter.getSolution();
        	this.creatingFilterStartDate = appliedFilter.getBeginDate();
        	this.creatingFilterState = appliedFilter.getWorkflowState();
        	this.creatingFilterStartTime = appliedFilter.getBeginTime();
        	this.creatingFilterEndTime = appliedFilter.getEndTime();
        	this.creatingFilterStepName = appliedFilter.getStepName();
        	this.creatingFilterType = appliedFilter.getWorkflowType();
        	this.creatingFilterUserName = appliedFilter.getUserName();
        	this.creatingFilterWorkflowName = appliedFilter.getWorkflowName();
        } else {
        	this.creatingFilterClassName = null;
	    	this.creatingFilterEndDate = null;
	    	this.creatingFilterEventType = null;
	    	this.creatingFilterHostName = null;
	    	this.creatingFilterJobId = null;
	    	this.creatingFilterMessage = null;
	    	this.creatingFilterName = null;
	    	this.creatingFilterOrderId = null;
	    	this.creatingFilterRole = null;
	    	this.creatingFilterServiceId = null;
	    	this.creatingFilterSolution = null;
	    	this.creatingFilterStartDate = null;
	    	this.creatingFilterState = null;
	    	this.creatingFilterStartTime = null;
	    	this.creatingFilterEndTime = null;
	    	this.creatingFilterStepName = null;
	    	this.creatingFilterType = null;
	    	this.creatingFilterUserName = null;
	    	this.creatingFilterWorkflowName = null;
        }
    }
    
    private boolean isSovUI() {
    	return sovQueryFields != null;
    }

    private List<ColumnData> getExistingAuditFields() {
    	// getSession(false) does not create a session, so one must already exist.
    	HttpSession httpSession = (HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(false);
    	@SuppressWarnings("unchecked")
		Map<String, List<String>> initParams = ((Map<String, List<String>>)httpSession.getAttribute("audit_field_order"));
    	
    	List<String> list = null;
    	// In fixed-query mode the column list comes from the audit_columns attribute. Otherwise it
    	// comes from the audit_field_order entry of the map stored under that same attribute name.
    	if (isSovUI()) {
    		@SuppressWarnings("unchecked")
			List<String> columns = (List<String>)httpSession.getAttribute("audit_columns");
    		list = columns;
    	} else if (initParams != null) {
    		list = initParams.get("audit_field_order");
    	}
    	
        // Default ten-column order used when neither source gives a list. These strings match
        // *_FLD constants that toColumnData recognizes.
        if (list == null) {
        	list = Arrays.asList(new String[] {
        			"Job Id",
        			"Service Id",
        			"Order Id",
        			"Type",
        			"State",
        			"Hostname",
        			"Workflow",
        			"Date",
        			"Event Type",
        			"Step"
        	});
        }
        
        // toColumnData reads a copy of the list. Unrecognized names are dropped, so the table can
        // end up with fewer columns than the list has entries.
        return toColumnData(new ArrayList<String>(list));
    }

    public boolean isStoredFiltersAvailable() {
    	return ummAvailable;
    }
    
    /**
     * Fetches every stored filter. Unless the user is a super user, it keeps only those whose
     * record role is one of roleNames; for example, roles {ops, admin} keep filters with role ops
     * or admin and drop one with role dev. Exceptions are printed, and whatever afs holds at that
     * point is converted.
     */
    private List<AuditFilterData> getExistingFilters() {
    	AuditFilter[] afs = null;
    	try {
			afs = service.getAuditFilters();
			// Filter out the filters not allowed to this role
			if (afs != null && !service.isSuperUser()) {
				List<AuditFilter> filtered = new ArrayList<AuditFilter>(afs.length);
				// With no role names the filtered list stays empty, so a user who is not a super
				// user sees no filters at all.
				if (roleNames != null) {
					List<String> rns = Arrays.asList(roleNames);
					for (AuditFilter af : afs) {
						if (rns.contains(af.getRole())) {
							filtered.add(af);
						}
					}
				}
				afs = filtered.toArray(new AuditFilter[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return toAuditFilterData(afs);
    }
    
	/**
	 * pageSize below is chosen by the service for the current mode at construction and does not
	 * change afterwards.
	 */
	public List<ColumnData> getColumns() {
    	return auditFields;
    }
    
    public int getPageSize() {
    	return pageSize;
    }
    
	/**
	 * Null until the first non-null row selection.
	 */
	public MessageData getSelectedMessage() {
		return selectedMessage;
	}
	/**
	 * Row-select handler for the table. A null selection leaves the previous selection in place,
	 * because setSelectedMessage ignores null.
	 */
	public void onRowSelect(SelectEvent event) {
		if (debug) {
	        FacesContext.getCurrentInstance().addMessage(
	        		null,
	                new FacesMessage(
	                		"Message Selected",
	                		event.getObject() == null ? "cacot" : ((MessageData)event.getObject()).toString()));
		}
        setSelectedMessage((MessageData)event.getObject());
	}
	/**
	 * Also loads the row's parameters the first time this row object is selected. fillParameters
	 * caches them on the MessageData, so selecting the same instance again does not call the
	 * service.
	 */
	public void setSelectedMessage(MessageData msg) {
		if (msg != null) {
			selectedMessage = msg;
			selectedMessage.fillParameters();
		}
	}
	
    public MessageDataModel getMessages() {
    	return messages;
    }
	
	/**
	 * Calls the service for a fresh count each time rather than using the model's cached row
	 * count.
	 */
	public int getNumberOfMessages() {
		return messages == null ? 0 : messages.getNumberOfMessagesInQueue();
	}
    
    /**
     * Only clears loaded, which save passes on to the service. The table data itself is fetched by
     * MessageDataModel when the view asks for it.
     */
    public void filter() {
    	loaded = false;
    }
    
	public List<AuditFilterData> getFilters() {
		return filters;
	}
    
	public String getSelectedFilterId() {
		return selectedFilterId;
	}

	public void setSelectedFilterId(String selectedFilterId) {
		this.selectedFilterId = selectedFilterId;
	}
	
	/**
	 * When the dropdown selection changes, fetches the stored filter by name and solution, parses
	 * its data and makes it the applied filter. Unlike apply and init, it neither copies it into
	 * the form fields nor stores it in the session. A service or parse failure is shown as an
	 * error message and leaves appliedFilter as it was.
	 */
	public void onSelectedFilterChange(ValueChangeEvent e) {
		String filterId = (String) e.getNewValue();
		if (filterId != null && filters != null) {
			for (AuditFilterData afd : filters) {
				if (filterId.equals(afd.getId())) {
					try {
						AuditFilter af = service.getAuditFilter(afd.getName(), afd.getSolution());
						if (af != null) {
							appliedFilter = AuditFilterContent.parse(af.getAfData());
						}
					} catch (Exception e1) {
						e1.printStackTrace();
                        FacesContext.getCurrentInstance().addMessage(
                        		null,
                                new FacesMessage(
                                		FacesMessage.SEVERITY_ERROR,
                                		MsgHandler.getString("504", "Error"),
                                		e1.getMessage()));
					}
				}
			}
		}
	}

	/**
	 * Clears the applied filter, the selected stored filter id and every form field, and removes
	 * the filter from the session so that a later init starts unfiltered. loaded is left as it is.
	 */
	public void reset() {
		selectedFilterId = null;
		appliedFilter = null;
		creatingFilterClassName = null;
		creatingFilterEndDate = null;
		creatingFilterEventType = null;
		creatingFilterHostName = null;
		creatingFilterJobId = null;
		creatingFilterMessage = null;
		creatingFilterName = null;
		creatingFilterOrderId = null;
		creatingFilterRole = null;
		creatingFilterServiceId = null;
		creatingFilterSolution = null;
		creatingFilterStartDate = null;
		creatingFilterState = null;
		creatingFilterStartTime = null;
		creatingFilterEndTime = null;
		creatingFilterStepName = null;
		creatingFilterType = null;
		creatingFilterUserName = null;
		creatingFilterWorkflowName = null;
		deleteFilterFromSession();
	}
	
	/**
	 * Loads a stored filter into the form fields only. It does not change appliedFilter, so the
	 * table keeps its current filter until apply is called. A non-empty name is required. A
	 * missing filter, a denied role and any service or parse error each end in a FacesMessage with
	 * the form unchanged.
	 */
	public void load() {
		boolean accessAllowed = true;
		if (creatingFilterName != null && ! creatingFilterName.isEmpty()) {
			try {
                AuditFilter af = service.getAuditFilter(creatingFilterName, creatingFilterSolution);
                AuditFilterContent afc = af == null ? null : AuditFilterContent.parse(af.getAfData());
                // Handle roles here
                if (afc != null && !service.isSuperUser()) {
                	accessAllowed = false;
                	if (roleNames != null) {
                		for (String roleName : roleNames) {
                			if (roleName.equals(afc.getRole())) {
                				accessAllowed = true;
                				break;
                			}
                		}
                	}
                }
                if (!accessAllowed) {
                    FacesContext.getCurrentInstance().addMessage(
                    		null,
                            new FacesMessage(
                            		FacesMessage.SEVERITY_INFO,
                            		"",
                            		MsgHandler.getString("1655", "You are not allowed to load this filter")));
                } else if (afc != null) {
	    			creatingFilterClassName = afc.getClassName();
	    			creatingFilterEndDate = afc.getEndDate();
	    			creatingFilterEndTime = afc.getEndTime();
	    			creatingFilterEventType = afc.hasEventTypes() ? afc.getEventTypes()[0] : null;
	    			creatingFilterHostName = afc.getHostName();
	    			creatingFilterJobId = afc.getJobId();
	    			creatingFilterMessage = afc.getMessage();
	    			creatingFilterOrderId = afc.getOrderId();
	    			creatingFilterRole = afc.getRole();
	    			creatingFilterServiceId = afc.getIdentifier();
	    			creatingFilterStartDate = afc.getBeginDate();
	    			creatingFilterStartTime = afc.getBeginTime();
	    			creatingFilterState = afc.getWorkflowState();
	    			creatingFilterStepName = afc.getStepName();
	    			creatingFilterType = afc.getWorkflowType();
	    			creatingFilterUserName = afc.getUserName();
	    			creatingFilterWorkflowName = afc.getWorkflowName();
	    			loaded = true;
                } else {
                    FacesContext.getCurrentInstance().addMessage(
                    		null,
                            new FacesMessage(
                            		FacesMessage.SEVERITY_INFO,
                            		"",
                            		MsgHandler.getString("1656", "No filter found with the given name and solution")));
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                FacesContext.getCurrentInstance().addMessage(
                		null,
                        new FacesMessage(
                        		FacesMessage.SEVERITY_ERROR,
                        		MsgHandler.getString("504", "Error"),
                        		e1.getMessage()));
            }
        } else {
            FacesContext.getCurrentInstance().addMessage(
            		null,
                    new FacesMessage(
                    		FacesMessage.SEVERITY_ERROR,
                    		MsgHandler.getString("504", "Error"),
                    		MsgHandler.getString("1654", "Filter name is required")));
        }
	}
	
	/**
	 * Deletes the stored filter named by the form's name and solution, then refetches the list so
	 * that the dropdown and completions no longer offer it. The applied filter and its session
	 * copy are not touched. With a null or blank solution, only the name appears in the success
	 * text.
	 */
	public void delete() {
		if (creatingFilterName != null && ! creatingFilterName.isEmpty()) {
            try {
                service.deleteAuditFilter(creatingFilterName, creatingFilterSolution);
                filters = getExistingFilters();
                FacesContext.getCurrentInstance().addMessage(
                		null,
                        new FacesMessage(
                        		FacesMessage.SEVERITY_INFO,
                        		MsgHandler.getString("1657", "Success"),
                        		MessageFormat.format(MsgHandler.getString("1658", "The filter {0} has been deleted"), (creatingFilterName + (creatingFilterSolution != null && !creatingFilterSolution.trim().isEmpty() ? creatingFilterSolution : "")))));
            } catch (Exception e1) {
                e1.printStackTrace();
                FacesContext.getCurrentInstance().addMessage(
                		null,
                        new FacesMessage(
                        		FacesMessage.SEVERITY_ERROR,
                        		MsgHandler.getString("504", "Error"),
                        		e1.getMessage()));
            }
        } else {
            FacesContext.getCurrentInstance().addMessage(
            		null,
                    new FacesMessage(
                    		FacesMessage.SEVERITY_ERROR,
                    		MsgHandler.getString("504", "Error"),
                    		MsgHandler.getString("1654", "Filter name is required")));
        }
	}
	
	/**
	 * Builds an AuditFilterContent from the form, serializes it into an AuditFilter credited to
	 * the current user and host, and passes it to saveAuditFilter together with loaded. The filter
	 * list is refetched only on success. Every error is shown as a message, and the form keeps its
	 * values either way. Saving does not apply the filter.
	 */
	public void save() {
		if (creatingFilterName != null && ! creatingFilterName.isEmpty()) {
			AuditFilterContent afc = new AuditFilterContent();
			afc.setBeginDate(creatingFilterStartDate);
			afc.setBeginTime(creatingFilterStartTime);
			afc.setClassName(creatingFilterClassName);
			afc.setEndDate(creatingFilterEndDate);
			afc.setEndTime(creatingFilterEndTime);
			// Only the single event type held by the form is added.
			afc.addEventType(creatingFilterEventType);
			afc.setHostName(creatingFilterHostName);
			afc.setIdentifier(creatingFilterServiceId);
			afc.setJobId(creatingFilterJobId);
			afc.setMessage(creatingFilterMessage);
			afc.setName(creatingFilterName);
			afc.setOrderId(creatingFilterOrderId);
			afc.setRole(creatingFilterRole);
			afc.setSolution(creatingFilterSolution);
			afc.setStepName(creatingFilterStepName);
			afc.setUserName(creatingFilterUserName);
			afc.setWorkflowName(creatingFilterWorkflowName);
			afc.setWorkflowState(creatingFilterState);
			afc.setWorkflowType(creatingFilterType);
			// The role is stored both in the serialized content and on the AuditFilter record.
			// getExistingFilters compares the record's role, while load compares the content's
			// role.
			AuditFilter af = new AuditFilter();
			af.setName(creatingFilterName);
			af.setSolution(creatingFilterSolution);
			af.setRole(creatingFilterRole);
			af.setCreator(service.getUserName());
			try {
				// From here on, any exception aborts the save before the filter list is refetched.
				af.setHostName(service.getHostName());
				// format() produces the text stored as filter data. That same text is what parse()
				// reads back in load and onSelectedFilterChange.
				af.setAfData(afc.format());
				service.saveAuditFilter(af, loaded);
				filters = getExistingFilters();
			} catch (WFAuditException | AuditValidationException e) {
				FacesContext.getCurrentInstance().addMessage(
                		null,
                        new FacesMessage(
                        		FacesMessage.SEVERITY_ERROR,
                        		MsgHandler.getString("504", "Error"),
                        		e.getMessage()));
			} catch (ParseException e) {
				e.printStackTrace();
				FacesContext.getCurrentInstance().addMessage(
                		null,
                        new FacesMessage(
                        		FacesMessage.SEVERITY_ERROR,
                        		MsgHandler.getString("504", "Error"),
                        		e.getMessage()));
			} catch (Exception e) {
				e.printStackTrace();
				FacesContext.getCurrentInstance().addMessage(
                		null,
                        new FacesMessage(
                        		FacesMessage.SEVERITY_ERROR,
                        		MsgHandler.getString("504", "Error"),
                        		e.getMessage()));
			}
		} else {
            FacesContext.getCurrentInstance().addMessage(
            		null,
                    new FacesMessage(
                    		FacesMessage.SEVERITY_ERROR,
                    		MsgHandler.getString("504", "Error"),
                    		MsgHandler.getString("1654", "Filter name is required")));
        }
	}
	
	/**
	 * Turns the form into the applied filter. If AuditFilterContent.isEmpty reports no fields set,
	 * it behaves like reset and removes the session copy too. Otherwise it selects the matching
	 * stored filter id, if any, and stores the filter in the session for later views. The table
	 * uses it on its next lazy load.
	 */
	public void apply() {
		appliedFilter = new AuditFilterContent();
		appliedFilter.setBeginDate(creatingFilterStartDate);
		appliedFilter.setBeginTime(creatingFilterStartTime);
		appliedFilter.setClassName(creatingFilterClassName);
		appliedFilter.setEndDate(creatingFilterEndDate);
		appliedFilter.setEndTime(creatingFilterEndTime);
		appliedFilter.addEventType(creatingFilterEventType);
		appliedFilter.setHostName(creatingFilterHostName);
		appliedFilter.setIdentifier(creatingFilterServiceId);
		appliedFilter.setJobId(creatingFilterJobId);
		appliedFilter.setMessage(creatingFilterMessage);
		appliedFilter.setName(creatingFilterName);
		appliedFilter.setOrderId(creatingFilterOrderId);
		appliedFilter.setRole(creatingFilterRole);
		appliedFilter.setSolution(creatingFilterSolution);
		appliedFilter.setStepName(creatingFilterStepName);
		appliedFilter.setUserName(creatingFilterUserName);
		appliedFilter.setWorkflowName(creatingFilterWorkflowName);
		appliedFilter.setWorkflowState(creatingFilterState);
		appliedFilter.setWorkflowType(creatingFilterType);
		if (appliedFilter.isEmpty()) {
			reset();
		} else {
			resolveSelectedFilterId();
			storeFilterInSession(appliedFilter);
		}
	}
	
	/**
	 * Matches by id rather than by name alone. Filter f1 in solution s1 (id s1/f1) therefore does
	 * not select an f1 stored without a solution (id #NoSolution#f1).
	 */
	private void resolveSelectedFilterId() {
		selectedFilterId = null;
		if (appliedFilter != null && filters != null) {
			AuditFilterData afd = new AuditFilterData(appliedFilter.getName(), appliedFilter.getSolution());
			for (AuditFilterData afd1 : filters) {
				if (afd1.getId().equals(afd.getId())) {
					selectedFilterId = afd1.getId();
					break;
				}
			}
		}
	}
	
	/**
	 * Stores the same filter object under two attribute names. deleteFilterFromSession removes
	 * both.
	 */
	private void storeFilterInSession(AuditFilterContent afc) {
		HttpSession httpSession = (HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(false);
		httpSession.setAttribute(FILTER_IN_SESSION_ATT, afc);
		httpSession.setAttribute("auditExpFilter", afc);
	}
	
	private void deleteFilterFromSession() {
		HttpSession httpSession = (HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(false);
		httpSession.removeAttribute(FILTER_IN_SESSION_ATT);
		httpSession.removeAttribute("auditExpFilter");
	}

	/**
	 * Returns null when nothing has been applied in this session. Like the other session helpers,
	 * it needs an existing session.
	 */
	private AuditFilterContent getFilterFromSession() {
		HttpSession httpSession = (HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(false);
		return (AuditFilterContent)httpSession.getAttribute(FILTER_IN_SESSION_ATT);
	}
	
	public boolean getIsFilterApplied() {
		return appliedFilter != null;
	}
	
	/**
	 * Autocomplete for the name field. It returns distinct stored filter names that start with the
	 * typed text, case-sensitive, in list order. A null query matches every name, and a null
	 * filter list gives null rather than an empty list. Example: names [alpha, alpine, beta,
	 * alpha] with query al give [alpha, alpine].
	 */
	public List<String> completeFilterNames(String query) {
		List<String> res = null;
		if (filters != null) {
			String q = query == null ? "" : query;
			res = new ArrayList<String>(filters.size());
			for (AuditFilterData afd : filters) {
				final String fn = afd.getName();
				if (fn != null) {
					if (fn.startsWith(q) &&  ! res.contains(fn)) {
						res.add(fn);
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * Same prefix matching and de-duplication as completeFilterNames, over solutions. Filters
	 * without a solution are skipped.
	 */
	public List<String> completeSolutionNames(String query) {
		List<String> res = null;
		if (filters != null) {
			String q = query == null ? "" : query;
			res = new ArrayList<String>(filters.size());
			for (AuditFilterData afd : filters) {
				final String fn = afd.getSolution();
				if (fn != null) {
					if (fn.startsWith(q) &&  ! res.contains(fn)) {
						res.add(fn);
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * Failures are printed and yield null. For a user who is not a super user, null later hides
	 * every stored filter.
	 */
	private String[] getUserRoleNames() {
		String[] roles = null;
		try {
			roles = service.getUserRoles();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return roles;
	}

	public String[] getRoleNames() {
		return roleNames;
	}
	
	/**
	 * Queried on every call, so each evaluation from the page asks the service again. Returns null
	 * on failure.
	 */
	public List<String> getHostNames() {
		List<String> names = null;
		try {
			names = service.getClusterNodeNames();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return names;
	}
	
	/**
	 * Each filter field from here on follows one pattern. The creatingFilter getter and setter
	 * back the form input. getIsFilter...Applied tells whether the applied filter has that field
	 * set. getAppliedFilter... returns the value in effect, or null when no filter is applied.
	 */
	public String getCreatingFilterName() {
		return creatingFilterName;
	}
	public void setCreatingFilterName(String creatingFilterName) {
		this.creatingFilterName = creatingFilterName;
	}
	public boolean getIsFilterNameApplied() {
		return appliedFilter != null && appliedFilter.hasName();
	}
	public String getAppliedFilterName() {
		return appliedFilter == null ? null : appliedFilter.getName();
	}

	public String getCreatingFilterSolution() {
		return creatingFilterSolution;
	}
	public void setCreatingFilterSolution(String creatingFilterSolution) {
		this.creatingFilterSolution = creatingFilterSolution;
	}
	public boolean getIsFilterSolutionApplied() {
		return appliedFilter != null && appliedFilter.hasSolution();
	}
	public String getAppliedFilterSolution() {
		return appliedFilter == null ? null : appliedFilter.getSolution();
	}
	
	public String getCreatingFilterRole() {
		return creatingFilterRole;
	}
	public void setCreatingFilterRole(String creatingFilterRole) {
		this.creatingFilterRole = creatingFilterRole;
	}
	public boolean getIsFilterRoleApplied() {
		return appliedFilter != null && appliedFilter.hasRole();
	}
	public String getAppliedFilterRole() {
		return appliedFilter == null ? null : appliedFilter.getRole();
	}
	
	public String getCreatingFilterHostName() {
		return creatingFilterHostName;
	}
	public void setCreatingFilterHostName(String creatingFilterHostName) {
		this.creatingFilterHostName = creatingFilterHostName;
	}
	public boolean getIsFilterHostNameApplied() {
		return appliedFilter != null && appliedFilter.hasHostName();
	}
	public String getAppliedFilterHostName() {
		return appliedFilter == null ? null : appliedFilter.getHostName();
	}
	
	public String getCreatingFilterServiceId() {
		return creatingFilterServiceId;
	}
	public void setCreatingFilterServiceId(String creatingFilterServiceId) {
		this.creatingFilterServiceId = creatingFilterServiceId;
	}
	public boolean getIsFilterServiceIdApplied() {
		return appliedFilter != null && appliedFilter.hasIdentifier();
	}
	public String getAppliedFilterServiceId() {
		return appliedFilter == null ? null : appliedFilter.getIdentifier();
	}
	
	public String getCreatingFilterOrderId() {
		return creatingFilterOrderId;
	}
	public void setCreatingFilterOrderId(String creatingFilterOrderId) {
		this.creatingFilterOrderId = creatingFilterOrderId;
	}
	public boolean getIsFilterOrderIdApplied() {
		return appliedFilter != null && appliedFilter.hasOrderId();
	}
	public String getAppliedFilterOrderId() {
		return appliedFilter == null ? null : appliedFilter.getOrderId();
	}
	
	public String getCreatingFilterType() {
		return creatingFilterType;
	}
	public void setCreatingFilterType(String creatingFilterType) {
		this.creatingFilterType = creatingFilterType;
	}
	public boolean getIsFilterTypeApplied() {
		return appliedFilter != null && appliedFilter.hasWorkflowType();
	}
	public String getAppliedFilterType() {
		return appliedFilter == null ? null : appliedFilter.getWorkflowType();
	}
	
	public String getCreatingFilterState() {
		return creatingFilterState;
	}
	public void setCreatingFilterState(String creatingFilterState) {
		this.creatingFilterState = creatingFilterState;
	}
	public boolean getIsFilterStateApplied() {
		return appliedFilter != null && appliedFilter.hasWorkflowState();
	}
	public String getAppliedFilterState() {
		return appliedFilter == null ? null : appliedFilter.getWorkflowState();
	}

	public String getCreatingFilterEventType() {
		return creatingFilterEventType;
	}
	public void setCreatingFilterEventType(String creatingFilterEventType) {
		this.creatingFilterEventType = creatingFilterEventType;
	}
	public boolean getIsFilterEventTypeApplied() {
		return appliedFilter != null && appliedFilter.hasEventTypes();
	}
	/**
	 * As in the form, only the first event type of the applied filter is shown.
	 */
	public String getAppliedFilterEventType() {
		return appliedFilter != null && appliedFilter.hasEventTypes() ? appliedFilter.getEventTypes()[0] : null;
	}
	
	public Date getCreatingFilterStartDate() {
		return creatingFilterStartDate;
	}
	/**
	 * Formatted in the short date style of the JVM default locale, not of the requesting browser.
	 */
	public String getCreatingFilterStartDateAsString() {
		return creatingFilterStartDate == null ? null : getLocaleDateFormat().format(creatingFilterStartDate);
	}
	public void setCreatingFilterStartDate(Date creatingFilterStartDate) {
		this.creatingFilterStartDate = creatingFilterStartDate;
	}
	public boolean getIsFilterStartDateApplied() {
		return appliedFilter != null && appliedFilter.hasBeginDate();
	}
	public Date getAppliedFilterStartDate() {
		return appliedFilter == null ? null : appliedFilter.getBeginDate();
	}
	public String getAppliedFilterStartDateAsString() {
		// Returns null when no begin date is applied, checked through getIsFilterStartDateApplied
		// before formatting.
		return getIsFilterStartDateApplied() ? getLocaleDateFormat().format(appliedFilter.getBeginDate()) : null;
	}
	
	public Date getCreatingFilterEndDate() {
		return creatingFilterEndDate;
	}
	public String getCreatingFilterEndDateAsString() {
		return creatingFilterEndDate == null ? null : getLocaleDateFormat().format(creatingFilterEndDate);
	}
	public void setCreatingFilterEndDate(Date creatingFilterEndDate) {
		this.creatingFilterEndDate = creatingFilterEndDate;
	}
	public boolean getIsFilterEndDateApplied() {
		return appliedFilter != null && appliedFilter.hasEndDate();
	}
	public Date getAppliedFilterEndDate() {
		return appliedFilter == null ? null : appliedFilter.getEndDate();
	}
	public String getAppliedFilterEndDateAsString() {
		return getIsFilterEndDateApplied() ? getLocaleDateFormat().format(appliedFilter.getEndDate()) : null;
	}

	public Date getCreatingFilterStartTime() {
		return creatingFilterStartTime;
	}
	/**
	 * Uses the short time style of the JVM default locale.
	 */
	public String getCreatingFilterStartTimeAsString() {
		return creatingFilterStartTime == null ? null : getLocaleTimeFormat().format(creatingFilterStartTime);
	}
	public void setCreatingFilterStartTime(Date creatingFilterStartTime) {
		this.creatingFilterStartTime = creatingFilterStartTime;
	}
	public boolean getIsFilterStartTimeApplied() {
		return appliedFilter != null && appliedFilter.hasBeginTime();
	}
	public Date getAppliedFilterStartTime() {
		return appliedFilter == null ? null : appliedFilter.getBeginTime();
	}
	public String getAppliedFilterStartTimeAsString() {
		return getIsFilterStartTimeApplied() ? getLocaleTimeFormat().format(appliedFilter.getBeginTime()) : null;
	}
	
	public Date getCreatingFilterEndTime() {
		return creatingFilterEndTime;
	}
	public String getCreatingFilterEndTimeAsString() {
		return creatingFilterEndTime == null ? null : getLocaleTimeFormat().format(creatingFilterEndTime);
	}
	public void setCreatingFilterEndTime(Date creatingFilterEndTime) {
		this.creatingFilterEndTime = creatingFilterEndTime;
	}
	public boolean getIsFilterEndTimeApplied() {
		return appliedFilter != null && appliedFilter.hasEndTime();
	}
	public Date getAppliedFilterEndTime() {
		return appliedFilter == null ? null : appliedFilter.getEndTime();
	}
	public String getAppliedFilterEndTimeAsString() {
		return getIsFilterEndTimeApplied() ? getLocaleTimeFormat().format(appliedFilter.getEndTime()) : null;
	}
	
	public String getCreatingFilterClassName() {
		return creatingFilterClassName;
	}
	public void setCreatingFilterClassName(String creatingFilterClassName) {
		this.creatingFilterClassName = creatingFilterClassName;
	}
	public boolean getIsFilterClassNameApplied() {
		return appliedFilter != null && appliedFilter.hasClassName();
	}
	public String getAppliedFilterClassName() {
		return appliedFilter == null ? null : appliedFilter.getClassName();
	}

	public String getCreatingFilterJobId() {
		return creatingFilterJobId;
	}
	public void setCreatingFilterJobId(String creatingFilterJobId) {
		this.creatingFilterJobId = creatingFilterJobId;
	}
	public boolean getIsFilterJobIdApplied() {
		return appliedFilter != null && appliedFilter.hasJobId();
	}
	public String getAppliedFilterJobId() {
		return appliedFilter == null ? null : appliedFilter.getJobId();
	}
	
	public String getCreatingFilterUserName() {
		return creatingFilterUserName;
	}
	public void setCreatingFilterUserName(String creatingFilterUserName) {
		this.creatingFilterUserName = creatingFilterUserName;
	}
	public boolean getIsFilterUserNameApplied() {
		return appliedFilter != null && appliedFilter.hasUserName();
	}
	public String getAppliedFilterUserName() {
		return appliedFilter == null ? null : appliedFilter.getUserName();
	}
	
	public String getCreatingFilterWorkflowName() {
		return creatingFilterWorkflowName;
	}
	public void setCreatingFilterWorkflowName(String creatingFilterWorkflowName) {
		this.creatingFilterWorkflowName = creatingFilterWorkflowName;
	}
	public boolean getIsFilterWorkflowNameApplied() {
		return appliedFilter != null && appliedFilter.hasWorkflowName();
	}
	public String getAppliedFilterWorkflowName() {
		return appliedFilter == null ? null : appliedFilter.getWorkflowName();
	}
	
	public String getCreatingFilterStepName() {
		return creatingFilterStepName;
	}
	public void setCreatingFilterStepName(String creatingFilterStepName) {
		this.creatingFilterStepName = creatingFilterStepName;
	}
	public boolean getIsFilterStepNameApplied() {
		return appliedFilter != null && appliedFilter.hasStepName();
	}
	public String getAppliedFilterStepName() {
		return appliedFilter == null ? null : appliedFilter.getStepName();
	}

	public String getCreatingFilterMessage() {
		return creatingFilterMessage;
	}
	public void setCreatingFilterMessage(String creatingFilterMessage) {
		this.creatingFilterMessage = creatingFilterMessage;
	}
	public boolean getIsFilterMessageApplied() {
		return appliedFilter != null && appliedFilter.hasMessage();
	}
	public String getAppliedFilterMessage() {
		return appliedFilter == null ? null : appliedFilter.getMessage();
	}
	
	/**
	 * Only the language part of the JVM default locale, e.g. en for en_US.
	 */
	public String getLocale() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * The date format to enter dates in a user friendly format
	 * The format depends on the default locale:
	 * e.g.
	 * <ul>
	 * <li>en_US: MM/dd/yy</li>
	 * <li>es_ES: dd/MM/yy</li>
	 * </ul>
	 */
	public String getLocaleDatePattern() {
		// Localized pattern of the same short date format used by the ...AsString getters, so
		// entered and displayed dates agree.
		return getLocaleDateFormat().toLocalizedPattern();
	}
	
	/**
	 * Cast to SimpleDateFormat so callers can read the pattern through toLocalizedPattern.
	 */
	public SimpleDateFormat getLocaleDateFormat() {
	    return (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
	}
	
	public SimpleDateFormat getLocaleTimeFormat() {
	    return (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
	}
	
	/**
	 * Same text as the default sort column chosen by toColumnName.
	 */
	public String getAuditIdParameterName() {
		return "audit_id";
	}
    
    /**
     * Keeps only the name and solution of each stored filter, from which AuditFilterData derives
     * its id. A null array gives null, not an empty list.
     */
    private List<AuditFilterData> toAuditFilterData(AuditFilter[] afs) {
    	List<AuditFilterData> auditFilterData = null;
		if (afs != null) {
			auditFilterData = new ArrayList<AuditFilterData>(afs.length);
			for (AuditFilter af : afs) {
				auditFilterData.add(new AuditFilterData(af.getName(), af.getSolution()));
			}
		}
		return auditFilterData;
    }
    
    /**
     * Maps configured field names to header/property pairs, in configured order. Example: [Date,
     * sov_job_id, Foo] gives the Date column, then the Job Id column; Foo matches nothing and is
     * dropped. Duplicates are not removed, so a repeated name yields a repeated column.
     */
    private List<ColumnData> toColumnData(List<String> list) {
    	List<ColumnData> cdl = new ArrayList<ColumnData>();
    	for (String s : list) {
    		ColumnData cd = null;
    		if (s.equals(JOB_ID_FLD) || s.equals("sov_job_id")) {
    			cd = new ColumnData(JOB_ID, MessageData.JOB_ID_FLD);
    		} else if (s.equals(SERVICE_ID_FLD) || s.equals("sov_identifier")) {
    			cd = new ColumnData(SERVICE_ID, MessageData.SERVICE_ID_FLD);
    		} else if (s.equals(HOSTNAME_FLD) || s.equals("sov_hostname")) {
    			cd = new ColumnData(HOSTNAME, MessageData.HOSTNAME_FLD);
    		} else if (s.equals(WF_NAME_FLD) || s.equals("sov_workflow")) {
    			cd = new ColumnData(WF_NAME, MessageData.WORKFLOW_NAME_FLD);
    		} else if (s.equals(DATE_FLD) || s.equals("sov_date")) {
    			cd = new ColumnData(DATE, MessageData.DATE_TIME_FLD);
    		} else if (s.equals(STEP_NAME_FLD) || s.equals("sov_step")) {
    			cd = new ColumnData(STEP_NAME, MessageData.STEP_FLD);
    		} else if (s.equals(EVENT_TYPE_FLD) || s.equals("sov_event_type")) {
    			cd = new ColumnData(EVENT_TYPE, MessageData.EVENT_TYPE_FLD);
    		} else if (s.equals(ORDER_ID_FLD) || s.equals("sov_order_id")) {
    			cd = new ColumnData(ORDER_ID, MessageData.ORDER_ID_FLD);
    		} else if (s.equals(WF_TYPE_FLD) || s.equals("sov_type")) {
    			cd = new ColumnData(WF_TYPE, MessageData.WORKFLOW_TYPE_FLD);
    		} else if (s.equals(WF_STATE_FLD) || s.equals("sov_state")) {
    			cd = new ColumnData(WF_STATE, MessageData.WORKFLOW_STATE_FLD);
    		} else if (s.equals(AUDIT_ID_FLD) || s.equals("sov_audit_id")) {
    			cd = new ColumnData(AUDIT_ID, MessageData.AUDIT_ID_FLD);
    		} else if (s.equals(USER_NAME_FLD)) {
    			cd = new ColumnData(USER_NAME, MessageData.USERNAME_FLD);
    		} else if (s.equals(MESSAGE_FLD)) {
    			cd = new ColumnData(MESSAGE, MessageData.MESSAGE_FLD);
    		} else if (s.equals(CLASS_NAME_FLD)) {
    			cd = new ColumnData(CLASS_NAME, MessageData.CLAZZ_FLD);
    		}
    		if (cd != null) {
    			cdl.add(cd);
    		}
    	}
    	return cdl;
    }
    
    /**
     * The table calls load with the page offset, page size and sort, and only that page is
     * requested from the service. Only the current page is kept, in a map keyed by audit id, which
     * getRowData uses to resolve row keys when a row is selected.
     */
    public class MessageDataModel extends LazyDataModel<MessageData> implements Serializable, SelectableDataModel<MessageData> {
    	
    	private static final long serialVersionUID = -5098529516053103767L;
    	
    	private Map<Long, MessageData> messages = null;
    	
    	@Override
        public Object getRowKey(MessageData msg) {
			return msg.getAuditId();
        }
	 
    	@Override
        public MessageData getRowData(String audit_id) {
            MessageData msg = null;
            try {
	        	// Only rows of the most recently loaded page can be found. A non-numeric key is
	        	// treated as no row.
	        	msg = messages == null ? null : messages.get(new Long(audit_id));
            } catch (NumberFormatException e) {
            	msg = null;
            }
            return msg;
        }
    	
    	@Override
    	public List<MessageData> load(int first, int pageSize, String sortField, SortOrder sortOrder, Map<String, Object> filters) {
    		List<MessageData> list = new ArrayList<MessageData>(pageSize);
    		Audit[] audits = null;
    		boolean filterEmpty = false;
    		try {
    			if (isSovUI()) {
    				// Rebuilt from the fixed query fields on every load, so anything apply or
    				// onSelectedFilterChange put in appliedFilter is replaced in this mode.
    				appliedFilter = getSovFilter();
    				filterEmpty = appliedFilter.isEmpty();
    			}
    			// Descending is true only for SortOrder.DESCENDING, so UNSORTED is requested as
    			// ascending. A null sort field becomes audit_id in toColumnName.
    			audits = filterEmpty ? null : service.getAuditMessages(
    					pageSize,
    					first,
    					toColumnName(sortField),
    					sortOrder == SortOrder.DESCENDING,
    					appliedFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	if (audits != null) {
	    		list = toMessageDataList(audits);
	    	}
    		// list is never null here, so the page map is always replaced. An empty page leaves an
    		// empty map, and earlier row keys no longer resolve.
    		if (list != null) {
	    		messages = new HashMap<Long, MessageData>(list.size());
	    		for (MessageData msg : list) {
	    			messages.put(msg.getAuditId(), msg);
	    		}
    		}
	        // The paginator total comes from a separate count query built with the same filter
	        // rules.
	        setRowCount(getNumberOfMessagesInQueue());
	        return list;
    	}
    	
    	/**
    	 * Sets only the fields the fixed query defines. With none set the filter is empty, and
    	 * load and count then return nothing rather than every message.
    	 */
    	private AuditFilterContent getSovFilter() {
    		AuditFilterContent sovFilter = new AuditFilterContent();
    		if (sovQueryFields.hasServiceId()) {
    			sovFilter.setIdentifier(sovQueryFields.getServiceId());
    		}
    		if (sovQueryFields.hasJobId()) {
    			sovFilter.setJobId(sovQueryFields.getJobId());
    		}
    		if (sovQueryFields.hasOrderId()) {
    			sovFilter.setOrderId(sovQueryFields.getOrderId());
    		}
    		if (sovQueryFields.hasType()) {
    			sovFilter.setWorkflowType(sovQueryFields.getType());
    		}
    		if (sovQueryFields.hasState()) {
    			sovFilter.setWorkflowState(sovQueryFields.getState());
    		}
    		return sovFilter;
    	}
    	
    	/**
    	 * Follows the same filter rules as load. In fixed-query mode an empty filter counts 0
    	 * without calling the service. A failure also gives 0.
    	 */
    	public int getNumberOfMessagesInQueue() {
    		int listSize = 0;
    		boolean filterEmpty = false;
    		try {
    			if (isSovUI()) {
    				appliedFilter = getSovFilter();
    				filterEmpty = appliedFilter.isEmpty();
    			}
    			listSize = filterEmpty ? 0 : service.getNumberOfAuditMessages(appliedFilter);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return listSize;
    	}
    	
    	/**
    	 * Maps a MessageData property name from the sort request to its column name. Null or
    	 * unknown properties fall back to audit_id; for example, dateTime becomes date_time and
    	 * workflowState becomes workflow_state.
    	 */
    	private String toColumnName(String property) {
    		String col = "audit_id";
    		if (property != null) {
	    		if (property.equals(MessageData.AUDIT_ID_FLD)) {
	    			col = "audit_id";
	    		} else if (property.equals(MessageData.JOB_ID_FLD)) {
	    			col = "job_id";
	    		} else if (property.equals(MessageData.SERVICE_ID_FLD)) {
	    			col = "identifier";
	    		} else if (property.equals(MessageData.ORDER_ID_FLD)) {
	    			col = "order_id";
	    		} else if (property.equals(MessageData.HOSTNAME_FLD)) {
	    			col = "hostname";
	    		} else if (property.equals(MessageData.WORKFLOW_NAME_FLD)) {
	    			col = "workflow_name";
	    		} else if (property.equals(MessageData.DATE_TIME_FLD)) {
	    			col = "date_time";
	    		} else if (property.equals(MessageData.WORKFLOW_TYPE_FLD)) {
	    			col = "workflow_type";
	    		} else if (property.equals(MessageData.WORKFLOW_STATE_FLD)) {
	    			col = "workflow_state";
	    		} else if (property.equals(MessageData.STEP_FLD)) {
	    			col = "step_name";
	    		} else if (property.equals(MessageData.MESSAGE_FLD)) {
	    			col = "message";
	    		} else if (property.equals(MessageData.USERNAME_FLD)) {
	    			col = "user_name";
	    		} else if (property.equals(MessageData.EVENT_TYPE_FLD)) {
	    			col = "event_type";
	    		} else if (property.equals(MessageData.CLAZZ_FLD)) {
	    			col = "clazz";
	    		}
    		}
    		return col;
    	}
    	
    	/**
    	 * A job id is passed as text only when the audit reports one, otherwise as null. The other
    	 * values pass through unchanged. Note that the MessageData constructor takes workflowType
    	 * before workflowState.
    	 */
    	private List<MessageData> toMessageDataList(Audit[] audits) {
    		List<MessageData> list = null;
    		if (audits != null) {
    			list = new ArrayList<MessageData>(audits.length);
    			for (Audit audit : audits) {
    				list.add(new MessageData(
    						audit.getAuditId(),
    						audit.hasJobId() ? audit.getJobId() + "" : null,
    						audit.getIdentifier(),
    						audit.getOrderId(),
    						audit.getHostName(),
    						audit.getUserName(),
    						audit.getWorkflowName(),
    						audit.getDateTime(),
    						audit.getStepName(),
    						audit.getEventType(),
    						audit.getMessage(),
    						audit.getClazz(),
    						audit.getWorkflowType(),
    						audit.getWorkflowState()));
    			}
    		}
    		return list;
    	}
    }
    
    /**
     * One table row. The *_FLD constants are the bean property names that ColumnData and
     * toColumnName refer to, so renaming a getter means changing its constant too.
     */
    public class MessageData implements Serializable {
    	
		private static final long serialVersionUID = 4302791713727945395L;
		
		private final static String AUDIT_ID_FLD = "auditId";
		private final static String JOB_ID_FLD = "jobId";
		private final static String SERVICE_ID_FLD = "serviceId";
		private final static String ORDER_ID_FLD = "orderId";
		private final static String HOSTNAME_FLD = "hostname";
		private final static String USERNAME_FLD = "userName";
		private final static String WORKFLOW_NAME_FLD = "workflowName";
		private final static String WORKFLOW_TYPE_FLD = "workflowType";
		private final static String WORKFLOW_STATE_FLD = "workflowState";
		private final static String DATE_TIME_FLD = "dateTime";
		private final static String STEP_FLD = "stepName";
		private final static String EVENT_TYPE_FLD = "eventType";
		private final static String MESSAGE_FLD = "message";
		private final static String CLAZZ_FLD = "clazz";
		
		private final long auditId;
		private final String jobId;
		private String serviceId;
		private String orderId;
		private String hostname;
		private String userName;
		private String workflowName;
		private String workflowState;
		private String workflowType;
		private Date dateTime;
		private String stepName;
		private String eventType;
		private String message;
		private String clazz;

		/**
		 * Null until fillParameters has created the list. The list may stay empty when the service
		 * returns no parameters.
		 */
		private List<ParameterData> parameters;
		
		public MessageData(
				long auditId,
				String jobId,
				String serviceId,
				String orderId,
				String hostname,
				String userName,
				String workflowName,
				Date dateTime,
				String stepName,
				String eventType,
				String message,
				String clazz,
				String workflowType,
				String workflowState) {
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
			this.parameters = null;
		}
		
		/**
		 * Fetches name/value parameters once and caches them. The outer bean calls it from
		 * setSelectedMessage, right after setting selectedMessage to this row, and the query uses
		 * that selection's audit id. Entries keep the iteration order of the returned map. A
		 * failure is printed and leaves the list null or partly filled.
		 */
		private void fillParameters() {
			if (this.parameters == null) {
				try {
					Map<String, String> params = service.getAuditParameters(selectedMessage.getAuditId());
					this.parameters = new ArrayList<ParameterData>(params == null ? 0 : params.size());
					if (params != null) {
						Iterator<String> it = params.keySet().iterator();
						if (it != null) {
							while (it.hasNext()) {
								String key = it.next();
								String value = params.get(key);
								this.parameters.add(new ParameterData(key, value));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		public List<ParameterData> getParameters() {
			return parameters;
		}

		public long getAuditId() {
			return auditId;
		}
		
		public String getJobId() {
			return jobId;
		}
		
		public String getServiceId() {
			return serviceId;
		}
		
		public String getHostname() {
			return hostname;
		}
		
		public String getWorkflowName() {
			return workflowName;
		}
		
		public String getOrderId() {
			return orderId;
		}
		
		public String getUserName() {
			return userName;
		}
		
		public String getWorkflowState() {
			return workflowState;
		}
		
		public String getWorkflowType() {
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
		 * Formatted on each call with the JVM default locale's default date-time style. If
		 * formatting throws, it falls back to Date.toString. Null when the row has no date.
		 */
		public String getDateTime() {
			String dt = null;
			if (dateTime != null) {
				try {
					dt = SimpleDateFormat.getDateTimeInstance().format(dateTime);
				} catch (Exception e) {
					dt = dateTime.toString();
				}
			}
			return dt;
		}
		
		public String getMessage() {
			return message;
		}
		
		@Override
		public String toString() {
			// Within this class, used only for the debug message in onRowSelect.
			return "{" + jobId + ", " + message + "}";
		}
    }
    
    /**
     * One name/value pair produced by fillParameters.
     */
    public class ParameterData implements Serializable {
		private static final long serialVersionUID = -6525620981168469229L;
		private final String name;
		private final String value;
		
		public ParameterData(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}
    
    /**
     * header is the label displayed for the column. property names the MessageData property used
     * for the cell value and, through toColumnName, for sorting.
     */
    public class ColumnData implements Serializable {
		private static final long serialVersionUID = 1002456351035095578L;
		
		private final String header;
		private final String property;
		
		public ColumnData(String header, String property) {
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
     * The id is the solution plus a slash, or #NoSolution# when the solution is null or blank,
     * followed by the name. Filter f1 in solution s1 gets s1/f1; f1 without a solution, or with a
     * solution of only spaces, gets #NoSolution#f1. The dropdown, onSelectedFilterChange and
     * resolveSelectedFilterId all compare by this id.
     */
    public class AuditFilterData implements Serializable {
		private static final long serialVersionUID = -6555263796202621780L;
		private final String name;
		private final String solution;
		private final String id;
		public AuditFilterData(String name, String solution) {
			this.name = name;
			this.solution = solution;
			this.id = (solution != null && ! solution.trim().isEmpty() ? solution + "/" : "#NoSolution#") + name;
		}
		public String getName() {
			return name;
		}
		public String getSolution() {
			return solution;
		}
		public String getId() {
			return id;
		}
    }
    
}
