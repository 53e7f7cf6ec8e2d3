/*
 * Shared string constants, declared in an interface so that implementing classes can use them
 * without qualification; each value is fixed text, and none is computed.
 */
package com.hp.ov.activator.mwfm.inventoryGUI.servlet;

public interface Constants {
	public static final String CLASSIC_INVENTORY_VIEW = "classic_inventory_view";
	public static final String USER = "user";
	public static final String PASSWORD = "password";
	public static final String APP_LANGUAGE = "language_name";
	public static final String APP_COUNTRY = "country";
	public static final String MWFM_URL = "mwfm_url";
	/**
	 * The value differs from USER ("user"), so the two constants name separate keys even though
	 * both concern the user.
	 */
	public static final String USERNAME = "username";
	public static final String MAX_USAGES = "max_usage";
	public static final String CONNECTIONS = "connections";
	public static final String URL = "url";
	public static final String DATASOURCE_NAME = "datasource_name";
	public static final String USER_MANAGEMENT_MODULE_URL = "user_management_module_url";
	public static final String INIT_URL = "init_url";
	public static final String FJSP_DATA = "fjsp";
	public static final String VIEW_NAME = "viewName";
	public static final String USE_RANDOM_COLOR = "use_random_color";
	public static final String APP_MAIN_COLOR = "main_color";
	public static final String MENU_STRUCTURE = "menu_structure";
	public static final String TREEVIEWS_STRUCTURE = "treeView_structure";
	public static final String APPLICATION_DATASOURCES = "appDS";
	public static final String MWFM_SESSION = "mwfm_session";
	public static final String MWFM_TESTS = "mwfm_tests";
	public static final String RESTRICTED_USER = "restricted_user";
	/**
	 * The trailing colon is part of the value, so any text built with or matched against this
	 * prefix must include it.
	 */
	public static final String CONSTANT = "constant:";
	/**
	 * Like CONSTANT, the trailing dot belongs to the value and must be kept when building or
	 * matching text with it.
	 */
	public static final String VARIABLE = "variable.";
}
