/*
 * Wraps the WFManager stored in the HTTP session under "mwfm_session" for the PAYG page.
 * getSession(false) never creates a session. When no session or manager is found, the getters
 * return null and the reset methods do nothing. Remote and workflow exceptions pass straight to
 * the caller.
 */
package com.hp.ov.activator.jsf.license;

import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFException;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

public class PaygService implements Serializable{

    private static final long serialVersionUID = 7225773033145903281L;

    private static WFManager getWFM(){
        HttpSession sess = (HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        return sess == null ? null : (WFManager)sess.getAttribute("mwfm_session");
    }
    
    @SuppressWarnings("unchecked")
    protected Map<String, Object> getPaygData() throws RemoteException, WFException{
        WFManager wfm = getWFM();
        // The manager's result is cast unchecked to a map of string keys.
        return wfm == null ? null : (Map<String, Object>)wfm.getPaygData();
    }
    
    protected String getUsageReport(int period) throws RemoteException, WFException{
        WFManager wfm = getWFM();
        return wfm == null ? null : wfm.getUsageReport(period);
    }
    
    public void resetThreshold() throws RemoteException, WFException {
        WFManager wfm = getWFM();
        if(wfm != null)
            wfm.resetUsageThresholdViolations();
    }

    public void resetConsolidatedCounters() throws RemoteException, WFException {
        WFManager wfm = getWFM();
        if(wfm != null)
            wfm.resetConsolidatedCounters();
    }
}
