/*
 * Fetches ongoing activations through the workflow manager stored in the HTTP session, with or
 * without a filter map, and reads the polling refresh rate from the session. Workflow database and
 * connectivity exceptions are rethrown as plain Exceptions with localized messages, keeping the
 * original as the cause. ActiveTransactionManager catches these and shows them to the user.
 */
package com.hp.ov.activator.jsf.activation;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFConnectivityException;
import com.hp.ov.activator.mwfm.component.WFDBException;
import com.hp.ov.activator.resmgr.kernel.ActivationQueueBean;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

public class ActiveTransactionService implements Serializable {

    private static final long serialVersionUID = 4183050743137918353L;

    /**
     * Taken from the session once at construction and reused for every query; it is null if the
     * session has no such attribute.
     */
    private WFManager wfm = null;

    /**
     * Must be built during a JSF request in which a session already exists, because
     * getSession(false) does not create one.
     */
    protected ActiveTransactionService() {
        FacesContext ctxt = FacesContext.getCurrentInstance();
        HttpSession session =
                (HttpSession) ctxt.getExternalContext().getSession(false);
        this.wfm = (WFManager) session.getAttribute("mwfm_session");
    }

    /**
     * Any failure falls back to 10: a missing attribute gives parseInt(null), and a non-String
     * value fails the cast. For example, "abc" or no value at all both return 10.
     */
    protected int getRefreshRate() throws NumberFormatException {
        FacesContext ctxt = FacesContext.getCurrentInstance();
        HttpSession session =
                (HttpSession) ctxt.getExternalContext().getSession(false);
        int refreshRate;
        try {
            refreshRate = Integer.parseInt(
                    (String) session.getAttribute("track_refresh_rate"));
        } catch (final Exception e) {
            refreshRate = Integer.parseInt((String) "10");
        }
        return refreshRate;
    }

    /**
     * Filtered query, using the key map built by the manager. An empty map is passed through
     * unchanged.
     */
    protected List<ActivationQueueBean> getActivationQueues(HashMap<String, String> hash) throws Exception {
        List<ActivationQueueBean> queues = null;
        try {
            queues = wfm.getOngoingActivations(hash);
        } catch (WFDBException e) {
            // The SQL message embeds the original exception text through the {0} placeholder; the
            // connectivity message carries only the chained cause.
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
        } catch (WFConnectivityException e) {
            throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
        }
        return queues;
    }

    /**
     * Unfiltered variant used when the manager has no query fields; it applies the same exception
     * translation as the filtered form.
     */
    protected List<ActivationQueueBean> getActivationQueues() throws Exception {
        List<ActivationQueueBean> queues = null;
        try {
            queues = wfm.getOngoingActivations(null, false);
        } catch (WFDBException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
        } catch (WFConnectivityException e) {
            throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
        }
        return queues;
    }
}
