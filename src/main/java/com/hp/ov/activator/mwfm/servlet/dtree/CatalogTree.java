/*
 * Builds the navigation tree for an inventory view: a root node taken from the tree definition,
 * plus a fixed service-instances node. The definition is read from config/inventoryTree.xml under
 * the given root directory and extended by each .xml file in config/inventoryTree; with no
 * directory it stays empty. Created nodes are kept in one map that is passed to the nodes' own
 * child lookups, so getNode can find nodes registered while the tree was expanded. getChildren
 * lends each expansion a fresh connection from the data source.
 */
package com.hp.ov.activator.mwfm.servlet.dtree;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import javax.sql.DataSource;

public class CatalogTree {
  /**
   * Definition nodes are keyed by name followed by type, the service-instances node by its name,
   * and service-instance nodes by service ID alone.
   */
  private HashMap<String, Node> nodes;

  private Node tnCATALOG = null; // root node of this tree.
  private Node tnInstallations = null; // node for services in this tree
                                       // branching under ROOT

private DataSource dataSource;

	private TreeDefinition td=null;

  public CatalogTree(DataSource ds, String rootDir) throws  InventoryException, IOException {
	this.tnInstallations = new InstallationsNode(null, false);
	this.dataSource = ds;
  	nodes = new HashMap<String, Node>();
  	
  	if (rootDir == null) {
  		this.td = new TreeDefinition(null, null);    	    	
  	} else {
		// The base file is parsed first, and each extra file is then merged into the definition
		// built so far.
		this.td = TreeDefinition.getConfiguration(getBaseTreeFile(rootDir), null);

  		File treeDir = getTreeDir(rootDir);
  		File[] files = treeDir.listFiles();
  		System.out.println("Looking for inventory tree config files in dir: " + treeDir);
		if (files != null) {
	  		// Sorting makes the merge order follow file names rather than the order the file
	  		// system returns.
	  		Arrays.sort(files);
	  		for (int i=0; i<files.length; i++) {
				if (files[i].getName().endsWith(".xml")) {
					System.out.println("Reading inventoryTree file: " + files[i]);
			  		this.td = TreeDefinition.getConfiguration(files[i], this.td);
			  	}
		  	}
		} else
			System.out.println("No extra inventory tree config found");
  	}

  	DefNode r = this.td.getRoot();
	this.tnCATALOG = new Node(r.getName(), r, null, false);
	
	// Same name-plus-type key that getNode builds, so getNode(r.getName(), r.getType()) returns
	// the root.
	nodes.put(r.getName() + r.getType(), this.tnCATALOG);
    nodes.put(InstallationsNode.INSTALLATIONS, tnInstallations);
  }

  ////////////////////
  // Static queries //
  ////////////////////
  public static File getBaseTreeFile(String rootDir) {
		return new File(rootDir + File.separator + "config" + File.separator + "inventoryTree.xml");
  }

  public static File getTreeDir(String rootDir) {
		return new File(rootDir + File.separator + "config" + File.separator + "inventoryTree");
  }

  public static boolean isTreeDefined(String rootDir) {
    return getBaseTreeFile(rootDir).exists();
  }

  //////////////////
  // Public calls //
  //////////////////
  public Node getRoot() {
    return tnCATALOG;
  }

  public Node getInstallations() {
    return tnInstallations;
  }

  public void removeNode(String nodeName) {
    nodes.remove(nodeName);
  }

  public void clearNodeChildren(){
    for (Iterator i = nodes.values().iterator(); i.hasNext(); ){
      Node n = (Node)i.next();
      n.clearChildrenNames();
    }
  }

  ///////////
  // Other //
  ///////////
  public Node _getInstallation(String serviceID) throws SQLException {
    return  (Node) nodes.get(serviceID);
  }

  public Node[] getChildren(Node n, ArrayList<Node> parents)
  throws InventoryException {
  	Connection conn = null;
  	try {
  		// The connection lives only for this call and is closed in the finally block. Any failure,
  		// including an InventoryException, reaches the caller wrapped in a RuntimeException.
  		conn = this.dataSource.getConnection();
        return n.getChildren(conn, td, nodes, parents);
  	} catch (Exception e) {
  		throw new RuntimeException(e);
  	} finally {
		try {
	  		if (conn != null)
	  			conn.close();
	  	} catch (SQLException e) {
	  	}
  	}
  }


/**
   * Returns the node associated with the passed service ID and type.
   *
   * @param serviceID  The service ID or node name.
   * @param type  The node type.
   *
   * @return  The matching node, or null when none is registered.
   */
  public Node getNode(String serviceID, String type) {
    Node r = null;
    try {
      if (type.equals(InstallationsNode.INSTALLATIONS))
        r = _getInstallation(serviceID);
      else {
        // For example, serviceID "A" with type "B" looks up key "AB"; an unknown key yields null.
        String key = serviceID + type;
        boolean ke = nodes.containsKey(key);
        if (!ke) r = null;
        Node rn = (Node) nodes.get(key);
        r = rn;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      throw	new RuntimeException(MessageFormat.format(MsgHandler.getString("447", "Unexpected exception retrieving leaf nodes: {0}"), ex));      
    }
    return r;
  }
}
