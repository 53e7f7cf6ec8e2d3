/*
 * Backs a JSF/PrimeFaces page for managing workflow queues across cluster nodes. On construction
 * it asks WfmQueueService whether the queue module is configured on every node, then loads one
 * queue snapshot and builds a list of tabs: a consolidated tree first, then one tree per cluster
 * node, each node carrying a TreeNodeData that wraps a QueueData. Every operation takes two calls.
 * An onBeforeX action reads the "id" request parameter, selects that node in the active tab,
 * clones its queue into editingQueueData and sets the mode. The matching action (save, delete,
 * lockInput and so on) then calls the service, rebuilds the tabs while keeping the active tab
 * index, and records the outcome in the saved flag read by getSaveResult. Failures become
 * FacesMessages rather than exceptions.
 */
package com.hp.ov.activator.jsf.wfm.queues;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.QueueInfo;
import com.hp.ov.activator.mwfm.QueueRuntimeInfo;
import com.hp.ov.activator.mwfm.QueueingInfoDescriptor;
import com.hp.ov.activator.mwfm.component.WFModuleNotDefinedException;
import com.hp.ov.activator.mwfm.engine.module.queuing.dao.QueueBean;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.ServletRequest;

import org.primefaces.event.TabChangeEvent;
import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;

/**
 * View-scoped, so the tabs, the current selection, the mode and the editing copy persist across
 * the postbacks of one view; the nested TabData, QueueData and TreeNodeData types also implement
 * Serializable so they can be stored with the view.
 */
@ManagedBean
@ViewScoped
public class WfmQueueManager implements Serializable
{
    private static final long serialVersionUID = 7623860879155338254L;

    /**
     * Title of the first tab, whose tree aggregates every queue over all cluster nodes.
     */
    private static final String CONSOLIDATED = MsgHandler.getString("1776", "Consolidated"); //$NON-NLS-1$
    /**
     * Localized Yes/No texts that getLockedInputAS and getLockedOutputAS return in place of the
     * boolean lock flags.
     */
    private static final String OH_YEAH = MsgHandler.getString("14", "Yes"); //$NON-NLS-1$
    private static final String NO_NO_NO = MsgHandler.getString("15", "No"); //$NON-NLS-1$

    /**
     * Request parameter that carries the TreeNodeData id of the queue picked on the page;
     * getIdParameterName exposes it so the page and onBeforeOperation use the same name.
     */
    private static final String ID_PARAM = "id";

    /**
     * Every read and every change to queues in this bean goes through this service instance.
     */
    private WfmQueueService service;

    /**
     * Operation currently shown by the page; each constant resolves its localized display name
     * once, when the enum is initialised, and getOperationHeader shows that name.
     */
    private enum Mode
    {
        //@formatter:off
        WORKING_MODE(         MsgHandler.getString("1777", "Working")),
        VIEW_MODE(            MsgHandler.getString("182", "View")), 
        CREATE_MODE(          MsgHandler.getString("1778", "Create")), 
        UPDATE_MODE(          MsgHandler.getString("124", "Update")), 
        DELETE_MODE(          MsgHandler.getString("190", "Delete")),
        LOCK_INPUT_MODE(      MsgHandler.getString("1779", "Lock Input")),
        UNLOCK_INPUT_MODE(    MsgHandler.getString("1780", "Unlock Input")),
        LOCK_OUTPUT_MODE(     MsgHandler.getString("1781", "Lock Output")),
        UNLOCK_OUTPUT_MODE(   MsgHandler.getString("1782", "Unlock Output")),
        KILL_MODE(            MsgHandler.getString("1783", "Kill"));
        //@formatter:on

        private String localizedName;

        private Mode(String name)
        {
            this.localizedName = name;
        }

        public String getLocalizedName()
        {
            return this.localizedName;
        }
    }

    /**
     * Set by the constructor to CREATE_MODE or WORKING_MODE, then replaced by each onBeforeX
     * method. save branches on it: CREATE_MODE calls createQueue, UPDATE_MODE calls updateQueue,
     * and in any other mode save validates the name, calls neither, and still marks success and
     * reloads.
     */
    private Mode mode;

    /**
     * False when any cluster node reports the module as unconfigured or when the check throws;
     * while false, no tabs are built and create mode is never entered.
     */
    boolean moduleConfigured;

    /**
     * Index 0 is the consolidated tab, and the remaining tabs follow the order returned by
     * getClusterNodeNames; the list stays empty when the module is not configured or loading fails
     * early.
     */
    private List<TabData> tabs;
    /**
     * Index of the tab the user is on; getSelectedTab treats an index past the end of the list as
     * no selection.
     */
    private int activeTabIndex;

    /**
     * Object behind the edit form: a default-valued QueueData for create, otherwise a clone of the
     * selected queue, so form edits do not touch the tree data until a save reloads it.
     */
    private QueueData editingQueueData;

    /**
     * Starts true; each action sets it false before calling the service and back to true only
     * after the call succeeds, so getSaveResult reports a rejected or failed action as "failure".
     */
    private boolean saved = true;

    /**
     * When true, the actions and onTabChange print trace lines to standard output.
     */
    private boolean debug = false;

