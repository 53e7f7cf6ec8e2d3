package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.actions;

import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeNodeInstance;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Branch;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Node;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Expands a branch of the tree
 * 
 */
public class Open extends com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.actions.BaseAction {

	public static final String NAME = "name";
	public static final String EXPAND = "expand";
	
	public Open() {
		super();
	}

	/**
	 * Expands or collapses the branch. When expanding a branch of a TreeNodeInstance, the branch is synced.
	 * 
	 * @param treeInstance the TreeInstance to work with
	 * @param parameters "expand"=String "true"/"false", "name"=String branch name
	 * 
	 * @return the TreeInstance passed as parameter
	 * 
	 * @throws Exception
	 */
	public static TreeInstance execute(TreeInstance treeInstance, HashMap<String, Object> parameters) throws Exception {
		String branchName = (String)parameters.get(NAME);
		// A missing or non-"true" value collapses the branch.
		boolean expand = new Boolean((String)parameters.get(EXPAND)).booleanValue();
		
		// An unknown branch name yields null, and the calls below then throw a
		// NullPointerException.
		Node branch = (Node)treeInstance.getBranch(branchName);
		
		//open node
		if (expand) {
			branch.setExpanded(true);
			if (treeInstance instanceof TreeNodeInstance){ //sync needed
				// Only TreeNodeInstance trees resynchronize on expand. Collapsing never syncs.
				Refresh.SyncNode(treeInstance, branch, false);
			}
		} else {
		//close node
			branch.setExpanded(false);
		}

		return treeInstance;
	}

	
	/**
	 * Expands all the branches till reach the target node.
	 * 
	 * @param treeInstance the TreeInstance to work with
	 * @param parentBranchName Specifies the branch where to expand from.
	 * @param targetBranchName Specifies the target branch to point to. When it is reached, the recursive expansions finish.
	 * 		If the targetNode cannot be reached (doesn't find it nor a parent of it) just the parent branch is expanded.
	 * 
	 * @throws Exception If any error occurs
	 */
	public static TreeInstance expandTree(TreeInstance treeInstance, String parentBranchName, String targetBranchName) throws Exception {
		HashMap<String, Object> parameters = new HashMap<String, Object>();

		//Expand the parent node
		parameters.put(EXPAND, "true");
		parameters.put(NAME, parentBranchName);
		treeInstance = Open.execute(treeInstance, parameters);

		//expands the node
		List route = Open.getRouteTo(treeInstance, parentBranchName, targetBranchName);
		// The last entry of the route, which is the target itself, is not expanded. Only its
		// ancestors are. The parameters map still holds expand="true" from above.
		for (int i = 0; i < route.size()-1; i++) {
			String name = (String) route.get(i);
			parameters.put(NAME, name);
			treeInstance = Open.execute(treeInstance, parameters);
		}
		
		return treeInstance;
	}

	
	/**
	 * Selects all the nodes to expand headed by startBranchName branch until reaches targetBranchName branch
	 * @param treeInstance the treeInstance where to work
	 * @param startBranchName where to begin the search
	 * @param targetBranchName the name of the branch to reach
	 * @return List with the branches to be refreshed to reach the target ("targetBranchName" member is the last in the list)
	 * @throws Exception
	 */
	public static List<String> getRouteTo(TreeInstance treeInstance, String startBranchName, String targetBranchName) throws Exception {
		Vector<String> result = new Vector<String>(); 
		
		//initialize vars
		Branch[] children = treeInstance.getChildren((Node)treeInstance.getBranch(startBranchName));

		//if it doesn't have children, then exit
		if (children == null) {
			// If the target is a direct child, the route is just [target].
			return new Vector<String>();
		}
		
		//If the target is a child of the startBranch, add it to the result and return
		for (int i = 0; i < children.length; i++) {
			if (targetBranchName.equals(((Node)children[i]).getBranchName()))  {
				result.add(targetBranchName);
				return result;
			}
		}

		//recursive exploring of the children; the child goes before its own route
		for (int i = 0; i < children.length; i++) {
			Node child = (Node)children[i]; 
			List childRes = getRouteTo(treeInstance, child.getBranchName(), targetBranchName);
			if (!childRes.isEmpty()) {
				result.add(child.getBranchName());
				result.addAll(childRes);
			}
		}

		return result;
	}	
	
}
