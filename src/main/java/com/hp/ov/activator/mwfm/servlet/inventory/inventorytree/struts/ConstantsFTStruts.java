/*
 * Holds the string keys shared by the inventory-tree Struts actions: session and request attribute
 * names, forward names, request parameter names, and tag, attribute and type names. The actions in
 * this document implement the interface so they can use the constants without qualification. Each
 * action first checks the USER session attribute and then ends with SUCCESS, FAILURE, NULL_SESSION
 * or another forward name. That name is passed to findForward, so a forward value here must match
 * a forward name in the Struts action mapping.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts;

/**
 * Contains useful String constants.
 */
public interface ConstantsFTStruts {

	// application session attributes
	static public final String USER                         = "user";

	// actions forwards
	static public final String SUCCESS                      = "success";
	/**
	 * Each action here starts from this forward, and it stays in place when a step fails or an
	 * exception is caught.
	 */
	static public final String FAILURE                      = "failure";
	/**
	 * Chosen when the request has no session, or the session has no USER attribute.
	 */
	static public final String NULL_SESSION                 = "nullSession";

	// actions parameters
	static public final String VIEW                         = "view";
	static public final String SOLUTION                     = "solution";
	static public final String INSTANCE                     = "instance";

	/**
	 * Forward names an action can return; AdvancedSearchCommitAction returns NO_RESULT when the
	 * search gives null or an empty list.
	 */
	static public final String NOT_FOUND					= "notFound";
	static public final String NO_RESULT					= "noResult";

	/**
	 * Request attribute names under which the advanced search actions hand the bean list, the data
	 * source and the list of values to the view.
	 */
	static public final String ADVANCED_SEARCHED_BEANS		= "asbeans";
	static public final String ADVANCED_SEARCHED_DATASOURCE	= "asdsn";
	static public final String ADVANCED_SEARCHED_VALUES		= "asvalues";

	static public final String DATASOURCE                   = "datasource";

	// error request attributes
	static public final String ERROR_ACTION                 = "Inventory_JSP_Error_Action";
	/**
	 * Set together with ERROR_ACTION (the request URI) and EXCEPTION_MESSAGE (the exception text
	 * with newlines turned into spaces) when an action fails.
	 */
	static public final String ERROR_MESSAGE                = "Inventory_JSP_Error_Message";
	static public final String EXCEPTION_MESSAGE			= "Inventory_JSP_Exception_Message";

	// for Workflow config in Inventory Tree
	static public final String WORKFLOW_INVENTORY_TREE  	= "_workflow_config_in_inventory_tree";
	static public final String CURRENT_OPER_WORKFLOW_ID 	= "_current_operation_workflow_id";
	static public final String OperationID_URL    			= "inventory_operationid_in_tree";
	static public final String WORKFLOW_STARTJOB_SUCCESS    = "startjob_success";
	static public final String WORKFLOW_STARTANDWAITJOB_SUCCESS	= "startandwaitjob_success";

	// for Filter
	static public final String FIELDS						= "filterFields";
	static public final String FIELDSVALUES					= "fieldsValues";
	static public final String FILTERNAME					= "filterName";
	static public final String ACTUALFILTERNAME				= "actualFilterName";
	static public final String FILTERID						= "filterId";
	static public final String FILTERDESCRIPTION			= "filterDescription";
	static public final String FUTUREGUI_DATASOURCE			= "futuregui";
	static public final String MANDATORY                    = "mandatory";
	static public final String MANDATORYFIELDS              = "mandatoryFields";

	// user filter list.
	static public final String USERFILTERS                  = "userFilters";

	static public final String SELECTEDGROUP				= "selectedGroup";

	static public final String FILTERCRITERIA				= "filterCriteria";

	static public final String LOAD_FILTER_ERROR			= "loadfiltererror";

    static public final String CONSTANT                     = "constant:";
    static public final String VARIABLE						= "variable.";
    static public final String SESSION						= "session:";
    static public final String FILTERVAR					= "filter:";
	static public final String SELECT_VALUE					= "select";

	// tags
    static public final String FILTER                       = "Filter";
    static public final String ISFILTERED					= "isFiltered";
    static public final String FIELD                       	= "Field";

    // attributes
    static public final String VARIABLE_ATT                 = "variable";
    static public final String ALIAS_ATT                    = "alias";
    static public final String TYPE_ATT                     = "type";
    static public final String GROUP_ATT                    = "group";

    // type values
    static public final String TEXT_VALUE                   = "text";
    static public final String DATE_VALUE                   = "date";
    static public final String CHECKBOX_VALUE               = "checkbox";
    static public final String LIST_OF_VALUES               = "ListOfValues";

    // list of values
    static public final String BEAN_NAME                    = "BeanName";
    static public final String BEAN_CLASS                   = "BeanClass";
    static public final String LABEL						= "Label";
    static public final String PARAMETER					= "Parameter";

}
