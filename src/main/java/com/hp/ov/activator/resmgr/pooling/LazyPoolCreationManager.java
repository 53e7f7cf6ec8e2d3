/*
 * View-scoped JSF bean behind the pool creation page. It holds the pool being built, the table of
 * provider configurations, one bean for the new-entry form, and one bean for the row selected in
 * the table. createPool hands the pool and the table's list to LazyPoolCreationService, then
 * reports the outcome as a FacesMessage and through the updError flag. The service reads the
 * workflow manager from the HTTP session when this bean is constructed, so construction needs an
 * active FacesContext with an existing session.
 */
package com.hp.ov.activator.resmgr.pooling;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.component.WFConnectivityException;
import com.hp.ov.activator.mwfm.component.WFException;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;

import org.primefaces.event.SelectEvent;
import org.primefaces.event.UnselectEvent;

/**
 * View bean for creating a pool configuration and its connection provider configurations.
 */
@ManagedBean
@ViewScoped
public class LazyPoolCreationManager implements LazyPoolManagementConstants, Serializable {

    private static final long serialVersionUID = 6174595707241467557L;

    /**
     * The same logger instance is passed to the service.
     */
    private LazyPoolLogger logger = new LazyPoolLogger();

    /**
     * Created during field initialization, which is when the service reads the session attribute.
     */
    private LazyPoolCreationService service = new LazyPoolCreationService(logger);

    private LazyPoolConfigurationBean creatingPool = new LazyPoolConfigurationBean();

    /**
     * Null means no table row is selected; see getUpdatingPoolConnProviderSelected.
     */
    private LazyPoolConnectionProviderConfigurationBean updatingPoolConnProvider = null;
    private LazyPoolConnectionProviderConfigurationBean creatingPoolConnProvider = new LazyPoolConnectionProviderConfigurationBean();

    /*
     * List of connection provider configs for the pool being created.
     */
    private LazyPoolConnectionProviderConfigurationDataModel providerConfList = new LazyPoolConnectionProviderConfigurationDataModel();

    /**
     * Stays true unless the last createPool call succeeded; the page reads it as the string "true"
     * or "false".
     */
    private boolean updError = true;

    public LazyPoolConfigurationBean getCreatingPool() {

        return creatingPool;
    }

    public void setCreatingPool(LazyPoolConfigurationBean creatingPool) {

        this.creatingPool = creatingPool;
    }

    public LazyPoolConnectionProviderConfigurationBean getCreatingPoolConnProvider() {

        // The form edits the selected row only when that row has max connections set; otherwise it
        // edits the new-entry bean. A blank bean from getUpdatingPoolConnProvider therefore falls
        // back to the new-entry form.
        return updatingPoolConnProvider != null && updatingPoolConnProvider.getMaxConnections() != null ? updatingPoolConnProvider : creatingPoolConnProvider;
    }

    public void setCreatingPoolConnProvider(LazyPoolConnectionProviderConfigurationBean creatingPoolConnProvider) {

        this.creatingPoolConnProvider = creatingPoolConnProvider;
    }

    public LazyPoolConnectionProviderConfigurationBean getUpdatingPoolConnProvider() {

        // Lazily creates a blank bean, so once this getter is called,
        // getUpdatingPoolConnProviderSelected returns true.
        if (updatingPoolConnProvider == null) {
            updatingPoolConnProvider = new LazyPoolConnectionProviderConfigurationBean();
        }
        return updatingPoolConnProvider;
    }

    public void setUpdatingPoolConnProvider(LazyPoolConnectionProviderConfigurationBean updatingPoolConnProvider) {

        this.updatingPoolConnProvider = updatingPoolConnProvider;
    }

    public LazyPoolConnectionProviderConfigurationDataModel getProviderConfList() {

        return providerConfList;
    }

    public void setProviderConfList(LazyPoolConnectionProviderConfigurationDataModel providerConfList) {

        this.providerConfList = providerConfList;
    }

    public String getUpdError() {

        return updError + "";
    }

