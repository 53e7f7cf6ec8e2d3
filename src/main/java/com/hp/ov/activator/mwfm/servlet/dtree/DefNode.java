package com.hp.ov.activator.mwfm.servlet.dtree;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This represents a configuration definition node in the tree definition file.
 * Each DefNode has a name and can have references to several children.
 * 
 */
class DefNode{

  ///////////
  // Props //
  ///////////
	// The name of the node "Tipo", "Instalacion" etc. used to separate
	// nodes in the same group ("tipo", "tipo de instalacion"...)
  private String name;

  // The description of this node
  private String description;

  // The list of children branches of this node
  private String[] childrenBranches;

  // The list of operations that can be performed in this node
  private Operation operations[];

  // The name of the image associated to this node
  private String image;

  // The name of the class associated to this node
  private String className;

  // The list of fields to be used to compose the name of the leaf,
  // they have a hard-coded type of String
  private String[] labelFields;

  // The fixed label
  private String fixedLabel;

  // The findBy method associated to this node
  private FindBy findByMethod;

  // The type of this node
  private String type;


  //////////////
  // Getters  //
  //////////////
  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public String getImage() {
    return image;
  }

  public String getFixedLabel() {
    return fixedLabel;
  }

  public String getType(){
    return type;
  }

  public String getClassName() {
    return className;
  }

  public String[] getLabelFields() {
    return labelFields;
  }

  public Operation[] getOperations(){
    return operations;
  }

  public FindBy getFindByMethod() {
    return findByMethod;
  }

  public String[] getChildren() {
    return childrenBranches;
  }

  /**
    * Create a new node with the specified parameters. For a tree-only
    * node only the first parameters needs to be specified.
    *
    * @param name  The name of this node.
    * @param description  Its description.
    * @param childrenBranches  The children of this node.
    * @param operations  The valid operations for this node.
    * @param image  The name of the image for this node.
    * @param className  The name of the class returned from the findBy method
    * of this node.
    * @param findByMethod  The method to query leafs given a node with this
    * node's name and the leaf type.
    * @param baseType If not specified, it will be the same as <code>name</code>
    * @param displayFields The list of fields to display
    * @param fixedLabel Non call parameter to return the label
    */
  public DefNode(String name, String description, String[] childrenBranches,
    Operation[] operations, String image, String className,
    FindBy findByMethod, String baseType, String[] displayFields, String fixedLabel){
    // The type defaults to the name, so a node with Name "Tipo" and no Type has type "Tipo".
    super();
    this.name = name;
    this.description = description;
    this.childrenBranches = childrenBranches;
    this.operations = operations;
    this.image = image;
    this.className = className;
    this.findByMethod = findByMethod;
    this.labelFields = displayFields;
    this.fixedLabel = fixedLabel;
    if (baseType != null)
      this.type = baseType;
    else
      this.type = name;
  }

  /**
    * Gets an optional element of the configuration.
    *
    * @param e The XML DOM element that has all the configuration
    * information from which the object will be initialized.
    * @param tag The name of the element to extract
    * 
    * @return <code>null<code> when there's no element, the string contained
    * by it when present.
    */
  public static String getOptionalElement(Element e, String tag) {
		// Only the first matching element is read. Since getElementsByTagName searches all
		// descendants, a nested element with the same tag can be picked up.
		org.w3c.dom.Node n = e.getElementsByTagName(tag).item(0);
		String r = null;
		if (n != null) {
			n = n.getFirstChild();
			// An element with no child text yields null rather than an empty string.
			if (n != null)
			  r = n.getNodeValue().trim();
		}
	    return r;
  }

