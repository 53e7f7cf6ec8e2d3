/*
 * Turns the UI beans into descriptors and asks the workflow manager held in the HTTP session to
 * create the pool. It refills the pool's provider list from the table, copying the pool and
 * plug-in names onto each provider. It then converts the timeouts from seconds to milliseconds on
 * a copy before sending.
 */
package com.hp.ov.activator.resmgr.pooling;

import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFConnectivityException;
import com.hp.ov.activator.mwfm.component.WFException;
import com.hp.ov.activator.pooling.data.PoolConfigurationDescriptor;
import com.hp.ov.activator.pooling.data.PoolConnectionProviderConfigurationDescriptor;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

public class LazyPoolCreationService implements LazyPoolManagementConstants, Serializable {

    private static final long serialVersionUID = -7705493903164577444L;

    /**
     * Taken from the session attribute "mwfm_session" once, when the service is constructed.
     */
    private WFManager wfm = null;

    public LazyPoolCreationService(LazyPoolLogger logger) {

        // getSession(false) does not create a session; when none exists it returns null and the
        // next line fails.
        HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        wfm = (WFManager) session.getAttribute("mwfm_session");
    }

    public void createPool(LazyPoolConfigurationBean singleConfBean, Collection<LazyPoolConnectionProviderConfigurationBean> providersConfListBean) throws WFException, WFConnectivityException, RemoteException {

        // The bean's live descriptor, so the clear and refill below change the pool the UI shows.
        PoolConfigurationDescriptor curPool = singleConfBean.getPoolConfigurationBean();

        // add list of provider conf for creation case
        // The list is refilled on each call, so a retry after a refusal sends each provider once.
        curPool.getConnectionProviderConfigurations().clear();
        if (providersConfListBean != null) {
            for (LazyPoolConnectionProviderConfigurationBean providerConf : providersConfListBean) {
                // Each provider takes the pool's name and plug-in name, overwriting anything typed
                // into the provider form.
                providerConf.setPoolName(singleConfBean.getPoolName());
                providerConf.setPlugInName(singleConfBean.getPlugInName());
                curPool.getConnectionProviderConfigurations().add(providerConf.getProvider());
            }
        }
        
        // Bean values are in seconds -> MWF Server requires milliseconds
        PoolConfigurationDescriptor pc = new PoolConfigurationDescriptor(curPool);
        // Multiplies on pc, the copy of curPool, e.g. 30 seconds becomes 30000. A null timeout
        // fails here with NullPointerException from unboxing.
        pc.setBorrowingTimeout(pc.getBorrowingTimeout() * 1000);
        pc.setPoolTimeout(pc.getPoolTimeout() * 1000);
        
        // The raw list is cast so the loop can treat its elements as provider descriptors.
        for (PoolConnectionProviderConfigurationDescriptor pcpc : (List<PoolConnectionProviderConfigurationDescriptor>) (List) pc.getConnectionProviderConfigurations()) {
            pcpc.setIdleConnTimeout(pcpc.getIdleConnTimeout() * 1000);
            pcpc.setInUseConnTimeout(pcpc.getInUseConnTimeout() * 1000);
        }
        
        // Any WFException, WFConnectivityException or RemoteException propagates to
        // LazyPoolCreationManager, which reports it.
        wfm.createPool(pc);
    }
}