    /**
     * The order matters: isCreateRequest reads moduleConfigured, and fillTabs skips loading when
     * it is false, so the configuration check must run first.
     */
    public WfmQueueManager()
    {
        this.service = new WfmQueueService();
        this.moduleConfigured = checkModuleConfigured();
        this.mode = isCreateRequest() ? Mode.CREATE_MODE : Mode.WORKING_MODE;
        this.editingQueueData = new QueueData();
        fillTabs();
    }

    /**
     * Combines the answers of all nodes with AND. For example, nodes A=true and B=false give
     * false, and because && short-circuits, nodes after the first false one are never queried. A
     * null name array leaves the result true.
     */
    private boolean checkModuleConfigured()
    {
        boolean moduleConfigured = true;

        try
        {
            String[] clusterNodeNames = service.getClusterNodeNames();
            if (clusterNodeNames != null)
            {
                for (String clusterNodeName : clusterNodeNames)
                {
                    // Once moduleConfigured is false, the right-hand call is skipped for every
                    // remaining node.
                    moduleConfigured = moduleConfigured && service.isModuleConfigured(clusterNodeName);
                }
            }
        }
        catch (RemoteException e)
        {
            // A RemoteException counts as "not configured" but adds no message for the user.
            e.printStackTrace();
            moduleConfigured = false;
        }
        catch (Exception e)
        {
            // WFModuleNotDefinedException is an expected outcome, so only its stack trace is
            // suppressed; the user still gets its message as an error.
            if (!(e instanceof WFModuleNotDefinedException))
            {
                e.printStackTrace();
            }
            moduleConfigured = false;
            FacesContext ctx = FacesContext.getCurrentInstance();
            FacesMessage fm = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
            ctx.addMessage(null, fm);
        }

        return moduleConfigured;
    }

    /**
     * Reads the raw servlet request, so it only works while a Faces request is active.
     */
    public boolean isCreateRequest()
    {
        final FacesContext ctx = FacesContext.getCurrentInstance();
        final ExternalContext extCtx = ctx.getExternalContext();
        final ServletRequest req = (ServletRequest) extCtx.getRequest();

        // Boolean.parseBoolean ignores case and returns false for null, so "?create=TRUE" gives
        // true, while "?create=1" or a missing parameter gives false; an unconfigured module
        // always gives false.
        return moduleConfigured && Boolean.parseBoolean(req.getParameter("create"));
    }

    public boolean isModuleConfigured()
    {
        return moduleConfigured;
    }

    public String getModuleConfiguredErrorMessage()
    {
        // MessageFormat puts the literal "queue_module" in place of {0}.
        return MessageFormat.format(MsgHandler.getString("1784", "Issues found: Module {0} is not configured in all cluster nodes"), "queue_module");
    }

