/*
 * Serves the audit list pages through the WFManager held in the session. It runs paged, filtered
 * queries with matching counts, reads per-record parameters, user roles and cluster host names,
 * and loads, lists, saves and deletes audit filters. The constructor captures the manager and the
 * user name once. Page size and the super-user flag are read from the session again on each call.
 * Most methods turn SQLException, WFConnectivityException and RemoteException into Exceptions with
 * MsgHandler text and the original cause. The filter list and the cluster names come back as null
 * rather than empty.
 */
package com.hp.ov.activator.jsf.audit;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.audit.Audit;
import com.hp.ov.activator.audit.AuditFilter;
import com.hp.ov.activator.audit.AuditFilterContent;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFAuditException;
import com.hp.ov.activator.mwfm.component.WFConnectivityException;
import com.hp.ov.activator.mwfm.component.WFDBException;
import com.hp.ov.activator.mwfm.engine.module.ClusterNodeBean;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

public class AuditService implements Serializable {

	private static final long serialVersionUID = -2217006565756568968L;

	private WFManager wfm = null;
	private final String username;
		
	/**
	 * Requires a current FacesContext and an existing session, since getSession(false) does not
	 * create one.
	 */
	protected AuditService(){
		FacesContext fc = FacesContext.getCurrentInstance();
		HttpSession session = (HttpSession) fc.getExternalContext().getSession(false);
		wfm = ((WFManager) session.getAttribute("mwfm_session"));
		username = (String) session.getAttribute("user");
	}
		
	/**
	 * The flag chooses which session key holds the limit. The value must be a String holding an
	 * integer, so "200" gives 200. A missing attribute makes parseInt(null) throw, and that case,
	 * a non-numeric value or a non-String value all give 150.
	 */
	protected int getPageSize(boolean isSov){
		FacesContext fc = FacesContext.getCurrentInstance();
		HttpSession session = (HttpSession) fc.getExternalContext().getSession(false);
		int max;
		try{
			String key = (isSov)? "sov_audit_max_records" :"audit_messages_max_records";
			max = Integer.parseInt((String) session.getAttribute(key));
		}catch(Exception e){
			max = 150;
		}
		return max;
	}
	
	/**
	 * Paging, sort key and direction go to the manager unchanged, so how page numbers are counted
	 * is decided there.
	 */
	protected Audit[] getAuditMessages(int page, int pageSize, String sortKey,
			boolean ascending, AuditFilterContent audf) throws Exception {
		Audit[] auditMessages = null;
		try {
			auditMessages = wfm.getAllAuditRecordsFiltered(page, pageSize, sortKey, ascending, audf);
		} catch (SQLException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1649","Unexpected SQL issues found: {0}"), e.getMessage()), e);
		} catch (WFConnectivityException e) {
			throw new Exception(MsgHandler.getString("1650","Database connectivity issues found"), e);
		} catch (RemoteException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1651","Unexpected issues found: {0}"), e.getMessage()), e);
		}
		return auditMessages;	
	}
	
	/**
	 * Pass the same filter content as to getAuditMessages so that the total matches the pages
	 * being shown.
	 */
	protected int getNumberOfAuditMessages(AuditFilterContent audf) throws Exception {
		int numberOfAuditMessages = 0;
		try {
			numberOfAuditMessages = wfm.countAllAuditRecordsFiltered(audf);
		} catch (SQLException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1649","Unexpected SQL issues found: {0}"), e.getMessage()), e);
		} catch (WFConnectivityException e) {
			throw new Exception(MsgHandler.getString("1650","Database connectivity issues found"), e);
		} catch (RemoteException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1651","Unexpected issues found: {0}"), e.getMessage()), e);
		}
		return numberOfAuditMessages; 
	}
	
	protected Map<String,String> getAuditParameters(long auditId) throws Exception{
		Map<String,String> parameters = null;
		try {
			parameters = wfm.getAuditRecordParameters(auditId);
		} catch (SQLException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1649","Unexpected SQL issues found: {0}"), e.getMessage()), e);
		} catch (WFConnectivityException e) {
			throw new Exception(MsgHandler.getString("1650","Database connectivity issues found"), e);
		} catch (RemoteException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1651","Unexpected issues found: {0}"), e.getMessage()), e);
		}
		return parameters;
	}
	
	/**
	 * False when there is no manager, when getUMM returns null, or when it throws RemoteException,
	 * which is printed and not rethrown.
	 */
	protected boolean isUMMAvailable() {
		boolean umm_available=false;
		try {
			umm_available=wfm!=null && wfm.getUMM()!=null;
		} catch (RemoteException e) {e.printStackTrace();}
		return umm_available;
	}
	
	/**
	 * A missing session attribute counts as not a super user.
	 */
	protected boolean isSuperUser(){
		FacesContext fc = FacesContext.getCurrentInstance();
		HttpSession session = (HttpSession) fc.getExternalContext().getSession(false);
		Boolean value = (Boolean)session.getAttribute("super_user");
		return value == null ? false : value.booleanValue();
	}
	
	protected String getUserName(){
		return username;
	}
	
