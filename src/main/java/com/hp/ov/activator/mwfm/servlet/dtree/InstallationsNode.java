package com.hp.ov.activator.mwfm.servlet.dtree;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * This class implements a service instance node for the node structure of
 * the tree.  Only the toplevel "Service Instances" node has children: one
 * node per service instance found in the database.  The service instance
 * nodes themselves have no children.
 *
 */
public class InstallationsNode extends Node{
	public static final String INSTALLATIONS = "Service Instances";

  // The image name for this guy
  private String image;

  /**
    * Constructs the node.
    *
    * @param service_id - The service ID for this leaf, null for the toplevel node.
    * @param open - Whether this node is already opened.
    */
	InstallationsNode(String service_id, boolean open) {
		// A null service ID makes this the toplevel node named INSTALLATIONS; any other value
		// names a single service instance.
		super(getRightName(service_id), null, null, open);
		if (service_id == null)
			this.image = "iaservices.gif";
		else
			this.image = "installation.gif";
	}

	/**
	 * Initializes the node with the correct names. If name is null, it defaults
	 * to INSTALLATIONS, otherwise it is the same one.
	 * 
	 * @param n service_id
	 * @return same parameter n when not null, INSTALLATIONS otherwise
	 */
	private static String getRightName(String n) {
		if (n == null)
			n = InstallationsNode.INSTALLATIONS;
		return n;
	}

  ///////////////
  // Accessors //
  ///////////////
  /**
    * Returns null since we cannot describe this INSTALLATIONS node.
    */
  public String getDescription(){
    return null;
  }

  /**
   * Returns the name of the image associated to this node
   */
  public String getImage() {
    return image;
  }

  /**
    * Returns the fixed label for this node, null since it doesn't have one
    * associated.
    */
  public String getFixedLabel(){
    return null;
  }

  /**
    * Returns the type of this node.
    */
  public String getType(){
    // Type and base type are the same constant for both the toplevel node and each instance node.
    return INSTALLATIONS;
  }

  /**
    * Returns the base-type of this node
    */
  public String getBaseType() {
    return INSTALLATIONS;
  }
  
  /**
    * Returns null since we cannot describe this INSTALLATIONS node.
    */
  public String getClassName(){
    return null;
  }

  /**
    * Returns null since we cannot describe this INSTALLATIONS node.
    */
  public String[] getLabelFields() {
    return null;
  }


  /**
    * Returns null since we cannot describe this INSTALLATIONS node.
    */
  public Operation[] getOperations(){
    return null;
  }

  /**
    * Returns null since we cannot describe this INSTALLATIONS node.
    */
  public FindBy getFindByMethod(){
    return null;
  }


  ///////////
  // Setup //
  ///////////


  /**
    * Sets the names of the children for this node.
    * This method has no effect on this object.
    *
    * @param children  List of the children names.
    */
  public void setChildrenNames(String[] children){
  }

  /**
   * Returns null since we cannot describe this INSTALLATIONS node.
   */
  public String[] getChildrenNames(){
    return null;
  }

  /**
    * Initializes the children objects for this node. Only the toplevel
    * "Service Instances" node has children: one node per service ID found
    * in the database, reusing the already created nodes.
    *
    * @param conn  The open connection to perform the query.
    * @param td  The tree definition.
    * @param nodes  The already created nodes, keyed by name.
    * @param parents  The parent nodes.
    *
    * @return  The list of children nodes, or null when there are none.
    */
public Node[] getChildren(Connection conn, TreeDefinition td, HashMap<String, Node> nodes, ArrayList<Node> parents)
throws InventoryException {
	// Instance nodes have no children. Only the toplevel node runs the query.
	if (!getName().equals(INSTALLATIONS) )
			return null;
	PreparedStatement ps = null;
	ResultSet rs = null;

        // Query the distinct service IDs of all service instances
        String getInstallationsQuery = "select distinct(service_id) from service_instance_parameters ";
        String getInstallationsQueryBin = "select distinct(service_id) from service_instance_binparams";
        String query1Impl = " union ";
        try {
            // UNION merges the IDs from both tables without duplicates, so each service ID gets
            // one node.
            ps = conn.prepareStatement(getInstallationsQuery +
                    query1Impl +
                    getInstallationsQueryBin);
            rs = ps.executeQuery();

            // No rows give null instead of an empty array, so callers must handle null.
            if (rs.next()){
            	Vector<Node> v = new Vector<Node>();
                do{
					String serviceID = rs.getString(1);
					Node n;
					// When the node is already in the list of created nodes it uses
					// this instance to create the object
					if (nodes.containsKey(serviceID))
						n = (Node) nodes.get(serviceID);
					else {
						n = new InstallationsNode(serviceID, false);
						nodes.put(serviceID, n);
					}
                	v.addElement(n);
                }while (rs.next());

                Node[] r = new Node[v.size()];
                v.copyInto(r);
                return r;
            }else
                return null;
        } catch(SQLException sqle)   {
            throw new RuntimeException(MessageFormat.format(MsgHandler.getString("448", "Unexpected error accessing the Service Instance Repository.  Ensure that the database has been properly configured: {0}"), sqle.toString()));
        } finally {
            try {
                // Close errors are swallowed so they do not mask the result or the original
                // exception. The connection belongs to the caller and stays open.
                if(rs != null) rs.close();
                if(ps != null) ps.close();
            } catch(Exception exce) {}
        }
    }
}