    /**
     * Rebuilds every tab from scratch and sets the active index back to 0. Tabs added before an
     * exception stay in the list, and the error is shown as a FacesMessage.
     */
    private void fillTabs()
    {
        this.tabs = new ArrayList<TabData>();
        this.activeTabIndex = 0;

        try
        {
            String[] clusterNodeNames = service.getClusterNodeNames();

            // Without node names, or with the module unconfigured, no tabs are built, and
            // getIsQueueFound then returns false.
            if (clusterNodeNames != null && this.moduleConfigured)
            {

                // A single getQueues snapshot feeds the consolidated tree and all node trees, so
                // the tabs agree with one another.
                QueueingInfoDescriptor qid = service.getQueues();

                tabs.add(new TabData(CONSOLIDATED, composeConsolidatedTree(qid), null));

                for (String clusterNodeName : clusterNodeNames)
                {
                    // Each node tab keeps only the runtime entries whose hostname matches that
                    // node name exactly.
                    tabs.add(new TabData(clusterNodeName, composeClusterNodeTree(clusterNodeName, qid), null));
                }
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            if (!(e instanceof WFModuleNotDefinedException))
            {
                e.printStackTrace();
            }
            FacesContext ctx = FacesContext.getCurrentInstance();
            FacesMessage fm = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
            ctx.addMessage(null, fm);
        }
    }

    /**
     * fillTabs resets the index to 0, so it is saved and restored to keep the user on the same
     * tab. The selection is lost because the trees are new objects, and if the tab count has
     * shrunk, getSelectedTab returns null.
     */
    private void reset()
    {
        int aux = this.activeTabIndex;
        fillTabs();
        this.activeTabIndex = aux;
    }

    private TabData getSelectedTab()
    {
        // Returns null when no tabs exist or the index is out of range; the three getters below
        // pass that null along, so callers only check the final result.
        return (this.tabs == null || activeTabIndex >= this.tabs.size()) ? null : this.tabs.get(activeTabIndex);
    }

    private TreeNode getSelectedTreeNode()
    {
        TabData td = getSelectedTab();
        return td == null ? null : td.getSelectedNode();
    }

    private TreeNodeData getSelectedTreeNodeData()
    {
        TreeNode tn = getSelectedTreeNode();
        // Assumes that a selected node carries a TreeNodeData, which holds for every node the tree
        // builders add below the root.
        return tn == null ? null : (TreeNodeData) tn.getData();
    }

    private QueueData getSelectedQueueData()
    {
        TreeNodeData tnd = getSelectedTreeNodeData();
        return tnd == null ? null : tnd.getQueueData();
    }

    public List<TabData> getTabs()
    {
        return tabs;
    }

    public int getActiveTabIndex()
    {
        return activeTabIndex;
    }

    public void setActiveTabIndex(int activeTabIndex)
    {
        this.activeTabIndex = activeTabIndex;
    }

    /**
     * Has no effect on the bean's state; only prints a trace when debug is on.
     */
    public void onTabChange(TabChangeEvent event)
    {
        if (debug)
        {
            System.out.println("tab change");
        }
    }

    /**
     * True once at least one tab was built, which requires a configured module and node names from
     * the service.
     */
    public boolean getIsQueueFound()
    {
        return this.tabs != null && !this.tabs.isEmpty();
    }

    /**
     * State of one tab: its label, the root of its tree, the selected node, the permitted
     * operations and a count of top-level entries.
     */
    public class TabData implements Serializable
    {
        private static final long serialVersionUID = 1L;
        private String label;
        private TreeNode root;
        private TreeNode selectedNode;
        private List<String> operations;
        /**
         * Set from the root's child count: one entry per queue in the consolidated tab, and one
         * per queue instance on that node in a node tab.
         */
        private int jobCount;

        private TabData(String label, TreeNode root, List<String> operations)
        {
            this.label = label;
            this.root = root;
            this.selectedNode = null;
            this.operations = operations;
            // The root must not be null; both tree builders always return a root node, even when
            // it has no children.
            this.jobCount = root.getChildCount();
        }

        public String getTitle()
        {
            String ret = null;

            try
            {
                // URLEncoder turns spaces into '+' and escapes other reserved characters; for
                // example, label "node 1" with 3 entries gives "node+1 (3)". If encoding fails,
                // the raw label is used.
                ret = URLEncoder.encode(this.label, "UTF-8") + " (" + getNumberOfJobs() + ")";
            }
            catch (UnsupportedEncodingException e)
            {
                // Cannot get here
                ret = this.label + " (" + getNumberOfJobs() + ")";
            }
            catch (Exception e)
            {
                e.printStackTrace();
                ret = this.label + " (" + getNumberOfJobs() + ")";
            }

            return ret;
        }

        public TreeNode getRoot()
        {
            return this.root;
        }

        public TreeNode getSelectedNode()
        {
            return this.selectedNode;
        }

        /**
         * A null argument is ignored, so a lookup that finds nothing keeps the previous selection
         * rather than clearing it.
         */
        public void setSelectedNode(TreeNode node)
        {
            if (node != null)
            {
                this.selectedNode = node;
            }
        }

        /**
         * Finds the node with a depth-first search from this tab's root.
         */
        private void setSelectedNode(String id)
        {
            setSelectedNode(findTreeNodeById(id, this.root));
        }

        public int getNumberOfJobs()
        {
            return this.jobCount;
        }

        public void setNumberOfJobs(int jobCount)
        {
            this.jobCount = jobCount;
        }

        /**
         * fillTabs passes null operations for every tab it builds, so for those tabs this returns
         * false for any operation.
         */
        public boolean isOperationAllowed(String operation)
        {
            return this.operations == null ? false : operations.contains(operation);
        }

        /**
         * Pre-order depth-first search: it checks the node itself, then each child in order, and
         * returns the first match or null. Ids come from a global counter, so at most one node
         * matches.
         */
        private TreeNode findTreeNodeById(String id, TreeNode parent)
        {
            TreeNode response = null;

            if (parent != null)
            {
                TreeNodeData tnd = null;
                try
                {
                    tnd = (TreeNodeData) parent.getData();
                }
                catch (ClassCastException e)
                {
                    // this should never happen
                }

                // The root carries the String "Root" rather than a TreeNodeData; its cast fails,
                // leaving tnd null, so the root never matches but its children are still searched.
                if (tnd != null && tnd.getId().equals(id))
                {
                    response = parent;
                }
                else
                {
                    response = null;
                }

                if (response == null)
                {
                    // Recursion only descends when the current node did not match, and the loop
                    // stops at the first child subtree that contains the id.
                    List<TreeNode> children = parent.getChildren();
                    if (children != null)
                    {
                        for (TreeNode child : children)
                        {
                            response = findTreeNodeById(id, child);
                            if (response != null)
                            {
                                break;
                            }
                        }
                    }
                }
            }

            return response;
        }
    }

    /**
     * A queue's definition plus one node's runtime counters; on a consolidated parent node, the
     * counters are sums over all nodes and the exception marks a partial result.
     */
    public class QueueData implements Serializable, Cloneable
    {
        private static final long serialVersionUID = -4263805492969704269L;

        // queue definition
        private String id;
        private String solutionName;
        private String parentQueueId;
        private String name;
        private String description;
        private boolean lockedInput;
        private boolean lockedOutput;
        private int permanentThreadsCount;
        private int maxRunningJobs;
        private String queueingClassName;
        private long queuedItemsTTL;
        private long cachedQueuedItems;

        // queue state
        private String clusterNodeName;
        private String state;
        private long queuedElements;
        private long processedElements;
        private long runningElements;

        // other
        private Throwable exception;

        /**
         * Definition defaults are copied from a fresh QueueBean, so the create form starts with
         * those values, while the identity fields are null and the runtime counters are zero.
         */
        private QueueData()
        {
            QueueBean qb = new QueueBean();

            this.id = null;
            this.solutionName = null;
            this.parentQueueId = null;
            this.name = null;
            this.description = null;
            this.lockedInput = qb.isLockedInput();
            this.lockedOutput = qb.isLockedOutput();
            this.permanentThreadsCount = qb.getPermanentThreadsCount();
            this.maxRunningJobs = qb.getMaxRunning();
            this.queueingClassName = qb.getQueueingClassName();
            this.queuedItemsTTL = qb.getQueuedItemsTTL();
            this.cachedQueuedItems = qb.getCachedQueuedItems();

            this.state = null;
            this.queuedElements = 0L;
            this.processedElements = 0L;
            this.runningElements = 0L;
            this.clusterNodeName = null;
            this.exception = null;
        }

        public String getLabel()
        {
            // Prefixes the solution when there is one. Solution "billing" with name "q1" gives
            // "billing - q1"; a null solution gives just "q1".
            return (this.solutionName == null || this.solutionName == null ? "" : this.solutionName + " - ") + this.name;
        }

        public String getId()
        {
            return id;
        }

        public void setId(String id)
        {
            this.id = id;
        }

        public String getSolutionName()
        {
            return solutionName;
        }

        public void setSolutionName(String solutionName)
        {
            this.solutionName = solutionName;
        }

        public String getParentQueueId()
        {
            return parentQueueId;
        }

        public void setParentQueueId(String parentQueueId)
        {
            this.parentQueueId = parentQueueId;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String getDescription()
        {
            return description;
        }

        public void setDescription(String description)
        {
            this.description = description;
        }

        /**
         * Only queued items count; running or processed items do not stop a queue from being
         * empty.
         */
        public boolean isEmpty()
        {
            return this.queuedElements == 0L;
        }

        public boolean isDeleteAllowed()
        {
            // Requires both a locked input and no queued items. Locked with 0 queued gives true;
            // locked with 5 queued, or unlocked, gives false.
            boolean response = isLockedInput() && isEmpty();
            return response;
        }

        public boolean isLockedInput()
        {
            return lockedInput;
        }

        public void setLockedInput(boolean lockedInput)
        {
            this.lockedInput = lockedInput;
        }

        public String getLockedInputAS()
        {
            return lockedInput ? OH_YEAH : NO_NO_NO;
        }

        public boolean isLockedOutput()
        {
            return lockedOutput;
        }

        public void setLockedOutput(boolean lockedOutput)
        {
            this.lockedOutput = lockedOutput;
        }

        public String getLockedOutputAS()
        {
            return lockedOutput ? OH_YEAH : NO_NO_NO;
        }

        public int getPermanentThreadsCount()
        {
            return permanentThreadsCount;
        }

        public void setPermanentThreadsCount(int permanentThreadsCount)
        {
            this.permanentThreadsCount = permanentThreadsCount;
        }

        public int getMaxRunningJobs()
        {
            return maxRunningJobs;
        }

        public void setMaxRunningJobs(int maxRunningJobs)
        {
            this.maxRunningJobs = maxRunningJobs;
        }

        public String getQueueingClassName()
        {
            return queueingClassName;
        }

        public void setQueueingClassName(String queueingClassName)
        {
            this.queueingClassName = queueingClassName;
        }

        public long getQueuedItemsTTL()
        {
            return queuedItemsTTL;
        }

        public void setQueuedItemsTTL(long queuedItemsTTL)
        {
            this.queuedItemsTTL = queuedItemsTTL;
        }

        public long getCachedQueuedItems()
        {
            return cachedQueuedItems;
        }

        public void setCachedQueuedItems(long cachedQueuedItems)
        {
            this.cachedQueuedItems = cachedQueuedItems;
        }

        public String getState()
        {
            return state;
        }

        public void setState(String state)
        {
            this.state = state;
        }

        public long getQueuedElements()
        {
            return queuedElements;
        }

        public void setQueuedElements(long queuedElements)
        {
            this.queuedElements = queuedElements;
        }

        public long getProcessedElements()
        {
            return processedElements;
        }

        public void setProcessedElements(long processedElements)
        {
            this.processedElements = processedElements;
        }

        public long getRunningElements()
        {
            return runningElements;
        }

        public void setRunningElements(long runningElements)
        {
            this.runningElements = runningElements;
        }

        public String getClusterNodeName()
        {
            return clusterNodeName;
        }

        public void setClusterNodeName(String clusterNodeName)
        {
            this.clusterNodeName = clusterNodeName;
        }

        public boolean getHasException()
        {
            return this.exception != null;
        }

        public String getExceptionMessage()
        {
            // Null when there is no exception; a localized placeholder when the exception has no
            // message; otherwise the message with each CR and LF replaced by a space, so "A\r\nB"
            // becomes "A  B" on one line.
            return this.exception == null ? null : this.exception.getMessage() == null ? MsgHandler.getString("1785", "NPE") : this.exception.getMessage().replaceAll("\n", " ").replaceAll("\r", " ");
        }

        public void setException(Throwable t)
        {
            this.exception = t;
        }

        @Override
        public String toString()
        {
            return "queue_data={name=" + this.name + ", solution=" + this.solutionName + ", id=" + this.id + ", parent_id=" + this.parentQueueId + ", host_name=" + this.clusterNodeName + //
                    ", lockedInput=" + this.lockedInput + ", lockedOutput=" + this.lockedOutput + ", max_running_jobs=" + this.maxRunningJobs + ", description=" + this.description + //
                    ", perm_threads_count=" + this.permanentThreadsCount + ", queueingClassName=" + this.queueingClassName + ", cached_items=" + this.cachedQueuedItems + //
                    ", queued_ttl=" + this.queuedItemsTTL + ", queued_elems=" + this.queuedElements + ", processed_elems=" + this.processedElements + ", running_elems=" + this.runningElements + //
                    ", exception: " + this.exception + "}";
        }

        /**
         * super.clone already makes a field-by-field copy, including the exception and the
         * enclosing-bean reference; the assignments below set the same values again. Strings are
         * immutable, so editing the clone leaves the original unchanged.
         */
        @Override
        public QueueData clone() throws CloneNotSupportedException
        {
            QueueData clone = (QueueData) super.clone();
            clone.cachedQueuedItems = this.cachedQueuedItems;
            clone.clusterNodeName = this.clusterNodeName;
            clone.id = this.id;
            clone.lockedInput = this.lockedInput;
            clone.lockedOutput = this.lockedOutput;
            clone.maxRunningJobs = this.maxRunningJobs;
            clone.name = this.name;
            clone.description = this.description;
            clone.parentQueueId = this.parentQueueId;
            clone.permanentThreadsCount = this.permanentThreadsCount;
            clone.processedElements = this.processedElements;
            clone.queuedElements = this.queuedElements;
            clone.queuedItemsTTL = this.queuedItemsTTL;
            clone.queueingClassName = this.queueingClassName;
            clone.runningElements = this.runningElements;
            clone.solutionName = this.solutionName;
            clone.state = this.state;

            return clone;
        }
    }

    /**
     * Builds a two-level tree. Each QueueInfo becomes a "persisted" node under the root, and each
     * non-null runtime entry becomes an "instance" child carrying that node's counters.
     */
    private TreeNode composeConsolidatedTree(QueueingInfoDescriptor qid)
    {
        DefaultTreeNode root = new DefaultTreeNode("Root", null);

        if (qid != null)
        {

            // queuesInfo is read directly; if it is null, the resulting exception is caught by
            // fillTabs and shown as an error.
            for (QueueInfo qi : qid.queuesInfo)
            {
                // add parent, with statistics set to 0 and no cluster node name
                QueueData qd = toQueueData(qi);
                // The parent's counters are accumulated below. For example, node A (queued 2,
                // running 1) plus node B (queued 3, running 0) give the parent queued 5, running
                // 1.
                qd.setProcessedElements(0L);
                qd.setQueuedElements(0L);
                qd.setRunningElements(0L);
                TreeNode qdNode = new DefaultTreeNode("persisted", new TreeNodeData(qd), root);

                // now add each cluster node data
                QueueRuntimeInfo[] qris = qi.runtimeInfo;

                if (qris != null)
                {
                    for (QueueRuntimeInfo qri : qris)
                    {

                        if (qri != null)
                        {
                            QueueData qdInstance = toQueueData(qi);
                            qdInstance.setClusterNodeName(qri.hostname);
                            qdInstance.setProcessedElements(qri.runItems);
                            qdInstance.setQueuedElements(qri.queuedItems);
                            qdInstance.setRunningElements(qri.runningItems);
                            qdInstance.setException(qri.throwable);

                            // update consolidated statistics
                            qd.setProcessedElements(qd.getProcessedElements() + qdInstance.getProcessedElements());
                            qd.setQueuedElements(qd.getQueuedElements() + qdInstance.getQueuedElements());
                            qd.setRunningElements(qd.getRunningElements() + qdInstance.getRunningElements());
                            if (qdInstance.getHasException())
                            {
                                // The parent gets a generic message instead of the node's own
                                // exception; the per-node cause stays on the instance child.
                                qd.setException(new Exception(MsgHandler.getString("1786", "Unable to obtain data for all cluster nodes. See node details.")));
                            }

                            // Passing qdNode as the parent attaches the new node as its child, so
                            // the return value is not needed.
                            new DefaultTreeNode("instance", new TreeNodeData(qdInstance), qdNode);
                        }
                    }
                }
            }
        }

        return root;
    }

    /**
     * Builds a flat tree with one "instance" node per queue that has a runtime entry for this
     * node; queues with no entry for the node do not appear.
     */
    private TreeNode composeClusterNodeTree(String clusterNodeName, QueueingInfoDescriptor qid)
    {
        DefaultTreeNode root = new DefaultTreeNode("Root", null);

        if (qid != null)
        {
            for (QueueInfo qi : qid.queuesInfo)
            {
                QueueRuntimeInfo[] qris = qi.runtimeInfo;
                if (qris != null)
                {
                    for (QueueRuntimeInfo qri : qris)
                    {
                        // Calling equals on clusterNodeName handles a null hostname, which simply
                        // does not match.
                        if (qri != null && clusterNodeName.equals(qri.hostname))
                        {
                            QueueData qdClusterNode = toQueueData(qi);

                            qdClusterNode.setClusterNodeName(qri.hostname);
                            qdClusterNode.setProcessedElements(qri.runItems);
                            qdClusterNode.setQueuedElements(qri.queuedItems);
                            qdClusterNode.setRunningElements(qri.runningItems);
                            qdClusterNode.setException(qri.throwable);

                            new DefaultTreeNode("instance", new TreeNodeData(qdClusterNode), root);
                        }
                    }
                }
            }
        }

        return root;
    }

    /**
     * Copies only the definition fields, so the runtime counters stay at zero and the node name
     * stays null until the caller sets them. Returns null for null input.
     */
    private QueueData toQueueData(QueueInfo queueInfo)
    {

        QueueData queueData = null;

        if (queueInfo != null)
        {
            queueData = new QueueData();
            queueData.setCachedQueuedItems(queueInfo.cachedQueuedItems);
            // A negative id becomes null and any other value its decimal text; for example, 42
            // gives "42" and -1 gives null. The same rule applies to the parent id.
            queueData.setId(queueInfo.id < 0L ? null : queueInfo.id + "");
            queueData.setLockedInput(queueInfo.lockedInput);
            queueData.setLockedOutput(queueInfo.lockedOutput);
            queueData.setMaxRunningJobs(queueInfo.maxRunning);
            queueData.setName(queueInfo.name);
            queueData.setParentQueueId(queueInfo.parentQueueId < 0L ? null : queueInfo.parentQueueId + "");
            queueData.setPermanentThreadsCount(queueInfo.permanentThreadsCount);
            queueData.setQueuedItemsTTL(queueInfo.queuedItemsTTL);
            queueData.setQueueingClassName(queueInfo.queueingClassName);
            queueData.setSolutionName(queueInfo.solutionName);
            queueData.setDescription(queueInfo.description);
        }

        return queueData;
    }

    /**
     * Static, so it is shared by all bean instances in the JVM and is not part of the serialized
     * state. Every rebuild takes new numbers, so an id rendered before a reset no longer matches
     * any node afterwards.
     */
    private static long counter = 0L;

    // primefaces requires UNIQUE identifiers for tree nodes; using this as tree node data allows the selected queue to be identified
    public class TreeNodeData implements Serializable
    {
        private static final long serialVersionUID = 5484112423053273328L;

        private final QueueData queueData;
        private final String id;

        public TreeNodeData(QueueData qid)
        {
            this.queueData = qid;
            // Each construction takes the next counter value, so ids never repeat within a run.
            this.id = "" + (counter++);
        }

        public QueueData getQueueData()
        {
            return this.queueData;
        }

        public String getId()
        {
            return this.id;
        }

        public String getLabel()
        {
            String label = null;

            if (this.queueData != null)
            {
                // Unlike QueueData.getLabel, a missing solution name appears here as the text
                // "null".
                label = this.queueData.getSolutionName() + " - " + this.queueData.getName();
            }

            return label;
        }
    }

    /**
     * The localized mode name followed by the selected queue's label, except in create mode. For
     * example, update on "billing - q1" gives "Update billing - q1".
     */
    public String getOperationHeader()
    {
        String header = mode == null ? "" : mode.getLocalizedName();

        if (mode != Mode.CREATE_MODE)
        {
            QueueData qd = getSelectedQueueData();
            if (qd != null)
            {
                header += " " + qd.getLabel();
            }
        }

        return header;
    }

    public String getIdParameterName()
    {
        return ID_PARAM;
    }

    /**
     * Shared first step of every operation. It selects the node named by the id parameter in the
     * active tab, then clones that queue into editingQueueData. An unknown or missing id keeps the
     * previous selection, and with no selection at all, editingQueueData keeps its previous value.
     */
    private void onBeforeOperation()
    {
        TabData td = getSelectedTab();
        if (td != null)
        {
            try
            {
                FacesContext ctx = FacesContext.getCurrentInstance();
                ExternalContext extCtx = ctx.getExternalContext();
                Map<String, String> paramMap = extCtx.getRequestParameterMap();
                // A missing parameter gives null; no node id equals null, so the lookup returns
                // null and setSelectedNode leaves the selection unchanged.
                td.setSelectedNode(paramMap.get(ID_PARAM));
            }
            catch (ClassCastException e)
            {
                TreeNode node = null;
            }
        }

        QueueData qd = getSelectedQueueData();
        if (qd != null)
        {
            try
            {
                // A copy is edited so that a cancelled or failed save leaves the tree's data as it
                // was loaded.
                editingQueueData = qd.clone();
            }
            catch (CloneNotSupportedException e)
            {
                e.printStackTrace();
            }
        }
    }

    public QueueData getEditingQueueData()
    {
        return this.editingQueueData;
    }

    public void setEditingQueueData(QueueData editingQueueData)
    {
        this.editingQueueData = editingQueueData;
    }

    /**
     * The node is selected before the mode is switched, and save later uses UPDATE_MODE to choose
     * updateQueue.
     */
    public void onBeforeUpdate()
    {
        onBeforeOperation();
        this.mode = Mode.UPDATE_MODE;
    }

    public boolean isUpdateMode()
    {
        return this.mode == Mode.UPDATE_MODE;
    }

    public void onBeforeView()
    {
        onBeforeOperation();
        this.mode = Mode.VIEW_MODE;
    }

    /**
     * Validates the name, then creates or updates the queue according to the mode. It works on
     * editingQueueData, not on the tree selection, and reloads the tabs on success.
     */
    public void save()
    {
        // Reset first so that every early exit, including validation failure, reports "failure"
        // through getSaveResult.
        this.saved = false;
        if (this.debug)
        {
            System.out.println("Saving queue data...");
            System.out.println(this.editingQueueData == null ? "error: null queue" : this.editingQueueData.toString());
        }

        // A blank or whitespace-only name is rejected before any service call, with a message but
        // no exception.
        if (this.editingQueueData.getName() == null || this.editingQueueData.getName().trim().isEmpty())
        {
            FacesContext ctx = FacesContext.getCurrentInstance();
            FacesMessage fm = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), MsgHandler.getString("1787", "A valid queue name is required"));
            ctx.addMessage(null, fm);
        }
        else
        {
            try
            {
                if (mode == Mode.CREATE_MODE)
                {
                    service.createQueue(editingQueueData.getName(), //
                            editingQueueData.getSolutionName(), //
                            editingQueueData.getDescription(), //
                            editingQueueData.getPermanentThreadsCount(), //
                            editingQueueData.getMaxRunningJobs(), //
                            editingQueueData.getQueueingClassName(), //
                            editingQueueData.getQueuedItemsTTL(), //
                            editingQueueData.getCachedQueuedItems(), //
                            editingQueueData.isLockedInput(), //
                            editingQueueData.isLockedOutput());
                }
                else if (mode == Mode.UPDATE_MODE)
                {
                    // The id text came from a long in toQueueData; a null id (from a negative
                    // source id) or one outside the int range makes parseInt throw
                    // NumberFormatException, which the catch below reports as an error.
                    service.updateQueue(Integer.parseInt(editingQueueData.getId()),//
                            editingQueueData.getName(), //
                            editingQueueData.getSolutionName(), //
                            editingQueueData.getDescription(), //
                            editingQueueData.getPermanentThreadsCount(), //
                            editingQueueData.getMaxRunningJobs(), //
                            editingQueueData.getQueueingClassName(), //
                            editingQueueData.getQueuedItemsTTL(), //
                            editingQueueData.getCachedQueuedItems(), //
                            editingQueueData.isLockedInput(), //
                            editingQueueData.isLockedOutput());
                }
                // fillTabs handles its own errors, so saved stays true even if the reload that
                // follows fails.
                this.saved = true;
                reset();
            }
            catch (Exception e)
            {
                if (!(e instanceof WFModuleNotDefinedException))
                {
                    e.printStackTrace();
                }
                FacesContext ctx = FacesContext.getCurrentInstance();
                FacesMessage fm = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
                ctx.addMessage(null, fm);
            }
        }
        if (this.debug)
        {
            System.out.println("Done!");
        }
    }