	protected String[] getUserRoles() throws Exception {
		try {
			// Returns null when getUMM gives null. getUMM is called a second time to fetch the
			// roles.
			return (wfm.getUMM()==null)? null : wfm.getUMM().getUserRoles(username);
		} catch (RemoteException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1651","Unexpected issues found: {0}"), e.getMessage()), e);
		} catch (WFConnectivityException e) {
			throw new Exception(MsgHandler.getString("1650","Database connectivity issues found"), e);
		} catch (WFDBException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1649","Unexpected SQL issues found: {0}"), e.getMessage()), e);
		} catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	
	protected AuditFilter[] getAuditFilters() throws Exception {
		AuditFilter[] filters = null;
		try {
			// Super users pass null instead of roles. Other users pass their roles, which are null
			// when getUMM is null.
			filters = wfm.getAuditFiltersByRole((isSuperUser()? null : getUserRoles()));
		} catch (SQLException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1649","Unexpected SQL issues found: {0}"), e.getMessage()), e);
		} catch (WFConnectivityException e) {
			throw new Exception(MsgHandler.getString("1650","Database connectivity issues found"), e);
		} catch (RemoteException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1649","Unexpected SQL issues found: {0}"), e.getMessage()), e);
		}
		// An empty array becomes null, so callers test only for null.
		return (filters==null || filters.length==0)? null : filters;
	}
	
	protected AuditFilter getAuditFilter(String name, String solution) throws Exception {
		AuditFilter filter = null;
		try {
			filter = wfm.getAuditFilter(name, solution);
		} catch (SQLException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1649","Unexpected SQL issues found: {0}"), e.getMessage()), e);
		} catch (WFConnectivityException e) {
			throw new Exception(MsgHandler.getString("1650","Database connectivity issues found"), e);
		} catch (RemoteException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1649","Unexpected SQL issues found: {0}"), e.getMessage()), e);
		}
		return filter;
	}
	
	/**
	 * Does nothing when no filter matches the name and solution. A non-super user may delete only
	 * a filter they created: a blank creator gives the super-users-only error, and another
	 * creator, such as "ops", gives an error naming that creator. These plain Exceptions are not
	 * caught by the typed catches below and reach the caller as they are.
	 */
	protected void deleteAuditFilter(String name, String solution) throws Exception {
		try {
			AuditFilter filter = wfm.getAuditFilter(name, solution);
			if (filter!=null){
				if (!isSuperUser()){
					if (filter.getCreator()==null || filter.getCreator().trim().isEmpty()){
						throw new Exception(MsgHandler.getString("1659", "Only super users are allowed to delete this filter"));
					}else if (!username.equals(filter.getCreator())){
						throw new Exception(MessageFormat.format(MsgHandler.getString("1660", "Only user {0} and super users are allowed to modify this filter"), filter.getCreator()));
					}
				}
				wfm.deleteAuditFilter(name, solution);
			}
		} catch (SQLException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1649","Unexpected SQL issues found: {0}"), e.getMessage()), e);
		} catch (WFConnectivityException e) {
			throw new Exception(MsgHandler.getString("1650","Database connectivity issues found"), e);
		} catch (RemoteException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1649","Unexpected SQL issues found: {0}"), e.getMessage()), e);
		}
	}
	
	/**
	 * RemoteException is passed on unwrapped. Host names keep the manager's node order, and a null
	 * or empty node list gives null.
	 */
	protected List<String> getClusterNodeNames() throws RemoteException{
		List<String> cluster = null;
		List<ClusterNodeBean> nodes = wfm.getAllClusterNodes();
		if (nodes!=null){
			cluster = new ArrayList<String>(nodes.size());
			for(ClusterNodeBean node : nodes){
				cluster.add(node.getHostName());
			}
		}
		return (cluster==null || cluster.isEmpty())? null : cluster;
	}
	
	protected String getHostName() throws RemoteException{
		return wfm.getHostName();
	}
	
	/**
	 * Existence is checked by name and solution. With overwrite and an existing filter, the filter
	 * is updated. An existing filter without overwrite raises WFAuditException asking the user to
	 * load it first. Otherwise a new filter is created, whatever overwrite is.
	 */
	protected void saveAuditFilter(AuditFilter filter, boolean overwrite) throws Exception {
		try {
			boolean exists = wfm.existsAuditFilter(filter.getName(), filter.getSolution());
			if (overwrite && exists){
				wfm.updateAuditFilter(filter.getName(), filter.getSolution(), filter.getHostName(),
					filter.getCreator(), filter.getRole(), filter.getFileName(), filter.getChecksum(), filter.getTimestamp(), filter.getAfData());
			}else if (exists){
				throw new WFAuditException(MsgHandler.getString("1661", "A filter with the same name and solution already exists. You must load it before modifying it."));
			}else{
				wfm.createAuditFilter(filter.getName(), filter.getSolution(), filter.getHostName(),
					filter.getCreator(), filter.getRole(), filter.getFileName(), filter.getChecksum(), filter.getTimestamp(), filter.getAfData());
			}
		} catch (SQLException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1649","Unexpected SQL issues found: {0}"), e.getMessage()), e);
		} catch (WFConnectivityException e) {
			throw new Exception(MsgHandler.getString("1650","Database connectivity issues found"), e);
		} catch (RemoteException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1649","Unexpected SQL issues found: {0}"), e.getMessage()), e);
		}
	}
	
}
