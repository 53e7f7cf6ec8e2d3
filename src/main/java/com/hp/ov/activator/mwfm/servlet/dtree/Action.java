package com.hp.ov.activator.mwfm.servlet.dtree;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements an Action configuration object with its attributes
 * and methods so that it can be initialized by the parsing process.  The
 * configuration is an "Action" tag inside the "Operation" tag
 * 
 */
public class Action implements InventoryConstants {

  ///////////////////////
  // Class properties //
  ///////////////////////
	// The page that must be displayed when the action is clicked
  public String page;

  // Input Key-Value parameters for this page
  public Parameter[] params;


  /////////////////////////////////////
  // Constructors and object support //
  /////////////////////////////////////
  public Action(String page, Parameter[] params) {
  	this.page = page;
    this.params = params;
  }

  /**
    * Whether the passed object has a page that is the same as that
    * of this object.
    */
  public boolean equals(Object o){
    // Equality and hashing use only the page, so two actions with the same page but different
    // params are equal. A null page throws NullPointerException here.
    boolean r = false;
    if (o instanceof Action){
      Action d = (Action)o;
      r = d.page.equals(page);
    }
    return r;
  }

  public String toString(){
    return page;
  }

  public int hashCode(){
    return page.hashCode();
  }

  ////////////////////////////////
  // Static configuration calls //
  ////////////////////////////////

  /**
    * Initializes an Action tag from a DOM Element.
    *
    * @param e  The XML DOM element that has all the configuration
    * information from which the object will be initialized.
    */
  // There will always be a page and possible param elements
  public static Action getConfiguration(Element e){
    // For the page
	NodeList list = e.getElementsByTagName(PAGE);
    // Assumes at least one Page element with a text child; a missing Page or an empty Page element
    // throws NullPointerException, not InventoryException.
    String p = list.item(0).getFirstChild().getNodeValue();

    // For the params
    list = e.getElementsByTagName(PARAM);
    // Params stay null rather than an empty array when there is no Param element, so callers must
    // check for null.
    Parameter params[] = null;
    if (list.getLength() > 0){
    	params = new Parameter[list.getLength()];
    	for (int i=0; i < list.getLength(); i++)
    		params[i] = Parameter.getConfiguration((Element) list.item(i));
    }
    // Create the new object and return it
    Action a = new Action(p, params);

    return a;
  }


  /**
    * Checks the configuration consistency.
    */
  public void checkConsistency()
    throws InventoryException {
    // A page made only of whitespace is rejected here, though getConfiguration keeps the text
    // untrimmed.
    if (page == null || page.trim().equals(""))
      throw new InventoryException(MsgHandler.getString("68", "Page tag cannot be empty"));
    if (params != null)
      for (int i=0; i<params.length; i++)
        params[i].checkConsistency();
  }
}
