package com.hp.ov.activator.mwfm.servlet.dtree;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;

import java.text.MessageFormat;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements a findBy configuration object with its attributes
 * and methods so that it can be initialized by the parsing process.  This
 * is another object required to know how to retrieve leaf objects from one
 * of our nodes.
 * 
 */
public class FindBy {

  ///////////////////////
  // Class properties //
  ///////////////////////
  // The java-method name for the findBy
  public String method;

  // Input Key classes for this search
  public FindByKey[] keys;

  /////////////////////////////////////
  // Constructors and object support //
  /////////////////////////////////////

	public FindBy(String method, FindByKey[] keys) {
		super();
		this.method = method;
		this.keys = keys;
	}

  /**
    * Whether the passed object has a method that is the same as that
    * of this object.
    */
  public boolean equals(Object o){
    boolean r = false;
    if (o instanceof FindBy){
      FindBy f = (FindBy)o;
      // Equality and hashing use only the method name, and the keys are ignored.
      r = f.method.equals(method);
    }
    return r;
  }

  public String toString(){
    return method;
  }

  public int hashCode(){
    return method.hashCode();
  }

  ////////////////////////////////
  // Static configuration calls //
  ////////////////////////////////

  /**
    * Initializes an FindBy tag from a DOM Element.
    *
    * @param e  The XML DOM element that has all the configuration
    * information from which the object will be initialized.
    *
    * @throws InventoryException  if the configuration is invalid.
    */
  public static FindBy getConfiguration(Element e)
  throws InventoryException {
	    // The method
	    NodeList list = e.getElementsByTagName(InventoryConstants.METHOD);
	    // A missing Method element or one without text throws NullPointerException instead of
	    // InventoryException.
	    String m = list.item(0).getFirstChild().getNodeValue();


		list = e.getElementsByTagName(InventoryConstants.KEY);
		FindByKey keyse[] = null;
		if (list != null)
			keyse = new FindByKey[list.getLength()];
		
		for (int j = 0; j < keyse.length; j++) {
			Element el = (Element) list.item(j);
			String val = el.getFirstChild().getNodeValue();
  			// Keys default to String when no type attribute is given. "Date" also maps to String,
  			// so the value is passed as text.
  			Class c = String.class;

			// possible types. Only simple "immutable" objects are allowed
			String parm_type = el.getAttribute(InventoryConstants.TYPE_ATTR);
			// The type names are case sensitive: "int" gives a primitive while "Integer" gives the
			// wrapper class. Any other name fails the configuration.
			if (parm_type != null && !parm_type.equals("")) {
				if (parm_type.equals("int"))
				  c = int.class;
				else if (parm_type.equals("long"))
				  c = long.class;
				else if (parm_type.equals("float"))
				  c = float.class;
				else if (parm_type.equals("double"))
				  c = double.class;
				else if (parm_type.equals("boolean"))
				  c = boolean.class;
				else if (parm_type.equals("String"))
				  c = String.class;
				else if (parm_type.equals("Date"))
				  c = String.class;
				else if (parm_type.equals("Integer"))
				  c = Integer.class;
				else if (parm_type.equals("Long"))
				  c = Long.class;
				else if (parm_type.equals("Float"))
				  c = Float.class;
				else if (parm_type.equals("Double"))
				  c = Double.class;
				else
					throw new InventoryException(MessageFormat.format(MsgHandler.getString("54", "Type <b>{0}</b> not supported for a key to a Find-By method."), parm_type));
			}
			// Key values are stored as raw text and in document order, which is also the argument
			// order.
			keyse[j] = new FindByKey(val, c);
		}
		FindBy f = new FindBy(m, keyse);

	return f;
  }

  /**
    * Checks the configuration consistency.
    * If the method is not specified (i.e. it's null or
    * setup as whitespaces) it will throw an InventoryException.
    *
    * @throws InventoryException  if the configuration is invalid.
    */
  public void checkConsistency()
    throws InventoryException {
    // Only the method name is checked; the keys are validated while parsing.
    if (method == null || method.trim().equals(""))
      throw new InventoryException(MsgHandler.getString("55", "Method tag cannot be empty"));
  }

}
