/*
 * Session-scoped JSF bean behind a pool update form. It loads one pool configuration, tracks which
 * connection provider row is selected or being added, and saves changes through
 * LazyPoolUpdateService. A request may carry an updform:_rnd parameter, and a value different from
 * the last one seen resets all form state. The next getUpdatingPool call then reloads the pool
 * named by updform:_poolName and updform:_plugInName. Errors from loading or saving are logged and
 * added as FacesMessages, and updError records whether the last save failed. Action methods return
 * null, so JSF stays on the current view.
 */
package com.hp.ov.activator.resmgr.pooling;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.ResponseDescriptor;
import com.hp.ov.activator.mwfm.component.WFConnectivityException;
import com.hp.ov.activator.mwfm.component.WFDBException;
import com.hp.ov.activator.mwfm.component.WFException;
import com.hp.ov.activator.mwfm.component.WFNotAuthorizedException;
import com.hp.ov.activator.mwfm.component.WFSuspendedException;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

import org.primefaces.event.SelectEvent;
import org.primefaces.event.UnselectEvent;

@ManagedBean
@SessionScoped
public class LazyPoolUpdateManager implements LazyPoolManagementConstants, Serializable {

    private static final long serialVersionUID = 7557986587919852415L;
    /**
     * Each manager has its own logger object, but all of them share one log threshold.
     */
    private LazyPoolLogger logger = new LazyPoolLogger();
    /**
     * Only init creates the service, so service calls need an earlier request that carried a new
     * updform:_rnd value.
     */
    private LazyPoolUpdateService service;
    /**
     * The pool being edited; null makes the next getUpdatingPool call load it again from the
     * request parameters.
     */
    private LazyPoolConfigurationBean updatingPool = null;
    /**
     * The provider row chosen in the table, or null when none is selected.
     */
    private LazyPoolConnectionProviderConfigurationBean updatingPoolConnProvider = null;
    /**
     * Blank bean that the add-provider form fills in; a new one replaces it after each add.
     */
    private LazyPoolConnectionProviderConfigurationBean creatingPoolConnProvider = new LazyPoolConnectionProviderConfigurationBean();
    // Bean que identifica la lista de connnection providers que contiene un pool
    private LazyPoolConnectionProviderConfigurationDataModel providerConfList = null;
    /**
     * The last updform:_rnd value seen, used to detect a fresh opening of the form.
     */
    private String uiId = null;
    /**
     * The view reads this flag as text through getUpdError; it stays true until a save succeeds.
     */
    private boolean updError = true;

    /**
     * Clears everything tied to the edited pool and creates a new service. It leaves uiId alone
     * because the caller sets it just before the call.
     */
    private void init() {
        updError = true;
        updatingPool = null;
        updatingPoolConnProvider = null;
        creatingPoolConnProvider = new LazyPoolConnectionProviderConfigurationBean();
        providerConfList = null;
        service = new LazyPoolUpdateService(logger);
        logger.debug(MsgHandler.getString("1510", "Update Manager initialized"));
    }

