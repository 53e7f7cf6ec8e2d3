package com.hp.ov.activator.xmaps.utils;

/**
 * The Class JS.
 */
public abstract class JS {

	/** The Constant SELECTED_NODE_TEXT_LAYER_ATTRIBUTE. */
	public static final String SELECTED_NODE_TEXT_LAYER_ATTRIBUTE = "sel_node_text";

	/**
	 * Method isValidString.
	 * 
	 * @param s
	 *            the s
	 * 
	 * @return boolean
	 */
	protected static boolean isValidString(String s) {
		// A string of only whitespace counts as invalid.
		return s != null && !s.trim().isEmpty();
	}

	/**
	 * Method isValidInteger.
	 * 
	 * @param i
	 *            the i
	 * 
	 * @return boolean
	 */
	protected static boolean isValidInteger(int i) {
		// Integer.MIN_VALUE serves as the "unset" marker for integer fields.
		return i > Integer.MIN_VALUE;
	}

	/**
	 * Method xss.
	 * 
	 * @param s
	 *            the s
	 * 
	 * @return String
	 */
	protected static String xss(String s) {
		String _s = s;
		if (_s != null) {
			// Line breaks, angle brackets and double quotes become spaces, then runs of spaces
			// collapse to one, e.g. "a<\n>b" becomes "a b".
			_s = _s.replaceAll("\\r\\n|\\r|\\n|>|<|\"", " ");
			_s = _s.trim();
			// Loops because one replaceAll pass on four spaces leaves two.
			while (_s.indexOf("  ") >= 0) {
				_s = _s.replaceAll("  ", " ");
			}
		}
		return _s;
	}

	/**
	 * Method toVariableValue.
	 * 
	 * @param i
	 *            the i
	 * 
	 * @return String
	 */
	public static String toVariableValue(int i) {
		// The unset marker is emitted as "0" so the generated script always gets a number.
		return i == Integer.MIN_VALUE? "0" : i + "";
	}

	/**
	 * Method toVariableValue.
	 * 
	 * @param s
	 *            the s
	 * 
	 * @return String
	 */
	public static String toVariableValue(String s) {
		s = xss(s);
		// Returns null for a value that is empty after cleaning, e.g. "<>" gives null rather than
		// "\"\"".
		return isValidString(s) ? "\"" + s.replace("\\", "\\\\") + "\"" : null;
	}

	/**
	 * Method toAction.
	 * 
	 * @param s
	 *            the s
	 * 
	 * @return String
	 */
	protected static String toAction(String s) {
		// Double quotes become single quotes so the action can sit inside a double-quoted
		// attribute.
		return s == null ? null : s.replaceAll("\"", "\'").trim();
	}

	/**
	 * Method generateXNodeVarJS.
	 * 
	 * @param index
	 *            the index
	 * 
	 * @return String
	 */
	protected static String generateXNodeVarJS(int index) {
		return "xnode_" + index;
	}

	/**
	 * Method generateXPortVarJS.
	 * 
	 * @param index
	 *            the index
	 * @param xnodeIndex
	 *            the xnode index
	 * 
	 * @return String
	 */
	protected static String generateXPortVarJS(int index, int xnodeIndex) {
		// The node index comes first, e.g. port 2 of node 5 gives "xport_5_2", so port names stay
		// unique across nodes.
		return "xport_" + xnodeIndex + "_" + index;
	}

	/**
	 * Method generateXConnectionVarJS.
	 * 
	 * @param index
	 *            the index
	 * 
	 * @return String
	 */
	protected static String generateXConnectionVarJS(int index) {
		return "xline_" + index;
	}

	/**
	 * Method generateXBackgroundTextVarJS.
	 * 
	 * @param index
	 *            the index
	 * 
	 * @return String
	 */
	protected static String generateXBackgroundTextVarJS(int index) {
		return "xbgt_" + index;
	}

	/**
	 * Method generateXBackgroundImageVarJS.
	 * 
	 * @param index
	 *            the index
	 * 
	 * @return String
	 */
	protected static String generateXBackgroundImageVarJS(int index) {
		return "xbgi_" + index;
	}

	/**
	 * Method generateXGroupVarJS.
	 * 
	 * @param index
	 *            the index
	 * 
	 * @return String
	 */
	protected static String generateXGroupVarJS(int index) {
		return "xgr_" + index;
	}

	/**
	 * Method isBodyScope.
	 * 
	 * @param scope
	 *            the scope
	 * 
	 * @return boolean
	 */
	protected static boolean isBodyScope(String scope) {
		// Scope names compare ignoring case.
		return "body".equalsIgnoreCase(scope);
	}

	/**
	 * Method isRequestScope.
	 * 
	 * @param scope
	 *            the scope
	 * 
	 * @return boolean
	 */
	protected static boolean isRequestScope(String scope) {
		return "request".equalsIgnoreCase(scope);
	}

	/**
	 * Method isSessionScope.
	 * 
	 * @param scope
	 *            the scope
	 * 
	 * @return boolean
	 */
	protected static boolean isSessionScope(String scope) {
		return "session".equalsIgnoreCase(scope);
	}

	/**
	 * Method isSessionManagerScope.
	 * 
	 * @param scope
	 *            the scope
	 * 
	 * @return boolean
	 */
	protected static boolean isSessionManagerScope(String scope) {
		return "session_manager".equalsIgnoreCase(scope);
	}

	/**
	 * Method isDatabaseScope.
	 * 
	 * @param scope
	 *            the scope
	 * 
	 * @return boolean
	 */
	protected static boolean isDatabaseScope(String scope) {
		return "database".equalsIgnoreCase(scope);
	}

	/**
	 * Method isFileScope.
	 * 
	 * @param scope
	 *            the scope
	 * 
	 * @return boolean
	 */
	protected static boolean isFileScope(String scope) {
		return "file".equalsIgnoreCase(scope);
	}

}
