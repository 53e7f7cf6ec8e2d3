/*
 * Rebuilds an inventory tree instance while keeping the user's view of it, and resynchronizes an
 * in-memory tree with its data source in place. execute builds a fresh full or partial tree from
 * the data source. It then copies expanded flags and scroll positions from the old tree through
 * keep_view, restores the filter settings, and lets expand open every branch when the filter asks
 * for it. keepTreeStatus and SyncNode instead re-read nodes of the existing tree, move to the
 * parent when a node's record is gone, and graft the old subtrees onto the matching new children.
 * RemoveChild drops one node from its parent, and compareInstanceTreeNodeEqual decides which old
 * and new nodes match.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.actions;

import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.InventoryTreeServlet;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeNodeInstance;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Branch;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.DefNode;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.InventoryException;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Node;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.TreeDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.sql.DataSource;

/**
 * Declares only static members and is abstract, so it is never instantiated and serves as a set of
 * helpers.
 */
public abstract class Refresh
{
    /**
     * Keys of the action parameter map: REFRESH, RELOAD and ISFILTERED carry boolean strings,
     * LASTNODE names the last node before the refresh, and NEWLASTNODE receives the matching node
     * name in the rebuilt tree.
     */
    public static final String REFRESH = "refresh";
    public static final String RELOAD = "reload";
    public static final String LASTNODE = "lastnode";
    public static final String NEWLASTNODE = "newlastnode";
    public static final String ISFILTERED = "isFiltered";

    /**
     * Only a refresh or reload builds a new instance. The rebuilt tree then takes over the view
     * state and filter settings of the old one, and expand runs last so that any auto-expansion
     * applies to the new tree.
     */
    public static TreeInstance execute(TreeInstance instance, HashMap<String, String> actionParams, Vector<String> textValues, Vector<String> selectValues) throws Exception
    {
        TreeInstance newInstance = null;
        boolean refresh = false;
        boolean reload = false;
        boolean isFiltered = false;
        String lastNode = null;

        if(actionParams != null)
        {
            // new Boolean(String) yields true only for "true" in any letter case, so a missing or
            // other value counts as false.
            refresh = new Boolean(actionParams.get(REFRESH)).booleanValue();
            reload = new Boolean(actionParams.get(RELOAD)).booleanValue();
            isFiltered = new Boolean(actionParams.get(ISFILTERED)).booleanValue();
            lastNode = actionParams.get(LASTNODE);
        }

        TreeDefinition td = instance.getTd();
        DataSource d = null;
        // Taken from the old instance before rebuilding and merged into the new instance's own map
        // further down.
        Map filterFieldValues = instance.getFilterFieldValues();

        if (refresh || reload)
        {
            // The data source is looked up by the name stored in the tree definition.
            d = InventoryTreeServlet.getDatasource(td.dsname);

            // A partial tree is rebuilt from its first shown node, found again by that node's
            // branch name and primary key, while a full tree is rebuilt from the definition.
            if(!instance.isPartialTree())
                newInstance = instance.getNewTreeInstance(td, instance.getSession(), d, textValues, selectValues, isFiltered);
            else
                newInstance = DefinitionSearch.getNewPartialTreeInstance(instance.getSession(), d, textValues, selectValues, instance, instance.getFirstShown().getBranchName(),
                        ((Node)instance.getFirstShown()).getPrimaryKey(), isFiltered, false, "");
            // A failure while copying the view is only logged, so the rebuilt tree is still
            // returned, just with its default expansion and scroll state.
            try {
                actionParams.put(NEWLASTNODE, keep_view( (Node) newInstance.getFirstShown(), (Node) instance.getFirstShown(), newInstance, lastNode));
            }
            catch (Exception e)
            {
                InventoryTreeServlet.logDebug("Error keeping view open: " + e.getMessage() );
                e.printStackTrace();
            }
        }

        // The filter settings are copied from the old instance, but the filter-mandatory flag
        // itself is cleared while hasFilterMandatory is kept.
        newInstance.setMandatoryFields(instance.getMandatoryFields());
        newInstance.getFilterFieldValues().putAll(filterFieldValues);
        newInstance.setFilterName(instance.getFilterName());
        newInstance.setFilterDescription(instance.getFilterDescription());
        newInstance.setHasFilterMandatory(instance.hasFilterMandatory());
        newInstance.setFilterMandatory(false);

        return expand(newInstance);
    }

