/*
 * Builds inventory search descriptions and partial or expanded tree instances by calling bean
 * classes through reflection. The search side walks a branch's definition from the selected node
 * toward the root, collecting one DefinitionSearchBean per bean class, and runs either one search
 * or a chain where each step feeds the next. The tree side loads the selected bean by primary key,
 * climbs to its ancestors through each node's parent find-by in getParentNode, and then hangs that
 * chain under the root of a new TreeNodeInstance. Each connection opened here is closed in a
 * finally block within the same method.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.actions;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.InventoryTreeServlet;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeDefInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstanceUtils;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeNodeInstance;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.DefNode;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.InventoryException;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Node;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.ParentFindBy;
import com.hp.ov.activator.utils.Nomenclator;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

public class DefinitionSearch {

	/**
	 * Names of the static methods a bean class must expose for getBeansAndMethods: field names,
	 * field aliases, and per-field type information taking the field name.
	 */
	public static String mgetFieldNames = "getFieldNames";
	public static String mgetFieldAlias = "getFieldOrAliasNames";
	public static String mgetFieldType = "getFieldInformation";
	/**
	 * Key of the returned map under which getValues finds the value list.
	 */
	public static String sListOfValues = "listOfValues";
	
	/**
	 * Returns the beans to search, outermost ancestor first, starting at the given branch and
	 * climbing until a node's last find-by has a single key or a node has no parent, so the root
	 * is never included. Nodes without a class name are skipped but still count as a climb step.
	 */
	public static Vector<DefinitionSearchBean> getBeansAndMethods(TreeInstance inst, String branchNodeId) throws Exception {

		Vector<DefinitionSearchBean> searchBeans = new Vector<DefinitionSearchBean>();
		Node branchNode = (Node)inst.getBranch(branchNodeId);
		int numberOfRecurs = 0;
			
		while(branchNode.getParentNode() != null) {
			
			String beanCN = branchNode.getClassName();
			if (beanCN != null) {
				
				String beanName = beanCN.substring(beanCN.lastIndexOf(".") + 1); 
				Vector<DefinitionSearchMethod> searchMethods = new Vector<DefinitionSearchMethod>();
				// The bean class comes from the tree instance's class loader, and all three
				// lookups are static, so invoke is given a null target.
				Class beanClass = inst.getClass().getClassLoader().loadClass(beanCN);
				Method getFields = beanClass.getMethod(mgetFieldNames);
				Method getAlias = beanClass.getMethod(mgetFieldAlias);
				Method getType = beanClass.getMethod(mgetFieldType, new Class[] {String.class});
				String[] fields = (String[])getFields.invoke(null, (Object[]) null);
				String[] alias = (String[])getAlias.invoke(null, (Object[]) null);
				
				// An empty field list is an error only for the first node examined; higher up it
				// just ends the walk and keeps the beans already found.
				if (fields.length == 0) {
					
					if (numberOfRecurs == 0)
						throw new InventoryException(MessageFormat.format(MsgHandler.getString("449", "The Bean \"{0}\"  doesn't have any fields which are set searchable in bean definition file." ), branchNode.getBean()));
					break;
				}
				
				ResourceBundle rb = null;
				String name = Nomenclator.getResourceBundlePath(beanName, inst.getTd().solutionName);
				// Tries the bundle for the default locale, then the base bundle; if both are
				// missing rb stays null.
				try{
					Locale ll = Locale.getDefault();
					rb = ResourceBundle.getBundle(name, ll);
				}catch(MissingResourceException e){
					try{
						rb = ResourceBundle.getBundle(name);
					}catch(MissingResourceException ee){
						//Without a ResourceBundle the default alias names are used
					}
					
				}
				for (int i = 0; i < fields.length; i++) {
					
					// Elements 0 and 1 of the returned array feed the method's constructor; a null
					// result leaves the field out of the search.
					String[] type = (String[])getType.invoke(null, new Object[] {fields[i]});
					if (type != null) {
						
						DefinitionSearchMethod searchMethod = new DefinitionSearchMethod(fields[i], type[0], type[1]);
						if (rb != null){
							try{
								// The key uses the lowercased field name, so field Name looks up
								// field.name.alias; any failure falls back to the bean's alias at
								// the same index, which relies on the alias array lining up with
								// the field array.
								searchMethod.setAlias(rb.getString("field." + fields[i].toLowerCase() + ".alias"));
							}catch(Exception e){
								searchMethod.setAlias(alias[i]);
							}
						}
						else{
							searchMethod.setAlias(alias[i]);
						}
						searchMethods.add(searchMethod);
					}
				}
				
				// The label comes from the branch's first show field and the find-by is the
				// branch's last one.
				DefinitionSearchBean searchBean = new DefinitionSearchBean(branchNode.getShowFields()[0].getFullLocalizedText(), beanCN, searchMethods, inst);
				searchBean.findby = branchNode.getFindByMethods()[branchNode.getFindByMethods().length - 1];
				// Inserting at index 0 while climbing leaves the outermost ancestor first.
				searchBeans.add(0, searchBean);
			    // getParentNode fills find-by arguments from key index 1, so a single key means no
			    // value beyond the connection is needed and the chain can start here.
			    if (searchBean.findby.key.length == 1)
			    	break;
			}
			branchNode = branchNode.getParentNode();
			numberOfRecurs++;
		}
		
		// Positions follow the final order, 0 for the outermost bean.
		for (int i = 0; i < searchBeans.size(); i++)
			searchBeans.get(i).setPosition(i);
		
		return searchBeans;
	}
	
	
	/**
	 * Same walk as getBeansAndMethods without loading bean classes, so each bean has an empty
	 * method list; there is no searchable-field check and no step counter.
	 */
	public static Vector<DefinitionSearchBean> getBeansWithoutMethods(TreeInstance inst, String branchNodeId) throws Exception {
		
		Vector<DefinitionSearchBean> searchBeans = new Vector<DefinitionSearchBean>();
		Node branchNode = (Node)inst.getBranch(branchNodeId);
			
		while(branchNode.getParentNode() != null) {
			
			String beanCN = branchNode.getClassName();
			if (beanCN != null) {
				
				Vector<DefinitionSearchMethod> searchMethods = new Vector<DefinitionSearchMethod>();
				DefinitionSearchBean searchBean = new DefinitionSearchBean(branchNode.getShowFields()[0].getFullLocalizedText(), beanCN, searchMethods, inst);
				searchBean.findby = branchNode.getFindByMethods()[branchNode.getFindByMethods().length - 1];
				searchBeans.add(0, searchBean);
			    if (searchBean.findby.key.length == 1)
			    	break;
			}
			branchNode = branchNode.getParentNode();
		}
		
		for (int i = 0; i < searchBeans.size(); i++)
			searchBeans.get(i).setPosition(i);
		
		return searchBeans;
	}

	public static String getDatasource(TreeInstance inst){
		return inst.getDataSourceName();
	}
	/**
	 * Loads the class with this class's own loader, calls its static find method with a connection
	 * and a null string, and returns the list stored under sListOfValues in the resulting map. An
	 * unknown data source name throws InventoryException before any connection is taken.
	 */
	public static ArrayList<Object> getValues(String classname, String findByMethodName,HttpSession s, String DSName) throws Exception {
		ArrayList<Object> valList;
		Method findMethod = null;
		Class classObj = DefinitionSearch.class.getClassLoader().loadClass(classname);
		
		findMethod = classObj.getMethod(findByMethodName, new Class[] { Connection.class ,String.class }) ;
		DataSource ds = InventoryTreeServlet.getDatasource(DSName);
				
		if (ds == null) {
			throw new InventoryException("Can not find the datasource "+DSName);
		}
		HashMap rl;
		Connection con = null;
		try {
			con = ds.getConnection();
			rl =  (HashMap) findMethod.invoke(null, new Object[] {con, null });
		} finally {
			if (con != null) {
				con.close();
			}
		}
			
		valList=(ArrayList<Object>)rl.get(sListOfValues);

		return valList;
	}
	
	/**
	 * One bean is searched directly, two or more go through executeChainedSearch. Returns null
	 * when the search yields null, otherwise a mutable list copy of the result array; a null or
	 * empty list is rejected first.
	 */
	public static ArrayList<Object> execSearch(List<DefinitionSearchBean> searchBeans, TreeInstance inst, String branchNodeId) throws Exception {
		
		if (searchBeans == null || searchBeans.size() == 0)
			throw new Exception("[DefinitionSearch][ExecSearc] Search conditions can not be null or empty.");
		
		getBeansAndMethods(inst, branchNodeId);
		InventoryTreeServlet.logDebug("[DefinitionSearch][ExecSearch] Start search. Size" + searchBeans.size() + searchBeans);
		
		Object[] beans = null;		
		if (searchBeans.size() > 1) 
			beans = executeChainedSearch(searchBeans, inst, inst.getDataSource(), inst.getClass().getClassLoader());
		else 
			beans = searchBeans.get(0).executeSearch(inst.getDataSource(), inst.getClass().getClassLoader());
		
		InventoryTreeServlet.logDebug("[DefinitionSearch][ExecSearch] End of search.");
		
		ArrayList<Object> ret = null;
		if (beans != null)
			ret = new ArrayList<Object>(Arrays.asList(beans));
		return ret;
	}

	/*
	 * Runs the searches in order, each one linked to the parameters of the previous one.
	 * Only the last search is executed against the datasource and returns the results.
	 */
	private static Object[] executeChainedSearch(List<DefinitionSearchBean> searchBeans, TreeInstance inst, DataSource ds, ClassLoader classLoader) 
					throws InvocationTargetException, InventoryException, SQLException, InventoryException {
		
		DefinitionSearchBean sb = searchBeans.get(0);
		List<Object> parents = new Vector<Object>();
		Object ret[] = null;
		int i;
		
		// Wrappers are inserted at index 0, so parents ends up newest first: with three beans it
		// holds bean 1's wrapper, then bean 0's.
		parents.add(0, sb.executeSearchParameterWrapper(classLoader));
		
		// Only the middle beans and the last one go through validateFindBy; the first bean is
		// never checked, so it alone may use findAll.
		for (i = 1; i < searchBeans.size() - 1; i++) {
			
			DefinitionSearchBean sbi = searchBeans.get(i);
			DefinitionSearchBean sbiMinus1 = searchBeans.get(i - 1);
			validateFindBy(sbi, inst.getTd().name);
			parents.add(0, sbi.executeLinkedSearchParameterWrapper(sbiMinus1, classLoader));
		}
		
		// With exactly two beans the loop does nothing, and the last bean links to bean 0 with
		// parents holding only bean 0's wrapper.
		sb = searchBeans.get(searchBeans.size() - 1);
		validateFindBy(sb, inst.getTd().name);
		DefinitionSearchBean sbi = searchBeans.get(searchBeans.size() - 2);
		ret = sb.executeLinkedSearch(parents, ds, sbi, classLoader);
		return ret;
	}

	/*
	 * Partial tree load: builds a tree that shows only the path from the root to the selected node.
	 */
	
	public static TreeInstance getNewPartialTreeInstanceBranchName(HttpSession session, Vector<String> branchTypes, TreeDefInstance tistatic, String partialNodeBranchName, String pNodePk, String filterString) 
		throws InventoryException, IOException, Exception {
		// The static branch is looked up by the given name and its branch name is passed on as the
		// node id; data source and display branch types are null, and branchTypes becomes the
		// search branch types.
		return getNewPartialTreeInstance(session, null, null, branchTypes, tistatic, tistatic.getBranch(partialNodeBranchName).getBranchName(), pNodePk, false, true, filterString);
	}
	
	public static TreeInstance getNewPartialTreeInstance(HttpSession s, Vector<String> branchtypes, TreeInstance treeinstance, String partial_nodeid, String partial_nodepk, String filterString) throws InventoryException, IOException, Exception {
		// Passes null for the data source and display branch types, branchtypes as the search
		// branch types, and the defaults of running the root instance and creating branch
		// primary-key nodes.
		return getNewPartialTreeInstance(s, null, null, branchtypes, treeinstance,  partial_nodeid, partial_nodepk, false, true, filterString);
	}
	
	public static TreeInstance getNewPartialTreeInstance(HttpSession s, DataSource ds, Vector<String> branchtypes, Vector<String> branchtypesForSearch,
						TreeInstance treeinstance, String partial_nodeid, String partial_nodepk, String filterString) throws InventoryException, IOException, Exception{
		return getNewPartialTreeInstance(s, ds, branchtypes,branchtypesForSearch, treeinstance, partial_nodeid, partial_nodepk, false, true, filterString);
	}
	
	public static TreeInstance getNewFullTreeInstance(HttpSession s, DataSource ds, Vector<String> branchtypes, 
			Vector<String> branchtypesForSearch, TreeInstance treeinstance, String[] nodepathNames, 
			String partial_nodepk, String filterString) throws InventoryException, IOException, Exception {
		return getNewFullTreeInstance(s, ds, branchtypes, branchtypesForSearch, treeinstance, nodepathNames,
				partial_nodepk, false, true, filterString);
	}
	
	
	
	/**
	 * Builds a tree holding only the path from the root to the selected node, one child per level,
	 * with that node as the first shown.
	 */
	public static TreeInstance getNewPartialTreeInstance(HttpSession session, DataSource ds, Vector<String> branchTypes, Vector<String> branchtypesForSearch, TreeInstance tistatic, String ti_nodeid, String pNodePk,
										 boolean omitRootInstanceExecution, 
										 boolean create_branch_pk_nodes, String filterString) throws InventoryException, IOException, Exception {
		
		TreeNodeInstance ti = new TreeNodeInstance(tistatic.getTd(), session, branchtypesForSearch, omitRootInstanceExecution, create_branch_pk_nodes, filterString, null);
		ti.setBranchTypes(branchTypes);

		ti.setPartialTree(true);
		ti.partial_nodeid = ti_nodeid;
		ti.partial_nodepk = pNodePk;
		
		// The node id names a branch of the static tree; its type selects the definition used to
		// resolve the loaded bean.
		Node cNode = (Node)tistatic.getBranch(ti_nodeid);
		DefNode def_cNode = (DefNode)ti.getTd().getBranch(cNode.getType());
		DataSource data_s = null;
		Object myBean;
		Node resolved_cNode;
		ClassLoader classLoader = tistatic.getClass().getClassLoader();
		Connection con = null;
		try {
			data_s = ti.getDataSource();
			con = data_s.getConnection();
			Class classObj = classLoader.loadClass(cNode.getClassName());
			Method findByPrimKMethod = classObj.getMethod("findByPrimaryKey",  new Class[] { Connection.class, String.class }) ;
			myBean = findByPrimKMethod.invoke(null, new Object[] { con, pNodePk }) ;
			// Resolved with no parent; the flag is true when the definition has no bean class.
			resolved_cNode = TreeInstanceUtils.resolveNode(myBean, def_cNode, null, (def_cNode.getClassName() == null), 0, ti);
		} finally {
			if (con != null) {
				con.close();
			}
		}
		
		Node branch_resNode = resolved_cNode;
		Node paux_nodeBranch = cNode;
		Node parent_cNode;
	
		InventoryTreeServlet.logDebug("Initial node: "+resolved_cNode);
		DefNode auxbranch = (DefNode)ti.getTd().getRoot();
		
		// Climbs one ancestor per pass, stepping through the static tree alongside the loaded
		// nodes, until the static parent is the root branch or a lookup returns a node with no
		// bean. getParentNode links each parent to its child, so the chain is connected when the
		// loop ends.
		while ( (branch_resNode.getBean() != null) && (!paux_nodeBranch.getParentNode().getType().equals(auxbranch.getBranchName())) ) {
			parent_cNode = getParentNode(ti, branch_resNode, paux_nodeBranch);
			paux_nodeBranch = paux_nodeBranch.getParentNode();
			branch_resNode = parent_cNode;
			InventoryTreeServlet.logDebug("Parent node: "+parent_cNode);
		}
		
		Node tree_root_node = (Node)ti.getRoot();
		Node[] childrens = new Node[1];
			childrens[0] = branch_resNode;
		// The topmost loaded ancestor becomes the new root's only child, replacing any children
		// the root had.
		tree_root_node.setChildrenInstances(childrens);
		branch_resNode.setParentNode(tree_root_node);
		auxbranch = (DefNode)ti.getTd().getBranch(resolved_cNode.getBranchType());

		InventoryTreeServlet.logDebug("Before resolve node: "+resolved_cNode);
		// Resolved again now that the node is linked under the new root, so the shown node carries
		// its real parent, and takes the first one's place among that parent's children.
		resolved_cNode = TreeInstanceUtils.resolveNode(resolved_cNode.getBean(), auxbranch, (Node)resolved_cNode.getParentNode(), false,0,
				ti);
		if(resolved_cNode!=null){
			// The re-resolved node replaces all of its parent's children, so no siblings appear in
			// a partial tree.
			resolved_cNode.getParentNode().setChildrenInstances(new Node[] { resolved_cNode });
			ti.checkHasChildren(resolved_cNode, false);
			InventoryTreeServlet.logDebug("New initial node: "+resolved_cNode);
			ti.setFirstShown(resolved_cNode);
		}
		else
			throw new InventoryException("The root node can not be shown in tree.");
		// filterString must not be null when create_branch_pk_nodes is true, since equals is
		// called on it; an empty string skips filtering.
		if (create_branch_pk_nodes && !filterString.equals("")){
			ti.filterTreeNodeInstance(filterString, null);
		}
		return ti;
	}
	/**
	 * Builds the whole tree from the root down to the node named last in nodepathNames,
	 * expanding every node on that path.
	 */
	public static TreeInstance getNewFullTreeInstance(HttpSession s, DataSource ds, Vector<String> branchtypes, 
			Vector<String> branchtypesForSearch, TreeInstance tistatic, String[] nodepathNames, String pNodePk,
			boolean omitRootInstanceExecution, boolean create_branch_pk_nodes, String filterString)
			throws InventoryException, IOException, Exception {

		Connection con = null;
		ClassLoader classLoader = tistatic.getClass().getClassLoader();
		Stack<Node> myStack = new Stack<Node>();
		// nodepathNames is read from the target at the last index back toward the root; i is
		// decremented before the climb so it names the target's parent.
		int i = (nodepathNames.length - 1);
		TreeNodeInstance ti = new TreeNodeInstance(tistatic.getTd(), s, branchtypesForSearch,
				omitRootInstanceExecution, create_branch_pk_nodes, filterString, null);
		ti.setBranchTypes(branchtypes);
		ti.setPartialTree(false);
		// tistatic must be a TreeDefInstance here; the branch id comes from the last path name.
		ti.partial_nodeid = ((TreeDefInstance)tistatic).getBranchIdFromName(nodepathNames[nodepathNames.length - 1]);
		ti.partial_nodepk = pNodePk;
		
		Node cNode = (Node) tistatic.getBranch(ti.partial_nodeid);
		
		DefNode def_cNode = (DefNode) ti.getTd().getBranch(cNode.getType());
		Object myBean;
		Node resolved_cNode;
		
		try {
			con = ti.getDataSource().getConnection();

			Class classObj = classLoader.loadClass(cNode.getClassName());
			Method findByPrimKMethod = classObj.getMethod("findByPrimaryKey",
					new Class[] { Connection.class, String.class });
			myBean = findByPrimKMethod.invoke(null, new Object[] { con, pNodePk });
			resolved_cNode = TreeInstanceUtils.resolveNode(myBean, def_cNode,
					null, (def_cNode.getClassName() == null), 0, ti);

		} finally {
			if (con != null) {
				con.close();
			}
		}

		Node branch_resNode = resolved_cNode;
		Node parent_cNode;
		
		InventoryTreeServlet.logDebug("Initial node: " + resolved_cNode);
		// The target is pushed first and ancestors after, so popping later yields the path from
		// the top down.
		myStack.push(branch_resNode);
		
		DefNode auxbranch = (DefNode) ti.getTd().getRoot();
		i--;
		
		// For a path {Root, Region, Site} whose root branch is named Root, the target is Site,
		// Region is fetched and pushed, and the loop stops at index 0, leaving the stack as Site
		// then Region.
		while ((branch_resNode.getBean() != null) && (i >= 0)
				&& (!nodepathNames[i].equals(auxbranch.getBranchName()))) {
			DefNode pathbranch = (DefNode) ti.getTd().getBranch(nodepathNames[i]);
			// Branches without a bean class reuse the bean of the node below them
			while ((!pathbranch.getBranchName().equals(auxbranch.getBranchName()))
					&& (pathbranch.getClassName() == null) && (i >= 0)) {

				// Each class-less branch gets a node resolved under the current one that takes
				// over the child's bean, find-by, type and class name, so the next parent lookup
				// can run from it.
				parent_cNode =  TreeInstanceUtils.resolveNode(null,pathbranch, branch_resNode, false,branch_resNode.getLevel(),ti);
				parent_cNode.setBean(branch_resNode.getBean());
				parent_cNode.setParentFindByMethod(branch_resNode.getParentFindByMethod());
				parent_cNode.setType(branch_resNode.getType());
				parent_cNode.setClassName(branch_resNode.getClassName());
				branch_resNode = parent_cNode;
				myStack.push(branch_resNode);
				i--;
				pathbranch = (DefNode) ti.getTd().getBranch(nodepathNames[i]);
			}
			// The parent is looked up by the path name at i, not by the static tree's parent type
			// as in the partial build.
			parent_cNode = getParentNode(ti, branch_resNode, nodepathNames[i]);
			myStack.push(parent_cNode);
			branch_resNode = parent_cNode;
			i--;
			InventoryTreeServlet.logDebug("Parent node: " + parent_cNode);
		}

		Node tree_root_node = (Node) ti.getRoot();
		// Linking matches each stacked node among children loaded from the new root, and stops at
		// the first one not found.
		linkAllNodes(ti, myStack);
		// Renumbers levels by depth across the whole expanded tree, 0 at the root.
		refreshTreeLevel(tree_root_node, 0);
		ti.setFirstShown(tree_root_node);

		if (create_branch_pk_nodes && !filterString.equals("")) {
			ti.filterTreeNodeInstance(filterString, null);
		}
		return ti;
	}
	
	/**
	 * Uses the static parent branch type of cNode as the branch name.
	 */
	private static Node getParentNode(TreeNodeInstance ti, Node resolved_cNode, Node cNode) throws Exception, SQLException{
		return(getParentNode(ti, resolved_cNode, cNode.getParentNode().getType()));		
	}
	
	/**
	 * Fetches the bean of resolvedNode's parent with resolvedNode's parent find-by and returns a
	 * new parent node whose only child is resolvedNode. Without a find-by, a bean or a method name
	 * no query runs and the parent gets a null bean, which ends the callers' climbing loops.
	 */
	private static Node getParentNode(TreeNodeInstance ti, Node resolvedNode, String branchName) throws Exception{

		Object mybean = null;
		DefNode parent = (DefNode)ti.getTd().getBranch(branchName);
		InventoryTreeServlet.logDebug("Node: "+resolvedNode+". Parent: "+parent);
		DefNode auxbranch = (DefNode)ti.getTd().getRoot();
		
		// Branches without a bean class are skipped by following their def name until a branch
		// with a class, or the root, is reached.
		while ((!parent.getBranchName().equals(auxbranch.getBranchName())) && (parent.getClassName() == null)) {
			InventoryTreeServlet.logDebug("Parent type: "+parent.getType()+" Parent classe name:"+parent.getClassName());
			parent = ((DefNode)ti.getTd().getBranch(parent.getDefName()));
		}
		
		ParentFindBy  def = resolvedNode.getParentFindByMethod();
		InventoryTreeServlet.logDebug("ParentFindBy: "+def);
		if ((def != null) && (resolvedNode.getBean() != null)){
			String auxB = parent.getClassName();
			String auxFBM = def.method;
			
			if (auxFBM != null){
				Class classObj = ti.getClass().getClassLoader().loadClass(auxB);
				Connection con = null;
				Method findMethod = null;
				Class[] cl = null;
				Object[] params2 = null;
				try{
					con = ti.getDataSource().getConnection();
					
					try{
					cl = def.type;
					// The signature is the find-by's type array; its first entry must accept the
					// connection placed in params2[0].
					findMethod = classObj.getMethod(auxFBM, cl);
					}catch (Exception e){
					throw new InventoryException("Error looking for findByMehod \""+auxFBM+"\":"+e,e);
					}
					params2 = new Object[cl.length];
					params2[0] = con;
					
					// Arguments start at 1 because index 0 holds the connection. Null keys and
					// types not listed leave the argument null. A value that fails to parse throws
					// directly, not as InventoryException, though the finally still closes the
					// connection.
					for(int i=1;i<def.key.length;i++){
						
						if (def.key[i] != null){
							String param = TreeInstanceUtils.getParameterValue(def.key[i], resolvedNode, ti);
							InventoryTreeServlet.logDebug("Param: "+param);
									
							if (def.type[i] != null){
								if (def.type[i] == Integer.TYPE){
									params2[i] = new Integer(param);
								}else if (def.type[i] == Long.TYPE){
									params2[i] = new Long(param);
								}else if (def.type[i] == Float.TYPE){
									params2[i] = new Float(param);
								}else if (def.type[i] == Double.TYPE){
									params2[i] = new Double(param);
								}else if (def.type[i] == Boolean.TYPE){
									params2[i] = new Boolean(param);
								}else if (def.type[i] == Date.class){
									// SimpleDateFormat with no pattern uses the default locale's
									// short date and time format.
									params2[i] = (new SimpleDateFormat()).parse(param);
								}else if (def.type[i] == String.class){
									params2[i] = param;
								}
							}
						}
					}
					
					// Readable argument list for the error messages below, with the connection
					// shown as con.
					String DEBUGLIST = "[con";
					
					if (params2 != null && params2.length > 1)
						for (int i = 1; i < params2.length; i++)
							DEBUGLIST += ("," + params2[i]);
					DEBUGLIST += "]";
					Object result = null;
					try{
						result = findMethod.invoke(null, params2);
						// An array result gives its first element; an empty array throws inside
						// this try and is reported as InventoryException.
						if (result instanceof Object[]){
							mybean = ((Object[])result)[0];
						}
						else if (result != null){
							mybean = result;
						}
					}catch (InvocationTargetException e2){
						// Failures raised inside the find method are reported with their
						// underlying cause rather than the reflection wrapper.
						throw new InventoryException("Exception invoking method in Class: "+auxB+". Method: "+auxFBM+". Args: "+DEBUGLIST+". Exception: "+e2.getTargetException(), e2.getTargetException());
					}catch(Exception e3){
						throw new InventoryException("Exception invoking method in Class: "+auxB+". Method: "+auxFBM+". Args: "+DEBUGLIST+". Exception: "+e3, e3);
					}
								
				} finally {
					if (con != null) {
						con.close();
					}
				}
			}
		}
		InventoryTreeServlet.logDebug("Result: "+mybean);
			
		// The parent is resolved at level 0 with no parent of its own; the caller's next step or
		// final linking places it higher.
		Node resultado = TreeInstanceUtils.resolveNode(mybean, parent, null, false, 0, ti);
		Node[] childrens = new Node[1];
			childrens[0] = resolvedNode;
		resultado.setChildrenInstances(childrens);
		resolvedNode.setParentNode(resultado);
		
		return(resultado);
	}

	/**
	 * Rejects a dependent search whose find-by is findAll; the detailed message goes only to the
	 * debug log and the caller gets a short localized one.
	 */
	private static  void validateFindBy(DefinitionSearchBean dsb, String viewName) throws InventoryException {
		if (dsb.findby.method.equals("findAll")) {
			String errorMessage = "[ERROR] There is a problem in the xml " + viewName + " view. "
				+ "There is a branch " + "depending on other with a '" + "findAll"
				+ "' as the <Find-By>. This is forbidden,"
				+ " you must use a findBy instead.";
			InventoryTreeServlet.logDebug(errorMessage);
			throw new InventoryException(MsgHandler.getString("1172", "The view's configuration do not allow this kind of search."));
		}
	}

	/**
	 * Starting at the new root, loads each current node's children, marks it expanded and matches
	 * the next popped node among them. Returns false at the first miss, leaving the rest of the
	 * path collapsed, and true once the stack is empty.
	 */
	private static boolean linkAllNodes(TreeNodeInstance ti, Stack<Node> myStack) throws Exception {
		Node tree_root_node = (Node) ti.getRoot();
		Node myNode;
		Node pAuxNode = tree_root_node;
		ti.getChildren(pAuxNode);
		ti.checkHasChildren(pAuxNode, false);
		pAuxNode.setExpanded(true);
		
		while (!(myStack.empty())) {
			myNode = myStack.pop();
			// The popped node is replaced by the matching child, so the tree keeps the instances
			// loaded by getChildren.
			myNode = searchChildNode(ti, pAuxNode, myNode, 1);
			if (myNode == null) {
				return false;
			}
			ti.getChildren(myNode);
			ti.checkHasChildren(myNode, false);
			myNode.setExpanded(true);
			pAuxNode = myNode;
			
		}
		return true;
	}

	// Looks for the matching child, scrolling through further pages of children when nothing matches
	private static Node searchChildNode(TreeNodeInstance ti, Node nodeschild, Node nodeDefSearch, int totalScroll) throws InventoryException {

		Node toReturnNode = null;
		Node[] childs = nodeschild.getChildrenInstances();
		String childPk;
		
		if ((nodeschild != null) && (childs != null)) {
			boolean found = false;
			for (int i = 0; i < childs.length; i++) {
				Node child = childs[i];
				childPk = child.getPrimaryKey();
				ti.checkHasChildren(child, false);
				// Children match on primary key; a path node without one matches by branch type.
				// The loop does not break, so if several children match the last is kept, and
				// checkHasChildren runs on every child.
				if ((childPk != null)
						&& (childPk.equals((nodeDefSearch.hasPrimaryKey()) ? nodeDefSearch.getPrimaryKey(): nodeDefSearch.getBranchType()))) {
					toReturnNode = child;
					// On a paged parent, records the offset at which the match was found as the
					// current scroll.
					if (nodeschild.getScroll() != 0){
						nodeschild.setCurrentscroll(totalScroll);
						nodeschild.setCurrentscrollpos(totalScroll);
					}
					found = true;
				}
			}
			// With a page size of 20 the offsets go 1, 21, 41 and so on; equals compares array
			// references, so searching continues whenever getChildren installs a new array and
			// ends when it leaves the old one.
			if (!found && nodeschild.getScroll() != 0){
				totalScroll = totalScroll + nodeschild.getScroll();
				Node[] oldChilds = nodeschild.getChildrenInstances();
				ti.getChildren(nodeschild, totalScroll);
				if (!nodeschild.getChildrenInstances().equals(oldChilds)){
					toReturnNode = searchChildNode(ti, nodeschild, nodeDefSearch, totalScroll);
				}
			}
		}
		return toReturnNode;
	}

	/**
	 * Depth-first pass giving each node its depth and its children level + 1.
	 */
	private static void refreshTreeLevel(Node node, int level) {

		Node aux;
		
		if (node != null) {
			node.setLevel(level);
			if (node.getChildrenInstances() != null) {
				for (int i = 0; i < node.getChildrenInstances().length; i++) {
					aux = node.getChildrenInstances()[i];
					refreshTreeLevel(aux, (level + 1));
				}
			}
		}
	}
	
}
