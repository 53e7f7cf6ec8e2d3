/*
 * Shared names for the menu configuration code: a system property name, the core menu and DTD file
 * names, element names joined into XPath expressions, keys for XPath results, operation codes and
 * two integer menu-type codes. MonitorConfiguration implements the interface so it can use these
 * names without qualification.
 */
package com.hp.ov.activator.mwfm.servlet.menus;

public interface Constants {
    /**
     * Name of a system property, not a path; its value is the base directory that
     * MonitorConfiguration resolves the config files against.
     */
    static final String MWFM_ETC = "MWFM_ETC";
    static final String COREMENU_DTD = "menu.dtd";
    static final String SOLUTION_DTD = "solutionmenu.dtd";

    static final String CORE_MENU_FILE = "menu.xml";
    /**
     * These three element names are joined with slashes into the
     * count(/Menu/SelfManagement/SelfMonitor) expression in getTabBarCount.
     */
    static final String XPATH_MENU = "Menu";
    static final String XPATH_SELFMANAGEMENT = "SelfManagement";
    static final String XPATH_SELFMONITOR = "SelfMonitor";
    static final String XPATH_ITEM = "Item";
    /**
     * Used as keys both in the XPath map given to the XML handler and in the result map read back,
     * so the put and the get must use the same constant.
     */
    static final String XPATH_ID = "Id";
    static final String XPATH_LABEL = "Label";
    static final String XPATH_PARENT = "Parent";
    static final String XPATH_URL = "Url";
    static final String XPATH_TOGGLEVALUE = "ToggleValue";
    static final String XPATH_SESSIONKEYS = "SessionKeys";
    static final String XPATH_TOGGLE_DEFAULT = "ToggleDefault";
    static final String XPATH_URL_POPUP = "url_popup";
    static final String XPATH_URL_TOGGLE = "url_toggle";
    static final String XPATH_URL_MULTIPLE = "url_multiple";
    static final String XPATH_URL_LOCATION = "url_loc";
    static final String XPATH_URL_MENUBAR = "url_menubar";
    static final String XPATH_URL_RESIZE = "url_resizable";
    static final String XPATH_URL_SCROLLBARS = "url_sb";
    static final String XPATH_URL_STATUS = "url_status";
    static final String XPATH_URL_WIDTH = "url_width";
    static final String XPATH_URL_HEIGHT = "url_height";
    static final String XPATH_URL_LEFT = "url_left";
    static final String XPATH_URL_TOP = "url_top";
    static final String XPATH_OPERATION = "item_operation";
    static final String XPATH_ROLE = "Role";
    static final String XPATH_TOOLS_COUNT = "tools_count";
    static final String XPATH_WORKAREA_COUNT = "workarea_count";
    static final String XPATH_NAMING = "Naming";
    static final String XPATH_LOGIN_SPLASH = "LoginSplash";
    static final String XPATH_MAIN_TITLE = "MainTitle";
    static final String XPATH_MAIN_NAME = "MainName";
    static final String XPATH_MAIN_SPLASH = "MainSplash";
    static final String ADD_OP = "ADD";
    static final String MOD_OP = "MODIFY";
    static final String DEL_OP = "DELETE";
    static final int WORKAREA_MENU = 1;
    static final int TOOLS_MENU = 2;
}
