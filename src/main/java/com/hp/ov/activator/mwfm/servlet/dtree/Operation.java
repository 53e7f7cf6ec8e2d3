package com.hp.ov.activator.mwfm.servlet.dtree;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;

import org.w3c.dom.Element;

/**
 * An operation of a branch in the definition hierarchy.
 *
 * Each operation is linked to an action, which defines the operation performed
 * on the node
 */
public class Operation implements InventoryConstants{
  /**
   * Name of the operation, can not be <code>null</code>
   */
  public String name;

  /**
   * Object associated to the operation, can not be <code>null</code>
   */
  public String obj;

  /**
   * Image used to represent the operation on the tree, can not be <code>null</code>
   */
  public String image;

  /**
   * Action object associated to the operation, can not be <code>null</code>
   */
  public Action action;

  /**
   * Builds an operation
   *
   * @param name name of operation, can not be <code>null</code>
   * @param obj object associated to the operation, can not be <code>null</code>
   * @param image image used to represent the operation on the tree, can not be <code>null</code>
   * @param action behavior associated to the operation, can not be <code>null</code>
   */
  public Operation(String name, String obj, String image, Action action){
    // The constructor does no null checks. The "not null" rules are only enforced, in part, by
    // checkConsistency.
    this.name=name;
    this.obj=obj;
    this.image=image;
    this.action=action;
  }

  /**
   * Compares two operations
   *
   * @param obj the second operation to compare to
   * @return <code>true</code> if both name and obj are equal
   */
  public boolean equals(Object obj){
    if (obj instanceof Operation) {
      Operation other = (Operation)obj;
      // Equality uses name and obj, while the hash uses only name. That is consistent, because
      // equal operations always have equal names.
      return other.name.equals(name) && other.obj.equals(this.obj);
    } else {
      return false;
    }
  }

  /**
   * Gets a string representation
   *
   * @return name
   */
  public String toString(){
    return name;
  }

  /**
   * Gets a hash representation
   *
   * @return hash name
   */
  public int hashCode(){
    return name.hashCode();
  }

  /**
   * Creates an operation from an XML definition
   *
   * @param node XML node containing the operation definition
   */
  static public Operation getConfiguration(Element node){
    // Each required element must be present with a text child, or this throws NullPointerException
    // instead of an InventoryException.
    String name = node.getElementsByTagName("Name").item(0).getFirstChild().getNodeValue();
    String image = node.getElementsByTagName("Image").item(0).getFirstChild().getNodeValue();
    String obName = node.getElementsByTagName("Object").item(0).getFirstChild().getNodeValue();

    // Get the action associated with the operation
    Action action = Action.getConfiguration(node);

    // The constructor arguments are ordered (name, object, image), which differs from the order
    // the values are read in.
    return new Operation(name, obName, image, action);
  }

  /**
   * Checks that all required parameters are defined
   *
   * @throws InventoryException if an error occurs
   */
  public void checkConsistency() throws InventoryException {
    // Check that name is defined
    if (name == null || name.trim().equals("")) {
      // Only the name and the image are checked. obj is not validated here.
      throw new InventoryException(MsgHandler.getString("66", /* NLS */ "Name tag cannot be empty"));
    }

    // Check that image is defined
    if (image == null || image.trim().equals("")) {
      throw new InventoryException(MsgHandler.getString("67", /* NLS */ "Image tag cannot be empty"));
    }

    // Check the action consistency
    action.checkConsistency();
  }
}
