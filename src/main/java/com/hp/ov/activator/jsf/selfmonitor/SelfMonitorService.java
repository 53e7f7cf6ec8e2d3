/*
 * Forwards queries to the workflow manager that the constructor takes from the current HTTP
 * session under "mwfm_session". Each method passes one query through and hands RemoteException and
 * WFException back to the caller.
 */
package com.hp.ov.activator.jsf.selfmonitor;

import com.hp.ov.activator.mwfm.SystemDataResponseDescriptor;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFException;
import com.hp.ov.activator.mwfm.engine.module.ClusterNodeBean;
import com.hp.ov.activator.mwfm.servlet.Constants;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

public class SelfMonitorService implements Constants, Serializable {

	private static final long serialVersionUID = 2920303604199144950L;
private WFManager wfm = null;

  /**
   * Constructor method for the class.
   */
  public SelfMonitorService() {
    // The session must already exist and hold the manager under that attribute; the manager is
    // then kept for the lifetime of this object.
    HttpSession session;
    session = (HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(false);
    wfm = (WFManager)session.getAttribute("mwfm_session");
  }

  public List<String> getNodeNames() throws RemoteException {
    List<String> names = new ArrayList<String>();

    // Collects the host name of every cluster node, in the order the manager returns them.
    for (ClusterNodeBean bean : (Vector<ClusterNodeBean>) wfm.getAllClusterNodes()) {
      names.add(bean.getHostName());
    }

    return names;
  }

  public String getCurrentNodeName() throws RemoteException {
    return wfm.getHostName();
  }

  protected WFManager getWFManager() {
    return wfm;
  }

  protected SystemDataResponseDescriptor getCurrentSystemState(String nodeName) throws RemoteException, WFException {
    return wfm.getSystemData(nodeName);
  }

  protected SystemDataResponseDescriptor getHistoricalSystemState(String nodeName, long granularity) throws RemoteException, WFException {
    return wfm.getHistoricalSystemData(nodeName, granularity);
  }

  protected long[] getGranularities(String nodeName) throws RemoteException, WFException {
    return wfm.getGranularities(nodeName);
  }

  protected boolean isSelfMonitorModuleConfigured(String nodeName) throws RemoteException, WFException {
    // Asks specifically about the module registered as self_monitoring.
    return wfm.isModuleConfigured(nodeName, "self_monitoring");
  }

}