    /**
     * Ignores its argument; the result is derived only from the saved flag.
     */
    public void setSaveResult(String result)
    {
    }

    public String getSaveResult()
    {
        // Null after a successful action and "failure" otherwise.
        return this.saved ? null : "failure";
    }

    public void onBeforeDelete()
    {
        onBeforeOperation();
        this.mode = Mode.DELETE_MODE;
    }

    /**
     * Acts on the queue selected in the tree, not on editingQueueData. With no selection, saved
     * stays false and no message is added.
     */
    public void delete()
    {
        QueueData qd = getSelectedQueueData();
        if (this.debug)
        {
            System.out.println("Deleting queue data...");
            System.out.println(qd == null ? "error: null queue" : qd.toString());
        }

        this.saved = false;
        if (qd != null)
        {
            try
            {
                // The service identifies the queue by name and solution name, not by id.
                service.delete(qd.getName(), qd.getSolutionName());
                reset();
                this.saved = true;
            }
            catch (Exception e)
            {
                if (!(e instanceof WFModuleNotDefinedException))
                {
                    e.printStackTrace();
                }
                FacesContext ctx = FacesContext.getCurrentInstance();
                FacesMessage fm = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
                ctx.addMessage(null, fm);
            }
            if (this.debug)
            {
                System.out.println("Done!");
            }
        }
    }