    public void setUpdError(String updError) {

        // new Boolean(String) is true only for "true" in any letter case; any other value,
        // including null, gives false.
        this.updError = new Boolean(updError);
    }

    public String onPoolConnProviderAdded() {

        // Gives the entry form a fresh blank bean; returning null keeps the current view.
        creatingPoolConnProvider = new LazyPoolConnectionProviderConfigurationBean();
        return null;
    }

    public String onPoolConnProviderDeleted() {

        // Clears the selection so the form falls back to the new-entry bean.
        updatingPoolConnProvider = null;
        return null;
    }

    public String onPoolConfigUnselect() {

        updatingPoolConnProvider = null;
        return null;
    }

    /**
     * Overload used as a PrimeFaces unselect listener; it has the same effect as the action method
     * above.
     */
    public void onPoolConfigUnselect(UnselectEvent event) {

        updatingPoolConnProvider = null;
    }

    public void onPoolConfigSelect(SelectEvent event) {

        // The event's row object is cast to the provider bean type, so the table must hold only
        // these beans.
        setUpdatingPoolConnProvider((LazyPoolConnectionProviderConfigurationBean) event.getObject());
    }

    public boolean getUpdatingPoolConnProviderSelected() {

        return updatingPoolConnProvider != null;
    }

    /**
     * Add a new pool configuration to mwf
     * 
     * @return Navigation string
     */
    public String createPool() {

        // Reset updError flag
        updError = true;

        // Reading the plug-in name for the log can write the default "GenericCLI" into the pool
        // descriptor before the service runs.
        try {
            
            logger.debug(MessageFormat.format(MsgHandler.getString("1417", "Creating pool {0} of plug-in {1}"),
                            new Object[] {creatingPool.getPoolName(), creatingPool.getPlugInName()}));
            // Passes the model's live list; the service sets pool and plug-in names on each bean
            // in it.
            service.createPool(creatingPool, (List) providerConfList.getWrappedData());
            logger.debug(MessageFormat.format(MsgHandler.getString("1418", "Created pool {0} of plug-in {1}"),
                            new Object[] {creatingPool.getPoolName(), creatingPool.getPlugInName()}));
            FacesMessage msg = new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1419", "Pool configuration created"), null);
            FacesContext.getCurrentInstance().addMessage(null, msg);

            // Set updError flag to false
            updError = false;

        } catch (WFConnectivityException wfm) {
            
            // Line breaks in the exception text are collapsed to single spaces so the message fits
            // on one line; a missing message is shown as "null".
            String exMsg = MessageFormat.format(MsgHandler.getString("1420", "Unable to create pool - Reason: {0}"),
                            new Object[] {wfm == null || wfm.getMessage() == null ? "null" : wfm.getMessage().replaceAll("[\r\n]+", " ")});
            logger.error(exMsg);
            FacesMessage msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, exMsg, null);
            FacesContext.getCurrentInstance().addMessage(null, msg);
            
        } catch (RemoteException re) {
            
            // Same handling as above, using the remote-error message template.
            String exMsg = MessageFormat.format(MsgHandler.getString("1421", "Unable to create pool - Reason: remote error - {0}"),
                            new Object[] {re == null || re.getMessage() == null ? "null" : re.getMessage().replaceAll("[\r\n]+", " ")});
            logger.error(exMsg);
            FacesMessage msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, exMsg, null);
            FacesContext.getCurrentInstance().addMessage(null, msg);
            
        } catch (WFException wf) {
            
            // Same handling as above, using the workflow-manager error message template.
            String exMsg = MessageFormat.format(MsgHandler.getString("1422", "Unable to create pool - Reason: WFM error - {0}"),
                            new Object[] {wf == null || wf.getMessage() == null ? "null" : wf.getMessage().replaceAll("[\r\n]+", " ")});
            logger.error(exMsg);
            FacesMessage msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, exMsg, null);
            FacesContext.getCurrentInstance().addMessage(null, msg);
        }
        // Returning null keeps the view; the result is reported only through messages and
        // updError.
        return null;
    }

}// End LazyPoolCreationManager
