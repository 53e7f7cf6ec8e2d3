/*
 * View-scoped JSF bean that returns the full thread dump text for the cluster node currently
 * selected in the inherited SelfMonitorManager state, fetched through its own ThreadDumpService.
 */
package com.hp.ov.activator.jsf.selfmonitor;

import com.hp.ov.activator.mwfm.component.WFException;
import com.hp.ov.activator.mwfm.component.WFModuleNotDefinedException;

import java.io.Serializable;
import java.rmi.RemoteException;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

@ManagedBean
@ViewScoped
public class ThreadDumpManager extends SelfMonitorManager implements Serializable {

	private static final long serialVersionUID = -85329645598816979L;

	private ThreadDumpService service = new ThreadDumpService();

	public String getFullThreadDump() {
		// Stays null when any of the caught exceptions occurs; only RemoteException and
		// WFException print a trace, while an undefined module is silent.
		String tDump = null;

		try {
			tDump = service.getFullThreadDump(getSelectedClusterNodeName());
		} catch (WFModuleNotDefinedException ex) {
			// module not defined: no thread dump available
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (WFException e) {
			e.printStackTrace();
		}

		return tDump;
	}
}
