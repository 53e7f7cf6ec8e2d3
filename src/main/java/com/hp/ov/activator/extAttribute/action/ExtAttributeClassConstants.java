/*
 * Shared string constants for the extended attribute class actions: forward names passed to
 * findForward, request parameter and attribute names, and message keys that the pages resolve.
 */
package com.hp.ov.activator.extAttribute.action;

public interface ExtAttributeClassConstants 
{
    //reserved element
    public static final String EXTATTRIBUTECLASS_BEAN = "ExtAttributeClass";


    //special jsp properties

    public static final String COMMIT_ATTRIBUTE = "commit";
    /**
     * Forward names; the actions return these through the action mapping, so each one they use
     * must be defined there.
     */
    public static final String ERROR = "error";
    public static final String FAILURE = "failure";
    public static final String SUCCESS = "success";
    public static final String NOT_FOUND = "not-found";


    // Special request and session parameters
    public static final String USER     = "user";
    /**
     * Request parameter naming the data source that InventoryTreeServlet.getDatasource resolves.
     */
    public static final String DATASOURCE = "datasource";
    public static final String RIMID      = "rimid";
    /**
     * Request attribute set to "true" after a creation so the next page redraws the inventory
     * tree.
     */
    public static final String REFRESH_TREE = "___refreshTree";
    /**
     * Forward returned when the session or its USER attribute is missing.
     */
    public static final String NULL_SESSION = "nullSession";

    /**
     * Request attribute names read by the error and result pages; ERROR_MESSAGE holds a message
     * key, EXCEPTION_MESSAGE raw exception text.
     */
    public static final String ERROR_ACTION          = "ERROR_ACTION";
    public static final String ERROR_MESSAGE         = "ERROR_MESSAGE";
    public static final String EXCEPTION_MESSAGE     = "EXCEPTION_MESSAGE";
    public static final String RESULT_ACTION         = "RESULT_ACTION";
    public static final String RESULT_MESSAGE        = "RESULT_MESSAGE";


    public static final String EXTENDED_ATTRIBUTES         = "ExtendedAttributes";
    public static final String EXTENDED_ATTRIBUTES_DESCRIPTION = "ExtendedAttributesDescription";
    public static final String EXTENDED_ATTRIBUTES_TYPE = "ExtendedAttributeType";
    public static final String TAB_NAME             = "tab_name";



    //jsp properties
    public static final String SEARCH_NOT_FOUND = "search.results.empty";
    public static final String TAB_NAME_NOT_FOUND = "search.results.tab_name.empty";

    public static final String JSP_CREATION_TITLE = "jsp.creation.title";
    public static final String JSP_UPDATE_TITLE = "jsp.update.title";
    public static final String JSP_DELETE_TITLE = "jsp.delete.title";
    public static final String JSP_VIEW_TITLE = "jsp.view.title";
    public static final String JSP_SEARCH_TITLE = "jsp.search.title";
    public static final String JSP_RESULTS_TITLE = "jsp.search.results.title";

    /**
     * NAME_FIELD also names the request attribute that carries a newly stored class name after
     * creation.
     */
    public static final String NAME_FIELD = "name";
    public static final String DESCRIPTION_FIELD = "description";
    public static final String TYPE_FIELD = "type";

    public static final String NAME_EMPTY = "name.error.empty";
    public static final String DESCRIPTION_EMPTY = "description.error.empty";
    public static final String TYPE_EMPTY = "type.error.empty";
    
    
}
