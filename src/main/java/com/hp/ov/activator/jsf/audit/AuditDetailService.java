/*
 * Fetches one audit record by id through the WFManager stored in the existing HTTP session under
 * "mwfm_session". SQL, connectivity and remote failures are rethrown as plain Exceptions with
 * MsgHandler text, keeping the original as the cause.
 */
package com.hp.ov.activator.jsf.audit;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.audit.Audit;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFConnectivityException;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.MessageFormat;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

public class AuditDetailService implements Serializable{
	
	private static final long serialVersionUID = 1024735628933073633L;

	protected Audit getAuditDetail(long auditId) throws Exception{
		Audit logMsg = null;
		try {
			FacesContext fc = FacesContext.getCurrentInstance();
			HttpSession session = (HttpSession) fc.getExternalContext().getSession(false);
			WFManager wfm = (WFManager) session.getAttribute("mwfm_session");
			logMsg = wfm.getAuditRecord(auditId);
		} catch (SQLException e) {
			// The SQL error's own message fills the {0} placeholder.
			throw new Exception(MessageFormat.format(MsgHandler.getString("1649","Unexpected SQL issues found: {0}"), e.getMessage()), e);
		} catch (WFConnectivityException e) {
			throw new Exception(MsgHandler.getString("1650","Database connectivity issues found"), e);
		} catch (RemoteException e) {
			throw new Exception(MessageFormat.format(MsgHandler.getString("1651","Unexpected issues found: {0}"), e.getMessage()), e);
		}
		return logMsg;
	}


}
