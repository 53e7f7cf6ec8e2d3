/*
 * Contract for a built inventory tree: access to its definition, session, data source and allowed
 * branch and operation types, lookup and registration of branches by name, and the state of an
 * applied filter.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition;

import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Branch;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Filter;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.InventoryException;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Node;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.TreeDefinition;

import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

public abstract interface TreeInstance
{
  /**
   * Factory for a new tree of the same kind; TreeDefInstance ignores the boolean and always builds
   * the full tree.
   */
  public abstract TreeInstance getNewTreeInstance(TreeDefinition paramTreeDefinition, HttpSession paramHttpSession, DataSource paramDataSource, Vector<String> paramVector1, Vector<String> paramVector2, boolean paramBoolean)
    throws InventoryException, IOException, Exception;
  
  public abstract TreeDefinition getTd();
  
  public abstract HttpSession getSession();
  
  public abstract Vector<String> getOperationTypes();
  
  public abstract Vector<String> getBranchTypes();
  
  public abstract void setOperationTypes(Vector<String> paramVector);
  
  public abstract void setBranchTypes(Vector<String> paramVector);
  
  public abstract Branch getRoot()
    throws Exception;
  
  public abstract Branch getFirstShown()
    throws Exception;
  
  public abstract boolean isPartialTree();
  
  public abstract String getDataSourceName();
  
  public abstract DataSource getDataSource();
  
  /**
   * TreeDefInstance returns null rather than an empty array when the node has no children.
   */
  public abstract Branch[] getChildren(Node paramNode)
    throws InventoryException;
  
  /**
   * In TreeInstanceImpl both lookups use the branch name alone; the second string is only checked
   * for null.
   */
  public abstract Branch getBranch(String paramString);
  
  public abstract Branch getBranch(String paramString1, String paramString2);
  
  public abstract void putBranch(String paramString, Branch paramBranch);
  
  /**
   * A stored flag, separate from mayBeFiltered, which in TreeInstanceImpl only tests whether the
   * definition carries a filter.
   */
  public abstract boolean isFiltered();
  
  public abstract boolean mayBeFiltered();
  
  public abstract Filter getFilter();
  
  public abstract String getFilterName();
  
  public abstract Map<String, String> getFilterFieldValues();
  
  public abstract boolean isHierarchyTree();
  
  public abstract String getFilterDescription();
  
  public abstract String getFilterCriteria();
  
  public abstract boolean isFilterMandatory();
  
  public abstract Map<String, String> getMandatoryFields();
  
  public abstract void setMandatoryFields(Map<String, String> paramMap);
  
  public abstract void setFilterName(String paramString);
  
  public abstract void setFilterDescription(String paramString);
  
  public abstract void setFilterMandatory(boolean paramBoolean);
  
  /**
   * hasFilterMandatory and isFilterMandatory are two independent flags, each with its own setter.
   */
  public abstract void setHasFilterMandatory(boolean paramBoolean);
  
  public abstract boolean hasFilterMandatory();
}
