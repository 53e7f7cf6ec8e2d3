/*
 * Bridges the message pages and the workflow manager kept in the HTTP session under
 * "mwfm_session". It reads per-session display settings with fixed fallbacks and forwards queue
 * listing, counting, paging and deletion to the manager. Each of the manager's checked failures
 * becomes a plain Exception carrying a localized text, with the original as cause. A second,
 * in-memory path serves "SOV" results: cacheSovMessages runs one search and groups the hits by
 * queue name in sovMessages, and the getSov... methods answer from that map without calling the
 * manager. sovMessages is null until cacheSovMessages has run, so getNumberOfSovMessagesInQueue
 * must only be called after it.
 */
package com.hp.ov.activator.jsf.messages;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.MessageDescriptor;
import com.hp.ov.activator.mwfm.MessageQueueDescriptor;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFConnectivityException;
import com.hp.ov.activator.mwfm.component.WFDBException;
import com.hp.ov.activator.mwfm.component.WFNoSuchMessageException;
import com.hp.ov.activator.mwfm.component.WFNoSuchQueueException;
import com.hp.ov.activator.mwfm.component.WFNotAuthorizedException;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

public class MessageService implements Serializable {

    private static final long serialVersionUID = 5034978750155285378L;

    /**
     * Captured once in the constructor; every remote call in this class goes through it.
     */
    private WFManager wfm;
    /**
     * Maps each queue name to the cached search hits for that queue, in the order the manager
     * returned them. It is null until cacheSovMessages runs and is replaced as a whole on each
     * run.
     */
    private Map<String, List<MessageDescriptor>> sovMessages;

    /**
     * Needs an existing HTTP session, because getSession(false) returns null instead of creating
     * one, and the next line would then fail. A later change of the "mwfm_session" attribute is
     * not seen by an instance that is already built.
     */
    protected MessageService() {
        HttpSession sess = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        wfm = (WFManager) sess.getAttribute("mwfm_session");
        sovMessages = null;
    }

    /**
     * Query session for messages page size. By default,
     * the page size will be set to 1000.
     *
     * @return                                  messages' page size
     */
    protected int getPageSize(boolean sov) {
        HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        int pageSize;
        try {
            // A missing attribute gives null and parseInt throws; so do non-numeric text and a
            // non-String value (ClassCastException). The catch maps every such case to 1000, and
            // the sov flag only picks which attribute is read.
            pageSize = Integer.parseInt(((String) session.getAttribute(sov ? "sov_messages_max_records" : "messages_max_records")));

        } catch (Exception ex) {
            pageSize = 1000;
        }
        return pageSize;
    }

    /**
     * Query session for messages refresh rate. By default,
     * the refresh rate will be set to 45.
     *
     * @return                                  messages' refresh rate
     */
    protected int getRefreshRate() throws NumberFormatException {
        HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        int refreshRate;
        try {
            // Same fallback scheme as getPageSize: any failure to read or parse "job_refresh_rate"
            // yields 45.
            refreshRate = Integer.parseInt(((String) session.getAttribute("job_refresh_rate")));
        } catch (Exception ex) {
            refreshRate = Integer.parseInt("45");
        }
        return refreshRate;
    }

    /**
     * Check whether user is allowed to perform refresh. When flag "job_refresh_flag" is not set,
     * the refresh functionality switcher decides; refresh is allowed by default.
     *
     * @return                                  true if refresh is allowed
     */
    protected boolean isRefreshAllowed() {
        boolean allowed = true;
        HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        String refresh = (String)session.getAttribute("job_refresh_flag");

        // Any non-empty "job_refresh_flag" leaves allowed true, and its value is never compared.
        // Otherwise the switcher decides: null or empty keeps true, "on" in any letter case gives
        // true, and any other text, such as "OFF", gives false.
        if (refresh == null || refresh.equals("")) {
            refresh = (String)session.getAttribute("refresh_functionality_switcher"); // only checked when flag is empty or null

            if (refresh != null && !refresh.equals("")) {
                allowed = refresh.equalsIgnoreCase("ON");
            }

        }

        return allowed;
    }

    /**
     * Will cache this session's SOV messages in memory
     *
     * @throws Exception
     */
    protected void cacheSovMessages(HashMap<String, String> searchMap, int pageSize) throws Exception {

        // The map is replaced before the fetch, so if the fetch throws, the cache is left empty
        // rather than holding the previous results.
        sovMessages = new HashMap<String, List<MessageDescriptor>>();
        MessageDescriptor []msgs = null;

        try {
            msgs = wfm.getMessages(searchMap, pageSize);
        }
        catch (WFConnectivityException e) {
            // Each manager failure becomes a generic Exception with a localized message and the
            // original as cause. The same mapping is repeated in the methods below, so callers
            // only need to catch Exception.
            throw new Exception(MsgHandler.getString("1650","Database connectivity issues found"), e);
        }
        catch (WFDBException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649","Unexpected SQL issues found: {0}"), e.getMessage()), e);
        }

        catch(RemoteException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651","Unexpected issues found: {0}"), e.getMessage()), e);
        }

        // A null result leaves the map empty, so getSovMessageQueues then returns an empty array,
        // not null.
        if (msgs != null) {

            for (MessageDescriptor msg : msgs) {

                List<MessageDescriptor> messages;
                String queueName = msg.queue;

                // Groups hits by queue: hits on queues A, B, A produce {A=[m1, m3], B=[m2]}.
                if (sovMessages.containsKey(queueName))
                    messages = sovMessages.get(queueName);
                else
                    messages = new ArrayList<MessageDescriptor>();

                messages.add(msg);

                sovMessages.put(queueName, messages);
            }
        }
    }

