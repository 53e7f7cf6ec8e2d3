package com.hp.ov.activator.mwfm.servlet.dtree;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Representation of a parameter block (name and value).
 */
public class Parameter implements InventoryConstants{
  /**
   * Name of parameter
   */
  public String name;

  /**
   * Value assigned to the parameter
   */
  public String value;

  /**
   * Builds a parameter object with specified properties.
   *
   * @param name name of parameter
   * @param value value assigned to parameter
   */
  public Parameter(String name, String value){
    this.name=name;
    this.value=value;
  }

  /**
   * Compares two parameters names
   *
   * @param obj second parameter to compare to
   * @return <code>true</code> if the names of the two parameters are equal
   */
  public boolean equals(Object obj){
    if (obj instanceof Parameter) {
      // Two parameters with the same name but different values are equal.
      return ((Parameter)obj).name.equals(name);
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
   * @return hash of name
   */
  public int hashCode(){
    return name.hashCode();
  }
  
  /**
   * Define a parameter from an XML node definition
   *
   * @param node XML definition to parse
   *
   * @return a new parameter
   */
  static public Parameter getConfiguration(Element node){
    // Name defaults to primaryKey when no Name element is given
    NodeList nodeName = node.getElementsByTagName("Name");
    // The name "primaryKey" is used when the block has no Name element. A Name element with no
    // text child throws NullPointerException instead.
    String paramName="primaryKey";
    if(nodeName!=null && nodeName.getLength()>0){
      paramName=nodeName.item(0).getFirstChild().getNodeValue();
    }
    // The Value element is required. If it is missing or empty, this throws NullPointerException.
    String paramValue = node.getElementsByTagName("Value").item(0).getFirstChild().getNodeValue();
    return new Parameter(paramName, paramValue);
  }
  
  /**
   * Checks that the name and the value of the parameter are not empty
   *
   * @throws InventoryException if an error occurs
   */
  public void checkConsistency() throws InventoryException{
    // Check the name
    if (name==null || name.trim().equals("")){
      throw new InventoryException(MsgHandler.getString("66", /* NLS */ "Name tag cannot be empty"));
    }

    // Check the value
    if (value==null || value.trim().equals("")){
      throw new InventoryException(MsgHandler.getString("69", /* NLS */ "Value tag cannot be empty"));
    }
  }
}
