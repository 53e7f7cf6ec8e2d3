/*
 * Builds the whole tree in memory by walking the definition recursively from its root, turning
 * each definition node into a Node and registering it by branch name. Branch types the session may
 * not see are dropped, and nodes without a class name pass their children up to the parent. The
 * built root is also the first shown node. Branch names are later found by type through a
 * depth-first search of the built children.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition;

import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Branch;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.DefNode;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.InventoryException;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Node;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.TreeDefinition;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

public class TreeDefInstance extends TreeInstanceImpl
{
  public TreeDefInstance(TreeDefinition t, HttpSession s, DataSource d, Vector<String> branchTypes, Vector<String> operationTypes)
    throws InventoryException, IOException, Exception
  {
    // Every field is set before resolving, because resolveDefInstance reads the branch types, the
    // definition and the session, and putBranch fills the inherited map.
    this.operationtypes = operationTypes;
    this.branchtypes = branchTypes;
    
    this.td = t;
    this.session = s;
    this.datasource = d;
    this.tnRoot = resolveDefInstance((DefNode)t.getRoot(), 0, null);
    this.tnFirstShown = this.tnRoot;
  }
  
  /**
   * Builds a fresh full instance; the partialTree flag is not used here.
   */
  public TreeInstance getNewTreeInstance(TreeDefinition t, HttpSession session, DataSource datasource, Vector<String> branchTypes, Vector<String> operationTypes, boolean partialTree)
    throws InventoryException, IOException, Exception
  {
    return new TreeDefInstance(t, session, datasource, branchTypes, operationTypes);
  }
  
  private Node resolveDefInstance(DefNode def, int level, Node parent)
    throws InventoryException
  {
    Node node = null;
    Vector<Node> children = new Vector<Node>();
    Vector<String> nodeNames = new Vector<String>();
    
    if (def == null) {
      throw new InventoryException("No node definition provided");
    }
    // Drops this branch and its whole subtree when its type is non-empty, the session holds a
    // "umm" attribute, and the allowed branch types lack that type; with no "umm" attribute
    // nothing is dropped.
    if ((def.getBranchType() != null) && (!"".equals(def.getBranchType())) && (!isInvalidUMM()) && (!this.branchtypes.contains(def.getBranchType())))
    {

      return null;
    }
    node = TreeInstanceUtils.resolveDefNode(def, level, parent, this);
    putBranch(node.getBranchName(), node);
    // a static node below the root passes its own parent on and does not add a level
    Node parentSent;
    if ((level > 0) && (node.isStatic())) {
      parentSent = parent;
      level--;
    } else {
      parentSent = node;
    }
    DefNode[] defChildren = (DefNode[])this.td.getChildren(def);
    if (defChildren.length == 0) {
      return node;
    }
    for (int i = 0; i < defChildren.length; i++)
    {
      if (defChildren[i] == null) {
        throw new InventoryException(MessageFormat.format("No node definition available for children branch: {0}", new Object[] { def.getChildren()[i] }));
      }
      
      Node childNode = resolveDefInstance(defChildren[i], level + 1, parentSent);
      if (childNode != null) {
        // A child with no class name is not kept; its own children are lifted into this node, so
        // such a child holding A and B makes A and B direct children here.
        if (childNode.getClassName() == null) {
          if ((childNode.getChildrenInstances() != null) && (childNode.getChildrenInstances().length > 0)) {
            for (int j = 0; j < childNode.getChildrenInstances().length; j++)
            {
              children.add(childNode.getChildrenInstances()[j]);
              // Child names are the primary key followed by the type, joined with no separator.
              nodeNames.add(childNode.getChildrenInstances()[j].getPrimaryKey() + childNode.getChildrenInstances()[j].getType());
            }
          }
        } else if (childNode != null)
        {
          children.add(childNode);
          nodeNames.add(childNode.getPrimaryKey() + childNode.getType());
        }
      }
    }
    // Children are assigned only when at least one survived; otherwise the node's children are
    // left as they were.
    if (children.size() > 0)
    {
      Node[] instances = new Node[children.size()];
      children.toArray(instances);
      node.setChildrenInstances(instances);
      node.setChildrenNames(nodeNames);
    }
    return node;
  }
  
  /**
   * Returns null, not an empty array, when the node has no child instances, so callers must check
   * for null.
   */
  public Branch[] getChildren(Node tnRaiz)
    throws InventoryException
  {
    if ((tnRaiz.getChildrenInstances() != null) && (tnRaiz.getChildrenInstances().length > 0)) {
      return tnRaiz.getChildrenInstances();
    }
    return null;
  }
  
  public boolean isHierarchyTree()
  {
    return true;
  }
  
  public String getBranchIdFromName(String typeBranch)
    throws InventoryException, Exception
  {
    return getBranchIdFromName(typeBranch, (Node)getRoot());
  }
  
  /**
   * Depth-first search: each child is compared by type, and if it does not match its subtree is
   * searched; the loop stops at the first hit, so the earliest match in child order wins. The
   * starting node itself is never compared.
   */
  private String getBranchIdFromName(String typeBranch, Node branch)
    throws InventoryException
  {
    String result = null;
    Branch[] childrenChain = getChildren(branch);
    if (childrenChain == null) {
      return result;
    }
    for (int i = 0; i < childrenChain.length; i++)
    {
      if (result != null) {
        break;
      }
      if (typeBranch.equals(((Node)childrenChain[i]).getType())) {
        result = ((Node)childrenChain[i]).getBranchName();
      } else {
        result = getBranchIdFromName(typeBranch, (Node)childrenChain[i]);
      }
    }
    return result;
  }
}