    /**
     * In case it is a filtered search
     * @param instance
     * @throws InventoryException
     */
    @SuppressWarnings("unchecked")
    private static TreeInstance expand(TreeInstance instance) throws Exception
    {
        List nodesToOpen = new ArrayList();
        HashMap actionParams = new HashMap();

        // Expansion happens only for a filtered instance whose filter has expandTreeOnFilter set
        // to true; a null setting counts as false.
        if(instance.isFiltered() && instance.getFilter().getExpandTreeOnFilter()!= null && instance.getFilter().getExpandTreeOnFilter())
        {
            nodesToOpen.add(instance.getRoot());

            // Breadth-first walk: remove(0) takes the oldest entry and children are appended at
            // the end.
            while(!nodesToOpen.isEmpty())
            {
                Branch currentBranch = (Branch)nodesToOpen.remove(0);

                // Each closed branch is opened through Open.execute, whose returned instance
                // replaces the current one; the same parameter map is reused and its two entries
                // are overwritten each time.
                if(((Node) currentBranch).isExpanded() == false)
                {
                    actionParams.put("name", currentBranch.getBranchName());
                    actionParams.put("expand", "true");
                    instance = Open.execute(instance, actionParams);
                }

                // Children are read after opening, so those just loaded are queued as well; a null
                // array ends that path.
                Node[] children = (Node[])((Node)currentBranch).getChildrenInstances();
                if(children != null)
                {
                    for(Node child : children)
                    {
                        nodesToOpen.add(child);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Copies the expanded and scroll state of the old tree onto the new one.
     * @param newTree
     * @param oldTree
     * @param newInstance
     * @param oldLastNode
     * @return name of the node in the new tree matching the old last node, or null
     * @throws InventoryException
     */
    private static String keep_view(Node newTree, Node oldTree, TreeInstance newInstance, String oldLastNode) throws InventoryException {
        // Walks the new and old trees in parallel from the given nodes. A null old node means the
        // branch did not exist before, so recursion stops there and null is returned.
        String newLastNode = null;
        if(oldTree == null) 			return null;

        newTree.setExpanded(oldTree.isExpanded());
        newTree.setCurrentscroll(oldTree.getCurrentscroll());
        // The scroll position is reset to the start of the copied scroll page.
        newTree.setCurrentscrollpos(newTree.getCurrentscroll());

        // When this old node is the one named by oldLastNode, the new node's branch name becomes
        // the result.
        if(oldTree.getBranchName().equals(oldLastNode))
            newLastNode = newTree.getBranchName();

        // With cache-all the whole child array is fetched, otherwise only the page starting at the
        // copied scroll value.
        Node[] newChildren = newTree.getCacheAllChildren()? (Node[])newInstance.getChildren(newTree):
            (Node[])((TreeNodeInstance)newInstance).getChildren(newTree, newTree.getCurrentscroll());
        if(newChildren == null || newChildren.length == 0)
        {
            return newLastNode;
        }

        int low    = 0;
        int high   = newChildren.length;

        // The walk is narrowed to the window shown before only for a paged node whose children are
        // all cached. Example: current scroll 11, page size 10 and 40 children give low 10 and
        // high 20, so indices 10 to 19 are walked; with only 15 children, high stays 15.
        if (oldTree.getScroll() !=0 && newTree.getCacheAllChildren()) // scroll
        {
            if(oldTree.getCurrentscroll() > 0)
                low  = oldTree.getCurrentscroll() - 1;
            if(oldTree.getCurrentscroll() + oldTree.getScroll() - 1 <= newChildren.length)
                high = oldTree.getCurrentscroll() + oldTree.getScroll() - 1;
        }

        // Collapsed nodes are not descended into, so their descendants keep their default state.
        if(newTree.isExpanded())
        {
            for(int i = low; i < high; i++)
            {
                // Old children are looked up by primary key plus type, the form held in the old
                // node's list of children names.
                String key = newChildren[i].getPrimaryKey() + newChildren[i].getType();
                String leaveRet = keep_view(newChildren[i], getChildrenByName(oldTree, key), newInstance, oldLastNode);
                // When several children report a match, the last one walked wins.
                if(leaveRet != null)
                    newLastNode = leaveRet;
            }
        }
        return newLastNode;
    }

    /**
     * Returns the child instance at the position of childrenName in the names list, so both lists
     * must be in the same order. It returns null when there are no names or the name is absent.
     */
    private static Node getChildrenByName(Node instance, String childrenName)
    {
        Node targetChild = null;

        if (instance.getChildrenNames() != null)
        {
            int childrenIndex = instance.getChildrenNames().indexOf(childrenName);
            if (childrenIndex != -1)
            {
                targetChild = instance.getChildrenInstances()[childrenIndex];
            }
        }

        return targetChild;
    }

    /**
     * get refresh all nodes in inventory tree
     * @param treeinstance inmemory treeinstance
     * @param nodename name of the node to start from, or null/empty for the first shown node
     */
    public static void keepTreeStatus(TreeInstance treeinstance, String nodename) throws Exception
    {
        // For a partial tree whose top node has a class name, the top node is re-read first, and a
        // missing record aborts with an InventoryException.
        Node topnode = (Node)((TreeNodeInstance)treeinstance).getFirstShownNode();
        if (((TreeNodeInstance)treeinstance).isPartialTree() && topnode.getClassName() != null)
        {
            ((TreeNodeInstance)treeinstance).updateNode(topnode);
            if (topnode.getBean() == null)
                throw new InventoryException("The root node have been removed!");
        }

        // Sync starts at the named branch, or at the first shown node when no name is given, and
        // re-reads that start node.
        Node startnode = null;
        if (nodename != null && !"".equals(nodename))
            startnode = (Node)treeinstance.getBranch(nodename);
        else
            startnode = (Node)((TreeNodeInstance)treeinstance).getFirstShownNode();
        SyncNode(treeinstance, startnode, true);
    }

    /**
     * get refresh inmemory tree to searched db tree
     * @param treeinstance inmemory treeinstance
     * @param node refresh node
     * @param shouldrefresh the refresh tag
     */
    @SuppressWarnings("unchecked")
    public static void SyncNode(TreeInstance treeinstance, Node node, Boolean shouldrefresh) throws Exception
    {
        // Only a node with a class name is re-read, and only when shouldrefresh is true. The
        // parent calls pass true, but the calls for grafted children pass false, so descendants
        // are never re-read.
        if (node.getClassName() != null && shouldrefresh == true)
        {
            if (((TreeNodeInstance)treeinstance).isPartialTree())
            {
                //if it is partial tree, any change in node may cause some of it's parent node should be refreshed too
                ((TreeNodeInstance)treeinstance).updateNode(node);
                // A null bean after updateNode means the record is gone, so the parent is synced
                // instead; this can climb several levels until an existing record is reached.
                if (node.getBean() == null)
                {
                    //parent node should be refeshed too
                    SyncNode(treeinstance, (Node)node.getParentNode(),true);
                    return;
                }
            }
            else
            {
                // In a full tree, a node of the same type as the first shown node is not re-read.
                if (!((Node)((TreeNodeInstance)treeinstance).getFirstShownNode()).getType().equals(node.getType()))
                {
                    ((TreeNodeInstance)treeinstance).updateNode(node);
                    if (node.getBean() == null)
                    {
                        //parent node should be refeshed too
                        SyncNode(treeinstance, (Node)node.getParentNode(), true);
                        return;
                    }
                }
            }
        }
        ((TreeNodeInstance)treeinstance).checkHasChildren(node, true);

        // When the check finds no children, both the instance array and the names list are
        // cleared.
        if (!node.hasChildrenInstances())
        {
            node.setChildrenInstances(null);
            node.setChildrenNames(null);
            return;
        }
        if (node.isExpanded())
        {
            Node[] oldchildArr = node.getChildrenInstances();
            Node[] newchildArr = null;

            DefNode defNode = (DefNode)treeinstance.getTd().getBranch(node.getType());
            // Without precache, the children of the expanded node are fetched again, page-wise at
            // the current scroll when the definition sets a page size. With precache the existing
            // array is kept, and each child's own children are loaded in the loop below.
            if (!InventoryTreeServlet.precache)
            {
                if (defNode.getScroll() != 0)
                {
                    ((TreeNodeInstance)treeinstance).getChildren(node, node.getCurrentscroll());
                }
                else
                {
                    treeinstance.getChildren(node);
                }
            }
            newchildArr = (Node[])node.getChildrenInstances();

            // If some child must have children they are checked
            if (newchildArr != null && newchildArr.length > 0)
            {
                for (int i = 0; i < newchildArr.length; i++)
                {
                    if (InventoryTreeServlet.precache)
                    {
                        treeinstance.getChildren(newchildArr[i]);
                    }
                    ((TreeNodeInstance)treeinstance).checkHasChildren((Node)newchildArr[i], false);
                }
            }

            // Each new child takes children, scroll value and filter text from the first old child
            // that compareInstanceTreeNodeEqual matches. When that old child was expanded, the new
            // one is expanded and synced recursively without a re-read. Unmatched new children
            // keep their default state, and the scan compares every new child with every old one.
            if (oldchildArr != null && oldchildArr.length != 0 & newchildArr != null && newchildArr.length != 0)
            {
                for (int p = 0; p < newchildArr.length; p++)
                {
                    for (int q = 0; q < oldchildArr.length; q++)
                    {
                        if (compareInstanceTreeNodeEqual((Node)newchildArr[p], (Node)oldchildArr[q]))
                        {
                            newchildArr[p].setChildrenInstances(oldchildArr[q].getChildrenInstances());
                            newchildArr[p].setCurrentscroll(oldchildArr[q].getCurrentscroll());
                            newchildArr[p].setFiltertext(oldchildArr[q].getFiltertext());
                            if (oldchildArr[q].isExpanded())
                            {
                                newchildArr[p].setExpanded(true);
                                SyncNode(treeinstance, (Node)newchildArr[p], false);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * remove one node
     * @param treeinstance inmemory treeinstance
     * @param node remove node
     */
    public static void RemoveChild(TreeInstance treeinstance, Node node)
    {
        // A paged parent (non-zero page size in its definition) reloads its page at its current
        // scroll position, with an InventoryException caught and ignored; otherwise the node is
        // removed from the array by reference.
        Node parent = (Node)node.getParentNode();
        String name = parent.getType();
        if (((DefNode)treeinstance.getTd().getBranch(name)).getScroll() != 0)
        {
            int sp = parent.getCurrentscrollpos();
            try
            {
                ((TreeNodeInstance)treeinstance).getChildren(parent, sp);
            }
            catch (InventoryException ex)
            {
            }
        }
        else
        {
            Node[] childrenarry = (Node[])parent.getChildrenInstances();
            // The copy is one shorter than the original, so node must occur exactly once among the
            // parent's children.
            Node[] newchildrenarry = new Node[childrenarry.length - 1];
            int n = 0;
            for (int i = 0; i < childrenarry.length; i++)
            {
                if (node != (Node)childrenarry[i])
                {
                    newchildrenarry[n] = childrenarry[i];
                    n++;
                }
            }
            parent.setChildrenInstances(newchildrenarry);
        }
    }

	/**
	 * compare two node has the same primary key/primary keys
	 * @param node1
	 * @param node2
	 * @return
	 */
    public static boolean compareInstanceTreeNodeEqual(Node node1, Node node2)
    {
        // Nodes without a class name match on primary key alone, and nodes with class names must
        // share both key and class name. A node with a class name never matches one without.
        // Example: keys "7" and "7" with classes A and B do not match.
        if (node1.getClassName() == null & node2.getClassName() == null)
        {
            if (!node1.getPrimaryKey().equals(node2.getPrimaryKey()))
                return false;
            return true;
        }
        else if (node1.getClassName() != null & node2.getClassName() != null)
        {
            if (!node1.getPrimaryKey().equals(node2.getPrimaryKey()))
                return false;
            if (!node1.getClassName().equals(node2.getClassName()))
                return false;
            return true;
        }
        else
        {
            return false;
        }
    }
}