    public void onBeforeLockInput()
    {
        onBeforeOperation();
        this.mode = Mode.LOCK_INPUT_MODE;
    }

    /**
     * Follows the same pattern as delete: selected queue, service call, reload, then saved set to
     * true.
     */
    public void lockInput()
    {
        QueueData qd = getSelectedQueueData();
        if (this.debug)
        {
            System.out.println("Locking input queue data...");
            System.out.println(qd == null ? "error: null queue" : qd.toString());
        }

        this.saved = false;
        if (qd != null)
        {
            try
            {
                // The flag changes only after reset reloads the tabs; the QueueData already in the
                // tree is not updated in place.
                service.lockInput(qd.getName(), qd.getSolutionName());
                reset();
                this.saved = true;
            }
            catch (Exception e)
            {
                if (!(e instanceof WFModuleNotDefinedException))
                {
                    e.printStackTrace();
                }
                FacesContext ctx = FacesContext.getCurrentInstance();
                FacesMessage fm = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
                ctx.addMessage(null, fm);
            }
            if (this.debug)
            {
                System.out.println("Done!");
            }
        }
    }

    public void onBeforeUnlockInput()
    {
        onBeforeOperation();
        this.mode = Mode.UNLOCK_INPUT_MODE;
    }

    /**
     * Reverses lockInput for the selected queue, with the same error handling and saved-flag
     * rules.
     */
    public void unlockInput()
    {
        QueueData qd = getSelectedQueueData();
        if (this.debug)
        {
            System.out.println("Unlocking input queue data...");
            System.out.println(qd == null ? "error: null queue" : qd.toString());
        }

        this.saved = false;
        if (qd != null)
        {
            try
            {
                service.unlockInput(qd.getName(), qd.getSolutionName());
                reset();
                this.saved = true;
            }
            catch (Exception e)
            {
                if (!(e instanceof WFModuleNotDefinedException))
                {
                    e.printStackTrace();
                }
                FacesContext ctx = FacesContext.getCurrentInstance();
                FacesMessage fm = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
                ctx.addMessage(null, fm);
            }
            if (this.debug)
            {
                System.out.println("Done!");
            }
        }
    }