  /**
    * Initializes an Node from a DOM Element.
    *
    * @param e  The XML DOM element that has all the configuration
    * information from which the object will be initialized.
    *
    * @throws InventoryException  if the configuration is invalid.
    */
  public static DefNode getConfiguration(Element e)
    throws InventoryException {
		// all of them are optional except for the name
		String n = getOptionalElement(e, InventoryConstants.NAME);
		String d = getOptionalElement(e, InventoryConstants.DESCRIPTION);
		String t = getOptionalElement(e, InventoryConstants.TYPE);
		String i = getOptionalElement(e, InventoryConstants.IMAGE);
		String c = getOptionalElement(e, InventoryConstants.CLASS_NAME);
		String f = getOptionalElement(e, InventoryConstants.FIXED);
		
		// the fixed label points to the element name when none of the fixed label
		// or the class-names are specified
		if (f == null && c == null)
			f = n;
		String[] fi = null;
		// Fields are only read when a class name is given; otherwise the label fields stay null.
		if (c != null) {
			NodeList fl = e.getElementsByTagName(InventoryConstants.FIELD);
			fi = new String[fl.getLength()];
			for (int zz = 0; zz < fl.getLength(); zz++)
				fi[zz] = ((Element) fl.item(zz)).getFirstChild().getNodeValue();
		}

		// Group optional configs
		NodeList cl = e.getElementsByTagName(InventoryConstants.CHILD);
		String ch[];
		// Children are always a non-null array, empty when there are no Child elements.
		ch = new String[cl.getLength()];
		for (int j = 0; j < cl.getLength(); j++)
			ch[j] = ((Element) cl.item(j)).getFirstChild().getNodeValue();

		NodeList ol = e.getElementsByTagName(InventoryConstants.OPERATION);
		// Operations stay null when there are none, unlike the children array.
		Operation op[] = null;
		if (ol.getLength() > 0) {
			op = new Operation[ol.getLength()];
			for (int j = 0; j < ol.getLength(); j++)
				op[j] = Operation.getConfiguration((Element) ol.item(j));
		}

		FindBy f1 = null;
		Element element = (Element) e.getElementsByTagName(InventoryConstants.FIND_BY).item(0);
		if (element != null)
			f1 = FindBy.getConfiguration(element);
		DefNode r = new DefNode(n, d, ch, op, i, c, f1, t, fi, f);

		return r;
  }

  /**
    * Appends the children to this node-definition.
    *
    * @param c  The new children elements
    */
  public void mergeChildren(String[] c) {
    // A null or empty input leaves the existing array untouched, so null stays null.
    if (c == null || c.length == 0) return;
		String viejo[] = this.childrenBranches;
		int j = 0;
		if (viejo != null) {
			this.childrenBranches = new String[viejo.length + c.length];
			for (j = 0; j < viejo.length; j++)
				this.childrenBranches[j] = viejo[j];
		} else {
			this.childrenBranches = new String[c.length];
		}
		// Here j already points past the copied old entries, so new entries are appended after
		// them; for 2 old and 3 new entries they fill slots 2 to 4.
		for (int k = 0; k < c.length; j++, k++)
			this.childrenBranches[j] = c[k];
	}

  /**
    * Appends the operations to this node-definition.
    *
    * @param o  The new operations
    */
  public void mergeOperations(Operation[] o) {
    if (o == null || o.length == 0) return;
		Operation v[] = this.operations;
		int j = 0;

		if (v != null) {
			this.operations = new Operation[v.length + o.length];
			for (j = 0; j < v.length; j++)
				this.operations[j] = v[j];
		} else {
			this.operations = new Operation[o.length];
		}
		// Here j continues after the old operations, so for 1 old and 2 new entries the new ones
		// land in slots 1 and 2.
		for (int k = 0; k < o.length; j++,k++)
			this.operations[j] = o[k];
  }

  /**
    * Whether this DefNode actually matches the passed DefNode.
    * Currently always true.
    */
  public boolean matches(DefNode d){
    return true;
  }

  /**
    * Checks the configuration consistency.
    * If the name of the node is not specified (i.e. it's null or
    * setup as whitespaces) it will throw an InventoryException.
    */
  public void checkConsistency()
    throws InventoryException{
		// Only the name is required; operations and Find-By are checked only when they are
		// present.
		if (name == null || name.trim().equals(""))
			throw new InventoryException(MsgHandler.getString("53", "Name tag cannot be empty."));

		if (operations != null)
			for (int i = 0; i < operations.length; i++)
				operations[i].checkConsistency();

		if (findByMethod != null)
			findByMethod.checkConsistency();
  }


  public boolean equals(Object o){
    boolean r = false;
    // Only Node instances can compare equal here, matched by name; two DefNodes are never equal.
    if (o instanceof Node){
      Node n = (Node)o;
      r = n.getName().equals(name);
    }
    return r;
  }

  public String toString(){
    return name;
  }

  public int hashCode(){
    return name.hashCode();
  }
}
