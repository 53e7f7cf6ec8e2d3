/*
 * Shared state and accessors for tree instances. It holds the definition, session, data source and
 * allowed types, a name-to-branch map that subclasses fill while building, the root and
 * first-shown nodes, and filter settings kept in public fields with matching getters and setters.
 * Subclasses must set td and session before calling the methods that read them, such as
 * getDataSourceName, mayBeFiltered and isInvalidUMM.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition;

import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.Constants;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Branch;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Filter;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Node;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.TreeDefinition;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

public abstract class TreeInstanceImpl
  implements TreeInstance, Constants
{
  protected DataSource datasource;
  /**
   * Maps branch name to branch; filled by putBranch and setFirstShown and read by getBranch. A
   * repeated name replaces the earlier entry.
   */
  private HashMap<String, Branch> nodes = new HashMap();
  protected Node tnRoot = null;
  protected Node tnFirstShown = null;
  protected boolean bPartialTree = false;
  protected TreeDefinition td = null;
  protected HttpSession session;
  protected Vector<String> operationtypes;
  protected Vector<String> branchtypes;
  public boolean isFiltered = false;
  public HashMap<String, String> filterFieldValues = new HashMap();
  public String filterName = null;
  public String filterDescription = null;
  public HashMap<String, String> mandatoryFields = new HashMap();
  public boolean hasFilterMandatory = false;
  public boolean isFilterMandatory = false;
  public String filterCriteria = null;
  
  /**
   * Returns the field itself, so a caller's changes to it show up here.
   */
  public HashMap<String, String> getMandatoryFields()
  {
    return this.mandatoryFields;
  }
  
  public void setMandatoryFields(Map<String, String> mandatoryFields)
  {
    // Stores a copy, so later changes to the caller's map are not seen; a null map throws
    // NullPointerException.
    this.mandatoryFields = new HashMap(mandatoryFields);
  }
  
  public TreeDefinition getTd()
  {
    return this.td;
  }
  
  public HttpSession getSession()
  {
    return this.session;
  }
  
  public Vector<String> getOperationTypes()
  {
    return this.operationtypes;
  }
  
  public Vector<String> getBranchTypes()
  {
    return this.branchtypes;
  }
  
  public void setOperationTypes(Vector<String> types)
  {
    this.operationtypes = types;
  }
  
  public void setBranchTypes(Vector<String> types)
  {
    this.branchtypes = types;
  }
  
  public DataSource getDataSource()
  {
    return this.datasource;
  }
  
  public String getDataSourceName()
  {
    return this.td.dsname;
  }
  
  public Branch getRoot()
    throws Exception
  {
    return this.tnRoot;
  }
  
  public Branch getFirstShown()
    throws Exception
  {
    return this.tnFirstShown;
  }
  
  /**
   * Also registers the node under its branch name, so getBranch finds it afterwards.
   */
  public void setFirstShown(Node tnFist)
    throws Exception
  {
    this.tnFirstShown = tnFist;
    putBranch(tnFist.getBranchName(), tnFist);
  }
  
  public Branch getFirstShownNode()
    throws Exception
  {
    return this.tnFirstShown;
  }
  
  public void setPartialTree(boolean part)
  {
    this.bPartialTree = part;
  }
  
  public boolean isPartialTree()
  {
    return this.bPartialTree;
  }
  
  public Branch getBranch(String branchName)
  {
    return getBranch(branchName, branchName);
  }
  
  public void putBranch(String branchName, Branch branch)
  {
    this.nodes.put(branchName, branch);
  }
  
  /**
   * Looks up branchName only; qualifier just has to be non-null. Stored values are cast to Node,
   * so entries are expected to be Node instances.
   */
  public Branch getBranch(String branchName, String qualifier)
  {
    if ((branchName == null) || (qualifier == null)) {
      return null;
    }
    Branch tn;
    if (this.nodes.containsKey(branchName)) {
      tn = (Node)this.nodes.get(branchName);
    } else {
      return null;
    }
    return tn;
  }
  
  protected boolean isInvalidUMM()
  {
    // True when the session has no "umm" attribute; TreeDefInstance then applies no branch-type
    // filtering.
    return this.session.getAttribute("umm") == null;
  }
  
  public boolean isFiltered()
  {
    return this.isFiltered;
  }
  
  public boolean mayBeFiltered()
  {
    // Depends only on the definition having a filter, not on whether one has been applied.
    return this.td.filter != null;
  }
  
  public Filter getFilter()
  {
    return this.td.filter;
  }
  
  public HashMap<String, String> getFilterFieldValues()
  {
    return this.filterFieldValues;
  }
  
  public String getFilterDescription()
  {
    return this.filterDescription;
  }
  
  public void setFilterDescription(String filterDescription)
  {
    this.filterDescription = filterDescription;
  }
  
  public String getFilterName()
  {
    return this.filterName;
  }
  
  public void setFilterName(String filterName)
  {
    this.filterName = filterName;
  }
  
  public boolean isFilterMandatory()
  {
    return this.isFilterMandatory;
  }
  
  public void setFilterMandatory(boolean isFilterMandatory)
  {
    this.isFilterMandatory = isFilterMandatory;
  }
  
  public boolean hasFilterMandatory()
  {
    return this.hasFilterMandatory;
  }
  
  public void setHasFilterMandatory(boolean hasFilterMandatory)
  {
    this.hasFilterMandatory = hasFilterMandatory;
  }
  
  public void setFilterFieldValues(HashMap<String, String> filterFieldValues)
  {
    // Unlike setMandatoryFields, keeps the caller's map itself rather than a copy.
    this.filterFieldValues = filterFieldValues;
  }
  
  public String getFilterCriteria()
  {
    return this.filterCriteria;
  }
  
  public void setFilterCriteria(String filterCriteria)
  {
    this.filterCriteria = filterCriteria;
  }
}
