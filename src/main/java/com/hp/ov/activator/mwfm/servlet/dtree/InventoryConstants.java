package com.hp.ov.activator.mwfm.servlet.dtree;

/**
 * This interface provides a list of static finals for strings used
 * by the inventory package.
 * 
 */
public interface InventoryConstants {
	// boolean values
	final static String YES = "yes";
	/**
	 * These constants are the XML tag and attribute names. Several share the same text, for
	 * example NAME, NAME_OP and NAME_ACT are all "Name", so a tag search for any of them matches
	 * the same elements.
	 */
	final static String TRUE = "true";
	final static String FALSE = "false";

	// Configuration tags for DefNode
	final static String NAME = "Name";
	final static String DESCRIPTION = "Description";
	final static String TYPE = "Type";
	final static String TYPE_ATTR = "Type";
	final static String INVENTORY = "InventoryTree";
	final static String BRANCH = "Branch";
	final static String CHILDREN = "Children";
	final static String CHILD = "Child";
	final static String OPERATION = "Operation";
	/**
	 * Tag names are matched case sensitively and must be written exactly, including the hyphen in
	 * "Find-By" and "Class-Name".
	 */
	final static String FIND_BY = "Find-By";
	final static String CLASS_NAME = "Class-Name";
	final static String OBJ = "Object";
	final static String IMAGE = "Image";
	final static String LABEL = "Label";
	final static String FIELD = "Field";

	// The fixed label for the display of a node
	final static String FIXED = "Fixed";

	// Configuration tags for Operation
	final static String NAME_OP = "Name";
	final static String IMAGE_OP = "Image";

	// Configuration tags for Action
	final static String PAGE = "Page";
	final static String PARAM = "Param";
	final static String ACTION = "Action";

	// Configuration tags for Param
	final static String NAME_ACT = "Name";
	final static String VALUE = "Value";

	// Configuration tags for FindBy
	final static String METHOD = "Method";
	final static String KEY = "Key";

	final static String ERROR_HANDLER = "Error-Handler";
	final static String END_HANDLER = "End-Handler";

}