    public void onBeforeLockOutput()
    {
        onBeforeOperation();
        this.mode = Mode.LOCK_OUTPUT_MODE;
    }

    /**
     * Locks output for the selected queue; input locking, and with it isDeleteAllowed, is not
     * affected.
     */
    public void lockOutput()
    {
        QueueData qd = getSelectedQueueData();
        if (this.debug)
        {
            System.out.println("Locking output queue data...");
            System.out.println(qd == null ? "error: null queue" : qd.toString());
        }

        this.saved = false;
        if (qd != null)
        {
            try
            {
                service.lockOutput(qd.getName(), qd.getSolutionName());
                reset();
                this.saved = true;
            }
            catch (Exception e)
            {
                if (!(e instanceof WFModuleNotDefinedException))
                {
                    e.printStackTrace();
                }
                FacesContext ctx = FacesContext.getCurrentInstance();
                FacesMessage fm = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
                ctx.addMessage(null, fm);
            }
            if (this.debug)
            {
                System.out.println("Done!");
            }
        }
    }

    public void onBeforeUnlockOutput()
    {
        onBeforeOperation();
        this.mode = Mode.UNLOCK_OUTPUT_MODE;
    }

    /**
     * Reverses lockOutput for the selected queue, addressed by name and solution name.
     */
    public void unlockOutput()
    {
        QueueData qd = getSelectedQueueData();
        if (this.debug)
        {
            System.out.println("Unlocking output queue data...");
            System.out.println(qd == null ? "error: null queue" : qd.toString());
        }
        this.saved = false;
        if (qd != null)
        {
            try
            {
                service.unlockOutput(qd.getName(), qd.getSolutionName());
                reset();
                this.saved = true;
            }
            catch (Exception e)
            {
                if (!(e instanceof WFModuleNotDefinedException))
                {
                    e.printStackTrace();
                }
                FacesContext ctx = FacesContext.getCurrentInstance();
                FacesMessage fm = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
                ctx.addMessage(null, fm);
            }
            if (this.debug)
            {
                System.out.println("Done!");
            }
        }
    }