    protected String[] getSovMessageQueues() throws Exception {
        // Null means nothing has been cached yet. The order of the names follows HashMap iteration
        // and is not sorted.
        return ((sovMessages == null) ? null : ((String[])sovMessages.keySet().toArray(new String[0])));
    }

    protected String[] getMessageQueues() throws Exception {
        String[] messageQueues = null;

        try {
            messageQueues = wfm.listMessageQueues();
        }
        catch (WFConnectivityException e) {
            throw new Exception(MsgHandler.getString("1650","Database connectivity issues found"), e);
        }
        catch(RemoteException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651","Unexpected issues found: {0}"), e.getMessage()), e);
        }

        catch(WFDBException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649","Unexpected SQL issues found: {0}"), e.getMessage()), e);
        }

        return messageQueues;
    }

    protected int getNumberOfMessagesInQueue(String queuename) throws Exception {
        int numberOfMessages = 0;

        try {
            numberOfMessages = wfm.getMessageCountForQueue(queuename);
        }
        catch (WFConnectivityException e) {
            throw new Exception(MsgHandler.getString("1650","Database connectivity issues found"), e);
        }
        catch (RemoteException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651","Unexpected issues found: {0}"), e.getMessage()), e);
        }
        catch(WFDBException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649","Unexpected SQL issues found: {0}"), e.getMessage()), e);
        }

        return numberOfMessages;
    }

    protected int getNumberOfSovMessagesInQueue(String queuename) throws Exception {
        // Dereferences sovMessages directly, so cacheSovMessages must have run first. A queue with
        // no cached hits counts as 0.
        List<MessageDescriptor> messages = sovMessages.get(queuename);

        return ((messages == null) ? 0 : messages.size());
    }

    /**
     * WFNoSuchQueueException is not caught, so if the manager raises it, it reaches the caller
     * unwrapped instead of being turned into a generic Exception.
     */
    protected MessageQueueDescriptor getMessageQueue(String queuename, int offset, int length, String field, boolean sortAscending) throws WFNoSuchQueueException, Exception {
        MessageQueueDescriptor messages = null;

        try {
            messages = wfm.getMessageQueue(queuename, offset, length, field, sortAscending);
        }
        catch (WFConnectivityException e) {
            throw new Exception(MsgHandler.getString("1650","Database connectivity issues found"), e);
        }
        catch (RemoteException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651","Unexpected issues found: {0}"), e.getMessage()), e);
        }
        catch(WFDBException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649","Unexpected SQL issues found: {0}"), e.getMessage()), e);
        }

        return messages;
    }

    protected MessageQueueDescriptor getSovMessageQueue(String queuename) {
        List<MessageDescriptor> messages = sovMessages == null ? null : sovMessages.get(queuename);

        // An unknown queue or an empty cache yields a descriptor whose message array is null, not
        // empty. The hits are copied into a new array on each call.
        return(new MessageQueueDescriptor(queuename, ((messages == null) ? null : ((MessageDescriptor[])messages.toArray(new MessageDescriptor[0]))))); 
    }

    protected void deleteMessage(String queuename, long msgId) throws Exception {
        try {
            wfm.deleteMessage(queuename, msgId);
        }
        catch (WFNoSuchMessageException e) {
            // The arguments are msgId then queuename, matching {0} and {1}. MessageFormat renders
            // the long through a number format, so id 12345 shows as "12,345" in an English
            // locale.
            throw new Exception(MessageFormat.format(MsgHandler.getString("1714","Message {0} not found in queue {1}"), new Object[]{msgId, queuename}), e);
        }
        catch (WFNotAuthorizedException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1715","You are not allowed to delete message {0}"), msgId), e);
        }
        catch (WFConnectivityException e) {
            throw new Exception(MsgHandler.getString("1650","Database connectivity issues found"), e);
        }
        catch (RemoteException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651","Unexpected issues found: {0}"), e.getMessage()), e);
        }
        catch(WFDBException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649","Unexpected SQL issues found: {0}"), e.getMessage()), e);
        }
    }

    protected void deleteAllMessages(String queuename) throws Exception {
        try {
            wfm.deleteAllMessages(queuename, new Date());
        }
        catch (WFConnectivityException e) {
            throw new Exception(MsgHandler.getString("1650","Database connectivity issues found"), e);
        }
        catch (RemoteException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651","Unexpected issues found: {0}"), e.getMessage()), e);
        }
        catch(WFDBException e) {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649","Unexpected SQL issues found: {0}"), e.getMessage()), e);
        }
    }

    protected boolean isUserAdmin() {
        HttpSession sess = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        Boolean isAdmin = (Boolean)sess.getAttribute("mwfm_services");

        // A missing attribute means not admin; a value that is not a Boolean would make the cast
        // throw.
        return ((isAdmin == null) ? false : isAdmin.booleanValue());
    }

}