    public LazyPoolConfigurationBean getUpdatingPool() {
        ExternalContext ectx = FacesContext.getCurrentInstance().getExternalContext();
        Map<String, String> fp = ectx.getRequestParameterMap();
        String poolName = null;
        String plugInName = null;
        // A missing updform:_rnd keeps the current state, so only a request with a new value
        // triggers a reset.
        String uId = fp.get("updform:_rnd");
        if (uId != null && !uId.equals(uiId)) {
            uiId = uId;
            init();
        }
        // Loads at most once per form opening. If the lookup throws, updatingPool stays null and
        // the next call tries again with that request's parameters.
        if (updatingPool == null) {
            poolName = fp.get("updform:_poolName");
            plugInName = fp.get("updform:_plugInName");
            logger.debug(MessageFormat.format(MsgHandler.getString("1511", "Updating pool {0} of plug-in {1}"), poolName, plugInName));
            try {
                updatingPool = service.findPoolConfigurationByName(poolName, plugInName);
            } catch (WFConnectivityException e) {
                // Each failure type has its own message text, shown with SEVERITY_INFO. Runs of
                // carriage returns and line feeds in the exception message become one space, so a
                // two-line message shows on one line, and a missing message shows as null.
                String errorMessage = MessageFormat.format(MsgHandler.getString("1512", "Unable to find pool configuration for name {0} and plug in {1} - Reason: connectivity error - {2}"), poolName, plugInName, e != null && e.getMessage() != null ? e.getMessage().replaceAll("[\r\n]+", " ") : "null");
                logger.error(errorMessage);
                FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, errorMessage, null);
                FacesContext.getCurrentInstance().addMessage(null, message);
            } catch (WFDBException e) {
                String errorMessage = MessageFormat.format(MsgHandler.getString("1513", "Unable to find pool configuration for name {0} and plug in {1} - Reason: DB error - {2}"), poolName, plugInName, e != null && e.getMessage() != null ? e.getMessage().replaceAll("[\r\n]+", " ") : "null");
                logger.error(errorMessage);
                FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, errorMessage, null);
                FacesContext.getCurrentInstance().addMessage(null, message);
            } catch (WFNotAuthorizedException e) {
                String errorMessage = MessageFormat.format(MsgHandler.getString("1514", "Unable to find pool configuration for name {0} and plug in {1} - Reason: authorization error - {2}"), poolName, plugInName, e != null && e.getMessage() != null ? e.getMessage().replaceAll("[\r\n]+", " ") : "null");
                logger.error(errorMessage);
                FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, errorMessage, null);
                FacesContext.getCurrentInstance().addMessage(null, message);
            } catch (RemoteException e) {
                String errorMessage = MessageFormat.format(MsgHandler.getString("1515", "Unable to find pool configuration for name {0} and plug in {1} - Reason: remote error - {2}"), poolName, plugInName, e != null && e.getMessage() != null ? e.getMessage().replaceAll("[\r\n]+", " ") : "null");
                logger.error(errorMessage);
                FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, errorMessage, null);
                FacesContext.getCurrentInstance().addMessage(null, message);
            } catch (WFSuspendedException e) {
                String errorMessage = MessageFormat.format(MsgHandler.getString("1516", "Unable to find pool configuration for name {0} and plug in {1} - Reason: suspended error - {2}"), poolName, plugInName, e != null && e.getMessage() != null ? e.getMessage().replaceAll("[\r\n]+", " ") : "null");
                logger.error(errorMessage);
                FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, errorMessage, null);
                FacesContext.getCurrentInstance().addMessage(null, message);
            } catch (WFException e) {
                String errorMessage = MessageFormat.format(MsgHandler.getString("1517", "Unable to find pool configuration for name {0} and plug in {1} - Reason: unknown error - {2}"), poolName, plugInName, e != null && e.getMessage() != null ? e.getMessage().replaceAll("[\r\n]+", " ") : "null");
                logger.error(errorMessage);
                FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, errorMessage, null);
                FacesContext.getCurrentInstance().addMessage(null, message);
            }
        }
        return updatingPool;
    }

    public void setUpdatingPool(LazyPoolConfigurationBean updatingPool) {
        this.updatingPool = updatingPool;
    }

    public LazyPoolConnectionProviderConfigurationBean getCreatingPoolConnProvider() {
        // Returns the selected provider once it has a maximum connection count, so the same form
        // fields edit that provider; otherwise returns the blank bean for adding a new one.
        if (updatingPoolConnProvider != null && updatingPoolConnProvider.getMaxConnections() != null) {
            return updatingPoolConnProvider;
        }
        return creatingPoolConnProvider;
    }

    public void setCreatingPoolConnProvider(LazyPoolConnectionProviderConfigurationBean creatingPoolConnProvider) {
        this.creatingPoolConnProvider = creatingPoolConnProvider;
    }

    public LazyPoolConnectionProviderConfigurationBean getUpdatingPoolConnProvider() {
        // Never returns null: an empty bean is created on demand, and after that
        // getUpdatingPoolConnProviderSelected reports true.
        if (updatingPoolConnProvider == null) {
            updatingPoolConnProvider = new LazyPoolConnectionProviderConfigurationBean();
        }
        return updatingPoolConnProvider;
    }

    public void setUpdatingPoolConnProvider(LazyPoolConnectionProviderConfigurationBean updatingPoolConnProvider) {
        this.updatingPoolConnProvider = updatingPoolConnProvider;
    }

    public LazyPoolConnectionProviderConfigurationDataModel getProviderConfList() {
        // Fetched from the service once per form opening; init clears it.
        if (providerConfList == null) {
            providerConfList = service.getProviderConfList();
        }
        return providerConfList;
    }

    public void setProviderConfList(LazyPoolConnectionProviderConfigurationDataModel providerConfList) {
        this.providerConfList = providerConfList;
    }

    public String getUpdError() {
        // Returned to the view as the text "true" or "false".
        return updError + "";
    }

    public void setUpdError(String updError) {
        // new Boolean(String) gives true only for "true" in any letter case; any other text, or
        // null, gives false.
        this.updError = new Boolean(updError);
    }

    public String onPoolConnProviderAdded() {
        // A fresh bean empties the add form for the next provider.
        creatingPoolConnProvider = new LazyPoolConnectionProviderConfigurationBean();

        return null;
    }

    public String onPoolConnProviderDeleted() {
        // Clearing the selection also makes getCreatingPoolConnProvider fall back to the add bean.
        updatingPoolConnProvider = null;

        return null;
    }

    public String onPoolConfigUnselect() {
        updatingPoolConnProvider = null;

        return null;
    }

    /**
     * PrimeFaces row-unselect listener with the same effect as the action method above.
     */
    public void onPoolConfigUnselect(UnselectEvent event) {
        updatingPoolConnProvider = null;
    }

    public void onPoolConfigSelect(SelectEvent event) {
        // The selected row object must be a LazyPoolConnectionProviderConfigurationBean, or the
        // cast fails.
        this.setUpdatingPoolConnProvider((LazyPoolConnectionProviderConfigurationBean) event.getObject());
    }

    public boolean getUpdatingPoolConnProviderSelected() {

        return updatingPoolConnProvider != null;
    }

    /**
     * Always returns null so JSF stays on the same view. Nothing happens when no pool is loaded.
     * updError becomes true if any node reports an exception, and the success message appears only
     * when none did. A thrown exception shows an error and also sets updError to true.
     */
    public String updatePool() {
        // Reset first so that only errors from this save set the flag again; with no pool loaded
        // nothing else happens and the flag stays false.
        updError = false;
        try {
            if (updatingPool != null) {
                logger.debug(MessageFormat.format(MsgHandler.getString("1511", "Updating pool {0} of plug-in {1}"), updatingPool.getPoolName(), updatingPool.getPlugInName()));
                // providerConfList is passed as it is held, and it is null unless
                // getProviderConfList has run since the last init.
                ResponseDescriptor resp = service.updatePool(updatingPool, providerConfList);
                // A null response or a null exception map counts as success.
                Map<String, Exception> excMap = resp == null ? null : resp.getExceptionMap();
                if (excMap != null) {
                    for (String node : excMap.keySet()) {
                        Exception e = excMap.get(node);
                        // Nodes mapped to null succeeded, and each node mapped to an exception
                        // adds its own error message. With node1 mapped to null and node2 to a
                        // failure, one message is shown, updError becomes true and the success
                        // message is skipped.
                        if (e != null) {
                            String errorMessage = MessageFormat.format(MsgHandler.getString("1518", "Error updating pool - Reason: {0}"), e != null && e.getMessage() != null ? e.getMessage().replaceAll("[\r\n]+", " ") : "null");
                            logger.error(errorMessage);
                            FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, errorMessage, null);
                            FacesContext.getCurrentInstance().addMessage(null, message);
                            updError = true;
                        }
                    }
                }
                if (!updError) {
                    FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, MsgHandler.getString("1519", "Pool configuration updated"), null);
                    FacesContext.getCurrentInstance().addMessage(null, message);
                }
            }
        } catch (WFConnectivityException e) {
            // A thrown exception means no per-node result was read; the message names the reason
            // according to the exception type.
            updError = true;
            String errorMessage = MessageFormat.format(MsgHandler.getString("1520", "Unable to update pool - Reason: connectivity error - {0}"), e != null && e.getMessage() != null ? e.getMessage().replaceAll("[\r\n]+", " ") : "null");
            logger.error(errorMessage);
            FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, errorMessage, null);
            FacesContext.getCurrentInstance().addMessage(null, message);
        } catch (WFNotAuthorizedException e) {
            updError = true;
            String errorMessage = MessageFormat.format(MsgHandler.getString("1521", "Unable to update pool - Reason: authorization error - {0}"), e != null && e.getMessage() != null ? e.getMessage().replaceAll("[\r\n]+", " ") : "null");
            logger.error(errorMessage);
            FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, errorMessage, null);
            FacesContext.getCurrentInstance().addMessage(null, message);
        } catch (RemoteException e) {
            updError = true;
            String errorMessage = MessageFormat.format(MsgHandler.getString("1522", "Unable to update pool - Reason: remote error - {0}"), e != null && e.getMessage() != null ? e.getMessage().replaceAll("[\r\n]+", " ") : "null");
            logger.error(errorMessage);
            FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, errorMessage, null);
            FacesContext.getCurrentInstance().addMessage(null, message);
        } catch (WFException e) {
            updError = true;
            String errorMessage = MessageFormat.format(MsgHandler.getString("1523", "Unable to update pool - Reason: WFM error - {0}"), e != null && e.getMessage() != null ? e.getMessage().replaceAll("[\r\n]+", " ") : "null");
            logger.error(errorMessage);
            FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, errorMessage, null);
            FacesContext.getCurrentInstance().addMessage(null, message);
        }

        return null;
    }

    public boolean getOpSaveAvailable() {

        // Save is offered only after a pool has been loaded.
        return updatingPool != null;
    }
}