    public void onBeforeKill()
    {
        onBeforeOperation();
        this.mode = Mode.KILL_MODE;
    }

    /**
     * Like the other actions, it needs a prior onBeforeKill (or another onBeforeX) so that a node
     * is selected in the active tab.
     */
    public void kill()
    {
        QueueData qd = getSelectedQueueData();
        if (this.debug)
        {
            System.out.println("Killing queue data...");
            System.out.println(qd == null ? "error: null queue" : qd.toString());
        }

        this.saved = false;
        if (qd != null)
        {
            try
            {
                service.kill(qd.getName(), qd.getSolutionName());
                reset();
                this.saved = true;
            }
            catch (Exception e)
            {
                if (!(e instanceof WFModuleNotDefinedException))
                {
                    e.printStackTrace();
                }
                FacesContext ctx = FacesContext.getCurrentInstance();
                FacesMessage fm = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());
                ctx.addMessage(null, fm);
            }
            if (this.debug)
            {
                System.out.println("Done!");
            }
        }
    }

    /**
     * Prints only when the elapsed time is at least 10 ms. It shows the difference as a time of
     * day in the default locale, then the raw millisecond count.
     */
    private static void logTime(String key, long tsInit, long tsEnd)
    {
        long diff = tsEnd - tsInit;
        if (diff > 0L && diff >= 10L)
        {
            // new Date(diff) treats the difference as an instant after the epoch, so the printed
            // time depends on the default time zone.
            System.out.println((key != null && !key.trim().isEmpty() ? key + ": " : "") + DateFormat.getTimeInstance(8, Locale.getDefault()).format(new Date(diff)));
            System.out.println(diff);
        }
    }

    // just a test
    public static void main(String[] argv)
    {
        // Passes a 200 ms difference, which is above the 10 ms threshold, so logTime prints a line
        // labelled "AA:" followed by 200.
        long tsInicial = System.currentTimeMillis();
        long tsFinal = tsInicial + 200L;
        logTime("AA", tsInicial, tsFinal);
    }
}
