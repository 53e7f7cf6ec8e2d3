/*
 * Builds the WorkArea and Tools menu trees, plus per-id naming texts, from a core menu XML file
 * and from every solution menu XML file in a sibling directory, all found under the MWFM_ETC
 * system property. parse runs the core file first, then each solution file, then the two sorts.
 * Core entries form the base, and solution entries add to, modify or delete them, so that order
 * matters. Every XPath query goes through the shared xpaths and xpathVarTypes maps, which each
 * populate or count method clears and refills before handing them to an XMLHandler. The results
 * come back as lists aligned by Item position, are copied into the parallel list fields, and are
 * turned one index at a time into MenuBean objects keyed by numeric id.
 */
package com.hp.ov.activator.mwfm.servlet.menus;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.util.xml.XMLHandler;
import com.hp.ov.activator.util.xml.XMLHandlerException;

import java.io.File;
import java.io.FilenameFilter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MenuConfiguration implements Constants {

    /**
     * Window geometry and flags given to a bean whose Item has no Url. An Item with a Url keeps
     * only what its own attributes set.
     */
    private static final int DEFAULT_HEIGHT = 600;
    private static final int DEFAULT_WIDTH = 700;
    private static final int DEFAULT_LEFT = 150;
    private static final int DEFUALT_TOP = 150;
    private static final boolean DEFAULT_POPUP = false;
    private static final boolean DEFAULT_MULTIPLE = false;
    private static final boolean DEFAULT_LOCATION = false;
    private static final boolean DEFAULT_MENUBAR = false;
    private static final boolean DEFAULT_RESIZE = false;
    private static final boolean DEFAULT_SCROLL = false;
    private static final boolean DEFAULT_STATUS = false;

	/**
	 * Base directory for every file below: the MWFM_ETC property plus config. For example, a
	 * property value of /opt/etc gives /opt/etc/config, with the core menu at
	 * /opt/etc/config/menu.xml.
	 */
	private static final String DEFAULT_DTD_LOCATION = System.getProperty("MWFM_ETC")+ File.separator + "config";
    private static final String CORE_DTD = DEFAULT_DTD_LOCATION + 
    										File.separator + "menu.dtd";
    private static final String CORE_FILE_NAME = DEFAULT_DTD_LOCATION + 
													File.separator + "menu.xml";
    /**
     * Solution menu files are the .xml files in this directory. The part of each file name before
     * its first dot becomes that file's solution name.
     */
    private static final String SOLUTION_MENU_DIR = DEFAULT_DTD_LOCATION + 
													File.separator + "menus";
    private static final String SOLUTION_DTD = SOLUTION_MENU_DIR + 
    											File.separator + "solutionmenu.dtd";
    
    /**
     * Solution name stamped on core beans. Delete and modify accept a target only when its
     * solution name equals this value.
     */
    private static final String DEFAULT_SOLN_NAME = "CORE";
    
	/**
	 * Working maps from query name to XPath and to return type. Each populate and count method
	 * clears both first, so whatever was set last is what the next processXPath runs.
	 */
	private HashMap<String, String> xpaths;
	private HashMap<String, String> xpathVarTypes = new HashMap<String, String>();
	    
	private File coreFile;
	private String[] xmlFileList;	
    
	/**
	 * Parallel result lists for the Item set being read. populateMenuBean reads every one of them
	 * at the same index, so entry i of each list belongs to the same Item, and an empty string
	 * marks an absent value.
	 */
	private List<String> idList;
	private List<String> labelList;
	private List<String> urlList;
	private List<String> sessionKeysList;
	private List<String> toggleValueList;
	private List<String> toggleDefaultList;
	private List<String> parentList;
	private List<String> popUpList;
	private List<String> toggleList;
	private List<String> multipleList;
	private List<String> locationList;
	private List<String> menuBarList;
	private List<String> resizeList;
	private List<String> sbList;
	private List<String> statusList;
	private List<String> widthList;
	private List<String> heightList;
	private List<String> leftList;
	private List<String> topList;
	private List<String> operationList;
	private List<String> roleList;
	/**
	 * Top-level menus keyed by numeric id, kept in ascending id order by the TreeMap. Each value
	 * list holds the bean for that id, followed by any solution beans that added the same id.
	 */
	private TreeMap<Integer, ArrayList<MenuBean>> workAreaMenu;
	private TreeMap<Integer, ArrayList<MenuBean>> toolsMenu;
	/**
	 * Entries of the form id_label, one for each top-level bean that ended up holding submenus.
	 * The sort methods fill these lists.
	 */
	private ArrayList<String> workAreaSubMenuList;
	private ArrayList<String> toolsSubMenuList;
    /**
     * Naming texts keyed by the Id given in a solution file's Naming section.
     */
    private Map<String, NamingItem> namings;
	
    /**
     * Accepts a file name only when it ends with a dot followed by the extension. With xml, both
     * a.xml and b.menu.xml pass but a.xml.bak does not. A null extension accepts every name.
     */
    class FileListFilter implements FilenameFilter {
        private String extension;

        public FileListFilter(String afilemask, String aextension) {
            extension = aextension;
        }

        public boolean accept(File adir, String aname) {
            boolean condition = true;

            if (extension != null)
                condition &= aname.endsWith('.' + extension);

            return condition;
        }
    }// end of filenamefilter class
    
    /**
     * Only locates the files; nothing is read until parse runs. File.list returns null when the
     * solution directory is missing or cannot be read, and that case becomes an empty array, so
     * parse simply skips solutions.
     */
    public MenuConfiguration() throws Exception {
		this.xpaths = new HashMap<String, String>();
		System.out.println(CORE_FILE_NAME);
		this.coreFile = new File(CORE_FILE_NAME);
		this.xmlFileList = new File(SOLUTION_MENU_DIR).list(new FileListFilter("*", "xml"));
		if (this.xmlFileList == null)
			this.xmlFileList = new String[0];
		this.workAreaMenu = new TreeMap<Integer, ArrayList<MenuBean>>();
		this.toolsMenu = new TreeMap<Integer, ArrayList<MenuBean>>();
        this.workAreaSubMenuList = new ArrayList<String>();
        this.toolsSubMenuList = new ArrayList<String>();
		this.namings = new HashMap<String, MenuConfiguration.NamingItem>();

	}
    
	/**
	 * The core file goes first so that solution ADD, MODIFY and delete entries find the core beans
	 * they act on. Sorting comes last so it sees the final lists. A second call would add to the
	 * same maps rather than start over.
	 */
	public void parse() throws Exception {
		parseCoreMenu();
		if (xmlFileList.length != 0)
			parseSolutionMenu();
        sortWorkAreaMenu();
        sortToolsMenu();
	}
	
	/**
	 * Points the shared maps at the WorkArea Item queries, dropping any earlier query such as a
	 * count.
	 */
	private void populateXPathForCoreMenu() {
		xpaths.clear();
		xpathVarTypes.clear();
		setCommonXPaths();
		setCommonXPathVarTypes();
	}
    
	/**
	 * Points the shared maps at the Tools Item queries for the core file, which carry no operation
	 * or Role.
	 */
	private void populateXPathForToolsCoreMenu() {
		xpaths.clear();
		xpathVarTypes.clear();
		setCommonXPathsForToolsMenu();
		setCommonXPathVarTypesForToolsMenu();
	}


	/**
	 * Runs the same Tools queries as for the core file, plus the operation attribute and the Role
	 * element. Only solution Items carry those two, and populateMenuBean reads them only for
	 * non-core beans.
	 */
	private void populateXPathForToolsSolutionMenu() {
		xpaths.clear();
		xpathVarTypes.clear();
		setCommonXPathsForToolsMenu();
		setCommonXPathVarTypesForToolsMenu();
		xpaths.put("item_operation", "/Menu/Tools/Item/@operation");	// operation attribute of Item tag
		xpaths.put("Role", "/Menu/Tools/Item/Role");	// Role tag
		xpathVarTypes.put("item_operation", "Array");
		xpathVarTypes.put("Role", "Array");
	}

	/**
	 * Runs the WorkArea queries plus operation and Role, the solution counterpart of
	 * populateXPathForCoreMenu.
	 */
	public void populateXPathForSolutionMenu() {
		xpaths.clear();
		xpathVarTypes.clear();
		setCommonXPaths();
		setCommonXPathVarTypes();
		xpaths.put("item_operation", "/Menu/WorkArea/Item/@operation");	// operation attribute of Item tag
		xpaths.put("Role", "/Menu/WorkArea/Item/Role");	// Role tag
		xpathVarTypes.put("item_operation", "Array");
		xpathVarTypes.put("Role", "Array");
	}

    /**
     * Queries for a solution file's Naming section. Only the first value of each one is used, in
     * populateNamingResults.
     */
    public void populateXPathForNaming() {
		xpaths.clear();
		xpathVarTypes.clear();
		xpaths.put("Id", "/Menu/Naming/Id");
        xpaths.put("LoginSplash", "/Menu/Naming/LoginSplash");
        xpaths.put("MainTitle", "/Menu/Naming/MainTitle");
        xpaths.put("MainName", "/Menu/Naming/MainName");
        xpaths.put("MainSplash", "/Menu/Naming/MainSplash");
		xpathVarTypes.put("Id", "Array");
        xpathVarTypes.put("LoginSplash", "Array");
        xpathVarTypes.put("MainTitle", "Array");
        xpathVarTypes.put("MainName", "Array");
        xpathVarTypes.put("MainSplash", "Array");
	}

	/**
	 * Every key set here needs a matching return type in setCommonXPathVarTypes. These keys are
	 * the names that populateCoreResults, populateSolutionResults and getURLTagResults look up in
	 * the results.
	 */
	private void setCommonXPaths() {
		xpaths.put("Id", "/Menu/WorkArea/Item/Id");
		xpaths.put("Label", "/Menu/WorkArea/Item/Label");
		xpaths.put("Parent", "/Menu/WorkArea/Item/Parent");
		xpaths.put("Url", "/Menu/WorkArea/Item/Url");
		xpaths.put("SessionKeys", "/Menu/WorkArea/Item/SessionKeys");
		xpaths.put("ToggleValue", "/Menu/WorkArea/Item/ToggleValue");
		xpaths.put("ToggleDefault", "/Menu/WorkArea/Item/ToggleValue/@default"); // Attribute default of toggle Value
		xpaths.put("url_popup", "/Menu/WorkArea/Item/Url/@popup"); 		// Attribute popup of url
		xpaths.put("url_toggle", "/Menu/WorkArea/Item/Url/@toggle"); 	// Attribute toggle of url
		xpaths.put("url_multiple", "/Menu/WorkArea/Item/Url/@multiple");// Attribute multiple of url
		xpaths.put("url_loc", "/Menu/WorkArea/Item/Url/@location");		// Attribute location of url
		xpaths.put("url_menubar", "/Menu/WorkArea/Item/Url/@menubar");	// Attribute menubar of url
		xpaths.put("url_resizable", "/Menu/WorkArea/Item/Url/@resizable");// Attribute resizable of url
		xpaths.put("url_sb", "/Menu/WorkArea/Item/Url/@scrollbars");	// Attribute scrollbars of url
		xpaths.put("url_status", "/Menu/WorkArea/Item/Url/@status");	// Attribute status of url
		xpaths.put("url_width", "/Menu/WorkArea/Item/Url/@width");		// Attribute width of url
		xpaths.put("url_height", "/Menu/WorkArea/Item/Url/@height");	// Attribute height of url
		xpaths.put("url_left", "/Menu/WorkArea/Item/Url/@left");		// Attribute left of url
		xpaths.put("url_top", "/Menu/WorkArea/Item/Url/@top");			// Attribute top of url
	}

	/**
	 * Array results are cast to List<String> by the methods that read them.
	 */
	private void setCommonXPathVarTypes() {
		xpathVarTypes.put("Id", "Array");
		xpathVarTypes.put("Label", "Array");
		xpathVarTypes.put("Parent", "Array");
		xpathVarTypes.put("Url", "Array");
		xpathVarTypes.put("ToggleValue", "Array");
		xpathVarTypes.put("ToggleDefault", "Array");
		xpathVarTypes.put("SessionKeys", "Array");
		xpathVarTypes.put("url_popup", "Array");
		xpathVarTypes.put("url_toggle", "Array");
		xpathVarTypes.put("url_multiple", "Array");
		xpathVarTypes.put("url_loc", "Array");
		xpathVarTypes.put("url_menubar", "Array");
		xpathVarTypes.put("url_resizable", "Array");
		xpathVarTypes.put("url_sb", "Array");
		xpathVarTypes.put("url_status", "Array");
		xpathVarTypes.put("url_width", "Array");
		xpathVarTypes.put("url_height", "Array");
		xpathVarTypes.put("url_left", "Array");
		xpathVarTypes.put("url_top", "Array");
	}

	/**
	 * Mirrors setCommonXPaths with /Menu/Tools in place of /Menu/WorkArea, so the same readers and
	 * populateMenuBean serve both menus unchanged.
	 */
	private void setCommonXPathsForToolsMenu() {
		xpaths.put("Id", "/Menu/Tools/Item/Id");
		xpaths.put("Label", "/Menu/Tools/Item/Label");
		xpaths.put("Parent", "/Menu/Tools/Item/Parent");
		xpaths.put("Url", "/Menu/Tools/Item/Url");
		xpaths.put("SessionKeys", "/Menu/Tools/Item/SessionKeys");
		xpaths.put("ToggleValue", "/Menu/Tools/Item/ToggleValue");
		xpaths.put("ToggleDefault", "/Menu/Tools/Item/ToggleValue/@default"); // Attribute default of toggle Value
		xpaths.put("url_popup", "/Menu/Tools/Item/Url/@popup"); 		// Attribute popup of url
		xpaths.put("url_toggle", "/Menu/Tools/Item/Url/@toggle"); 	// Attribute toggle of url
		xpaths.put("url_multiple", "/Menu/Tools/Item/Url/@multiple");// Attribute multiple of url
		xpaths.put("url_loc", "/Menu/Tools/Item/Url/@location");		// Attribute location of url
		xpaths.put("url_menubar", "/Menu/Tools/Item/Url/@menubar");	// Attribute menubar of url
		xpaths.put("url_resizable", "/Menu/Tools/Item/Url/@resizable");// Attribute resizable of url
		xpaths.put("url_sb", "/Menu/Tools/Item/Url/@scrollbars");	// Attribute scrollbars of url
		xpaths.put("url_status", "/Menu/Tools/Item/Url/@status");	// Attribute status of url
		xpaths.put("url_width", "/Menu/Tools/Item/Url/@width");		// Attribute width of url
		xpaths.put("url_height", "/Menu/Tools/Item/Url/@height");	// Attribute height of url
		xpaths.put("url_left", "/Menu/Tools/Item/Url/@left");		// Attribute left of url
		xpaths.put("url_top", "/Menu/Tools/Item/Url/@top");			// Attribute top of url
	}

	/**
	 * Same return types as setCommonXPathVarTypes, for the same keys.
	 */
	private void setCommonXPathVarTypesForToolsMenu() {
		xpathVarTypes.put("Id", "Array");
		xpathVarTypes.put("Label", "Array");
		xpathVarTypes.put("Parent", "Array");
		xpathVarTypes.put("Url", "Array");
		xpathVarTypes.put("ToggleValue", "Array");
		xpathVarTypes.put("ToggleDefault", "Array");
		xpathVarTypes.put("SessionKeys", "Array");
		xpathVarTypes.put("url_popup", "Array");
		xpathVarTypes.put("url_toggle", "Array");
		xpathVarTypes.put("url_multiple", "Array");
		xpathVarTypes.put("url_loc", "Array");
		xpathVarTypes.put("url_menubar", "Array");
		xpathVarTypes.put("url_resizable", "Array");
		xpathVarTypes.put("url_sb", "Array");
		xpathVarTypes.put("url_status", "Array");
		xpathVarTypes.put("url_width", "Array");
		xpathVarTypes.put("url_height", "Array");
		xpathVarTypes.put("url_left", "Array");
		xpathVarTypes.put("url_top", "Array");
	}

	/**
	 * Reads the Naming section against the solution DTD and records at most one NamingItem. Any
	 * failure is rethrown, which makes parseSolutionMenu skip the rest of that file.
	 */
	private void parseNaming(File xmlFile) throws Exception {
		System.out.println("Parsing Naming in Solution File " + xmlFile.getName() + "...");
		XMLHandler handler = null;

		try {
			populateXPathForNaming();
			handler = new XMLHandler("DTD", 2);
			handler.setDefinitionFile(SOLUTION_DTD);
			handler.setDefaultDTDLocation(SOLUTION_MENU_DIR);
			handler.setXmlFile(xmlFile);
			handler.setXpaths(xpaths);
			handler.setXpathReturnTypes(xpathVarTypes);
			handler.setValidate(true);
			handler.setPreserveVariableIndex(true);
			handler.setIgnoreMissingTags(true);
			// validate runs before processXPath, so a file that does not match the DTD fails here
			// before any result is used.
			handler.validate();
			Map<String, Object> results = handler.processXPath();
			populateNamingResults(results);
		} catch (Exception ex) {
			throw ex;
		} finally {
			handler = null;
		}
	}

	/**
	 * Reads the core WorkArea Items, then reads the Tools Items only when the file has a Tools
	 * element. Exceptions here reach parse and stop the whole parse, unlike failures in solution
	 * files.
	 */
	private void parseCoreMenu() throws Exception {
		XMLHandler handler = null;

		try {
			populateXPathForCoreMenu();
			handler = new XMLHandler("DTD", 2);
			handler.setDefinitionFile(CORE_DTD);
			handler.setDefaultDTDLocation(DEFAULT_DTD_LOCATION);
			handler.setXmlFile(coreFile);
			handler.setXpaths(xpaths);
			handler.setXpathReturnTypes(xpathVarTypes);
			handler.setValidate(true);
			handler.setPreserveVariableIndex(true);
			handler.setIgnoreMissingTags(true);
			handler.validate();
			System.out.println("Parsing WorkArea in Core Menu...");
			HashMap<String, Object> results = handler.processXPath();
			populateCoreResults(results, 1);
			// getToolsCount overwrites the shared maps with its count query. The Tools XPaths must
			// therefore be set again and handed back to the handler before the second
			// processXPath.
			if (getToolsCount(handler) != 0) {
				System.out.println("Parsing Tools in Core Menu...");
				populateXPathForToolsCoreMenu();
				handler.setXpaths(xpaths);
				handler.setXpathReturnTypes(xpathVarTypes);
				results = handler.processXPath();
				populateCoreResults(results, 2);
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			handler = null;
		}
	}

	/**
	 * Counts WorkArea elements using the caller's handler. The count query replaces the shared
	 * maps, so the caller must repopulate them before its next Item query. Text that is not a
	 * plain integer is logged and gives 0, which makes the caller skip the WorkArea.
	 */
	private int getWorkAreaCount(XMLHandler handler) throws XMLHandlerException {
		int workareacount = 0;
		xpaths.clear();
		xpathVarTypes.clear();
		xpaths.put("workarea_count", "count(/Menu/WorkArea)");
		xpathVarTypes.put("workarea_count", "String");
		handler.setXpaths(xpaths);
		handler.setXpathReturnTypes(xpathVarTypes);
		HashMap<String, Object> results = handler.processXPath();
		try {
			workareacount = Integer.parseInt(results.get("workarea_count").toString());
		} catch (NumberFormatException ex) {
			System.out.println(MsgHandler.getString("1226",
					"Got Exception while trying to execute xpath function count(/Menu/WorkArea). So, ignoring Tools menu related configuration"));
		}
		return workareacount;
	}

	/**
	 * Same as getWorkAreaCount but counts Tools elements; a result of 0 means the Tools Items are
	 * not read.
	 */
	private int getToolsCount(XMLHandler handler) throws XMLHandlerException {
		int toolscount = 0;
		xpaths.clear();
		xpathVarTypes.clear();
		xpaths.put("tools_count", "count(/Menu/Tools)");
		xpathVarTypes.put("tools_count", "String");
		handler.setXpaths(xpaths);
		handler.setXpathReturnTypes(xpathVarTypes);
		HashMap<String, Object> results = handler.processXPath();
		try {
			toolscount = Integer.parseInt(results.get("tools_count").toString());
		} catch (NumberFormatException ex) {
			System.out.println(MsgHandler.getString("1227",
					"Got Exception while trying to execute xpath function count(/Menu/Tools). So, ignoring Tools menu related configuration"));
		}
		return toolscount;
	}

	/**
	 * Copies the Url-related result lists, plus Id, into the shared list fields. ToggleDefault is
	 * assigned only when the results hold it, and populateMenuBean tests that list for null before
	 * using it.
	 */
	private void getURLTagResults(HashMap<String, Object> results) {
		urlList = (List<String>) results.get("Url");
		toggleValueList = (List<String>) results.get("ToggleValue");
		if (results.get("ToggleDefault") != null)
			toggleDefaultList = (List<String>) results.get("ToggleDefault");
		sessionKeysList = (List<String>) results.get("SessionKeys");
		idList = (List<String>) results.get("Id");
		popUpList = (List<String>) results.get("url_popup");
		toggleList = (List<String>) results.get("url_toggle");
		multipleList = (List<String>) results.get("url_multiple");
		locationList = (List<String>) results.get("url_loc");
		menuBarList = (List<String>) results.get("url_menubar");
		resizeList = (List<String>) results.get("url_resizable");
		sbList = (List<String>) results.get("url_sb");
		statusList = (List<String>) results.get("url_status");
		widthList = (List<String>) results.get("url_width");
		heightList = (List<String>) results.get("url_height");
		leftList = (List<String>) results.get("url_left");
		topList = (List<String>) results.get("url_top");
	}

	/**
	 * Keeps only the first value of each naming element, and stores nothing when the Id is blank
	 * or missing. A later file with the same Id replaces the earlier entry: if two files both name
	 * id main, the one parsed last wins.
	 */
	private void populateNamingResults(Map<String, Object> results) {
		List<String> idList = null;
        List<String> loginSplashList = null;
        List<String> mainTitleList = null;
        List<String> mainNameList = null;
        List<String> mainSplashList = null;
		String menuId = null;
		String loginSplashTmp = null;
        String mainTitleTmp = null;
		String mainNameTmp = null;
		String mainSplashTmp = null;

		idList = (List<String>) results.get("Id");
        loginSplashList = (List<String>) results.get("LoginSplash");
        mainTitleList = (List<String>) results.get("MainTitle");
        mainNameList = (List<String>) results.get("MainName");
        mainSplashList = (List<String>) results.get("MainSplash");
        if (idList != null && !idList.isEmpty()) {
			menuId = (String) idList.get(0);
        }
        if (loginSplashList != null && !loginSplashList.isEmpty()) {
            loginSplashTmp = (String) loginSplashList.get(0);
        }
        if (mainNameList != null && !mainNameList.isEmpty()) {
            mainNameTmp = (String) mainNameList.get(0);
        }
        if (mainTitleList != null && !mainTitleList.isEmpty()) {
            mainTitleTmp = (String) mainTitleList.get(0);
        }
        if (mainSplashList != null && !mainSplashList.isEmpty()) {
            mainSplashTmp = (String) mainSplashList.get(0);
        }
        if (menuId != null && !menuId.trim().isEmpty()) {
            this.namings.put(menuId, new NamingItem(menuId, loginSplashTmp, mainTitleTmp, mainNameTmp, mainSplashTmp));
        }
	}

	// Note: MenuType = 1 means WorkArea and 2 means Tools
	private void populateCoreResults(HashMap<String, Object> results, int menuType) {
		// For the core file, each valid entry either starts a new top-level list or is attached to
		// its parent as a submenu. A repeated top-level id is logged and dropped, so the core
		// leaves one bean per id.
		idList = (List<String>) results.get("Id");
		labelList = (List<String>) results.get("Label");
		parentList = (List<String>) results.get("Parent");
		getURLTagResults(results);
		// Items are handled in file order. A submenu is attached only if its parent Item came
		// earlier; one listed before its parent is rejected by updateParent.
		for (int i = 0; i < idList.size(); i++) {
			// A fresh list is made on each pass, but it is stored only for a top-level bean.
			ArrayList<MenuBean> menuList = new ArrayList<MenuBean>();
			MenuBean bean = new MenuBean();
			if (populateMenuBean(bean, DEFAULT_SOLN_NAME, i, menuType)) {
				if (menuType == 1) {
					if (workAreaMenu.containsKey((Integer) bean.getId())) {
						System.out.println(MessageFormat.format(MsgHandler.getString("1228", "Duplicate Menu ID {0} with Label {1} found in WorkArea. Ignoring the entry"),
								bean.getId(), bean.getLabel()));
					} else {
						if (bean.getParent() != -1)	// It is submenu entry.. So, update the parent
							updateParent(bean);
						else {
							menuList.add(bean);
							workAreaMenu.put(bean.getId(), menuList);
						}
					}
				}
				else {
					if (toolsMenu.containsKey((Integer) bean.getId())) {
						System.out.println(MessageFormat.format(MsgHandler.getString("1229", "Duplicate Menu ID {0} with Label {1} found in Tools. Ignoring the entry"),
								bean.getId(), bean.getLabel()));
					} else {
						if (bean.getParent() != -1)	// It is submenu entry.. So, update the parent
							updateParentToolsMenu(bean);
						else {
							menuList.add(bean);
							toolsMenu.put(bean.getId(), menuList);
						}
					}
				}
			}
		}
	}

	// Note: MenuType = 1 means WorkArea and 2 means Tools
	private void populateSolutionResults(HashMap<String, Object> results, String solutionName, int menuType) {
		// Solution entries also carry operation and Role, and each valid bean is routed by its
		// operation.
		idList = (List<String>) results.get("Id");
		labelList = (List<String>) results.get("Label");
		parentList = (List<String>) results.get("Parent");
		operationList = (List<String>) results.get("item_operation");
		roleList = (List<String>) results.get("Role");
		getURLTagResults(results);
		for (int i = 0; i < idList.size(); i++) {
			MenuBean bean = new MenuBean();
			if (populateMenuBean(bean, solutionName, i, menuType)) {
				// Label should not be empty if the Operation is ADD
				if ((bean.getLabel() == null || bean.getLabel().equals("")) && 
						bean.getOperation().equals("ADD")) {
					System.out.println(MessageFormat.format(MsgHandler.getString("1230", "Label is mandatory for ID {0} in {1} for ADD operation. Ignoring the menu entry"),
							bean.getId(), menuType == 1 ? "WorkArea" : "Tools"));
				} else {
					// Only ADD and MODIFY are matched, and the match is case-sensitive. Any other
					// operation text goes to deleteMenu.
					if (bean.getOperation().equals("ADD")) {	// Operation is ADD
						if (bean.getParent() != -1) 	// It is submenu entry.. So, update the parent!!!
							if (menuType == 1) // WorkArea
								updateParent(bean);
							else	// Tools
							    updateParentToolsMenu(bean);
						else	// create new entry or append to the existing one
							addMenu(bean, menuType);
					}
					else	if (bean.getOperation().equals("MODIFY"))
						modifyMenu(bean, menuType);
					else	// If the operation is delete
						deleteMenu(bean, menuType);
				}
			}
		}
	}

	// Note: MenuType = 1 means WorkArea and 2 means Tools
	private void deleteMenu(MenuBean bean, int menuType) {
    	// Deletes only beans that came from the core file. For a submenu, the first bean listed
    	// under the parent must be core, and the submenu, if found there, must be core too. For a
    	// top-level id, the first bean listed must be core, and then the whole list for that id is
    	// removed.
    	MenuBean deleteBean = null;
    	ArrayList<MenuBean> deleteList = null;
		if (bean.getParent() != -1) {	// If it is submenu...
			if (menuType == 1) // WorkArea
				deleteList = workAreaMenu.get(bean.getParent());
			else	// Tools
				deleteList = toolsMenu.get(bean.getParent());
			// The parent must already have a list, either from the core or from an earlier ADD;
			// otherwise the entry is only logged.
			if (deleteList != null && deleteList.size() != 0) {
				deleteBean = (MenuBean) deleteList.get(0);
				if (!deleteBean.getSolutionName().equals(DEFAULT_SOLN_NAME)) {
					System.out.println(MessageFormat.format(MsgHandler.getString("1231",
							"Parent Menu ID {0} is not in core menu. Deletion of sub menu {1} is invalid. Ignoring the entry..."),
							deleteBean.getId(), bean.getId()));
					return;
				} 
				deleteBean = (MenuBean) deleteBean.getSubMenu(bean.getId());
				if (deleteBean != null) {
					if (!deleteBean.getSolutionName().equals(DEFAULT_SOLN_NAME)) {
						System.out.println(MessageFormat.format(MsgHandler.getString("1232",
								"Sub Menu ID {0} is not in core menu. Deletion is invalid. Ignoring the entry..."), deleteBean.getId()));
						return;
					} 
				}
				// A false result means the first parent bean has no submenu with this id.
				if (((MenuBean) deleteList.get(0)).removeSubMenu((Integer)bean.getId()) == false)
					System.out.println(MessageFormat.format(MsgHandler.getString("1233",
							"The submenu to be deleted {0} for parent {1} does not exist."), bean.getId(), bean.getParent()));
			} else	// If the parent id does not exist.. say error
				System.out.println(MessageFormat.format(MsgHandler.getString("1234",
						"The parent menu id {0} referred by the submenu id to be deleted {1} does not exist."), bean.getParent(), bean.getId()));
		} else {	// Delete the menu itself
			if (menuType == 1) {	// WorkArea
				if (workAreaMenu.containsKey(bean.getId())) {
					deleteBean = ((ArrayList<MenuBean>) workAreaMenu.get(bean.getId())).get(0);
					if (deleteBean != null && !deleteBean.getSolutionName().equals(DEFAULT_SOLN_NAME)) {
						System.out.println(MessageFormat.format(MsgHandler.getString("1235",
								"Menu ID {0} not in core menu. Deletion is invalid. Ignoring the entry..."), deleteBean.getId()));
						return;
					}
					// Removing the key drops every bean listed under it. For example, if a
					// solution added a bean under core id 5, deleting id 5 removes both beans.
					workAreaMenu.remove(deleteBean.getId());
				} else
					System.out.println(MessageFormat.format(MsgHandler.getString("1236",
							"The menu to be deleted {0} does not exist in WorkArea."), bean.getId()));
			} else {	// Tools
				if (toolsMenu.containsKey(bean.getId())) {
					deleteBean = ((ArrayList<MenuBean>) toolsMenu.get(bean.getId())).get(0);
					if (deleteBean != null && !deleteBean.getSolutionName().equals(DEFAULT_SOLN_NAME)) {
						System.out.println(MessageFormat.format(MsgHandler.getString("1235",
								"Menu ID {0} not in core menu. Deletion is invalid. Ignoring the entry..."), deleteBean.getId()));
						return;
					}
					toolsMenu.remove(deleteBean.getId());
				} else
					System.out.println(MessageFormat.format(MsgHandler.getString("1237",
							"The menu to be deleted {0} does not exist in Tools."), bean.getId()));
			}
		}
	}

	// Note: MenuType = 1 means WorkArea and 2 means Tools
	private void modifyMenu(MenuBean bean, int menuType) {
    	// Applies a solution MODIFY in place onto an existing core bean. A submenu is looked up
    	// only under the first bean listed for its parent, and that bean must be core.
    	MenuBean modifyBean = null;
    	ArrayList<MenuBean> modifyList = null;
		if (bean.getParent() != -1) {	// If it is submenu...
			if (menuType == 1) // WorkArea
				modifyList = workAreaMenu.get(bean.getParent());
			else	// Tools
				modifyList = toolsMenu.get(bean.getParent());
			if (modifyList != null && modifyList.size() != 0) {
				modifyBean = (MenuBean) modifyList.get(0);
				if (!modifyBean.getSolutionName().equals(DEFAULT_SOLN_NAME)) {
					System.out.println(MessageFormat.format(MsgHandler.getString("1238",
							"Menu ID {0} is not in core menu. This cannot be modified. Ignoring the entry..."), modifyBean.getId()));
					return;
				} else {
					modifyBean = (MenuBean) modifyBean.getSubMenu(bean.getId());
				}
				if (modifyBean != null) {
					if (!modifyBean.getSolutionName().equals(DEFAULT_SOLN_NAME)) {
						System.out.println(MessageFormat.format(MsgHandler.getString("1240",
								"The menu ID {0} is not a core menu. Modification is not allowed"), modifyBean.getId()));
						return;
					} else  {
						// Copy the new values into the existing bean...
						updateMenuBean(modifyBean, bean);
					}
				} else
					System.out.println(MessageFormat.format(MsgHandler.getString("1239",
							"The submenu id to be modified {0} for parent {1} does not exist."), bean.getId(), bean.getParent()));
			} else	// If the parent id does not exist.. say error
				System.out.println(MessageFormat.format(MsgHandler.getString("958",
						"The parent menu id referred by the submenu id to be modified:: {0} does not exist."), bean.getId()));
		} else {	// Modify the menu itself
			if (menuType == 1)	// WorkArea
				modifyList = workAreaMenu.get(bean.getId());
			else	// Tools
				modifyList = toolsMenu.get(bean.getId());
			// Only the first bean listed for the id is checked and changed.
			if (modifyList != null && modifyList.size() != 0) {
				modifyBean = (MenuBean) modifyList.get(0);
				if (modifyBean.getSolutionName().equals(DEFAULT_SOLN_NAME))
					// Copy the new values into the existing bean...
					updateMenuBean(modifyBean, bean);
				else
					System.out.println(MessageFormat.format(MsgHandler.getString("1240",
							"The menu ID {0} is not a core menu. Modification is not allowed"), modifyBean.getId()));
			} else	// If the menu id does not exist.. say error
				System.out.println(MessageFormat.format(MsgHandler.getString("1241",
						"Menu ID {0} does not exist in {1} for modification. Ignoring menu entry"), bean.getId(), menuType == 1 ? "WorkArea" : "Tools"));
		}
	}

	/**
	 * Label, Url and Role are copied only when the new bean has non-empty text, so a MODIFY can
	 * omit them to keep the core values. The window flags and geometry are always copied. A MODIFY
	 * Item without a Url therefore carries the defaults from populateMenuBean, such as width 700
	 * and height 600 at left 150, top 150, over the core values.
	 */
	private void updateMenuBean(MenuBean oldBean, MenuBean newBean) {
		if (newBean.getLabel() != null && !newBean.getLabel().equals(""))
			oldBean.setLabel(newBean.getLabel());
		// An empty URL keeps the existing one
		if (newBean.getURL() != null && !newBean.getURL().equals(""))
			oldBean.setURL(newBean.getURL());
		
		if (newBean.getRole() != null && !newBean.getRole().equals(""))			
			oldBean.setRole(newBean.getRole());
		
		// Toggle, session keys, toggle value and toggle default are not carried over by this
		// method.
		oldBean.setPopup(newBean.isPopup());
		oldBean.setMultiple(newBean.isMultiple());
		oldBean.setLocation(newBean.getLocation());
		oldBean.setMenubar(newBean.getMenubar());
		oldBean.setResizable(newBean.getResizable());
		oldBean.setScrollbars(newBean.getScrollbars());
		oldBean.setStatus(newBean.getStatus());
		oldBean.setWidth(newBean.getWidth());
		oldBean.setHeight(newBean.getHeight());
		oldBean.setLeft(newBean.getLeft());
		oldBean.setTop(newBean.getTop());	
	}

	// Note: MenuType = 1 means WorkArea and 2 means Tools
	private void addMenu(MenuBean bean, int menuType) {
		// A new id gets its own list. A known id gets the bean appended after the existing ones,
		// so the first bean added stays at index 0, which is the one modifyMenu and deleteMenu
		// check.
		ArrayList<MenuBean> menuList = null;
		// A bean with an already known ID is appended to the existing list.
		if (menuType == 1) { //WorkArea
			if (workAreaMenu.containsKey(bean.getId())) {
				System.out.println(MessageFormat.format(MsgHandler.getString("1242",
						"Adding duplicate menu ID {0} in WorkArea"), bean.getId()));
				menuList = (ArrayList<MenuBean>) workAreaMenu.get(bean.getId());
				menuList.add(menuList.size(), bean);
			}
			else {
				menuList = new ArrayList<MenuBean>();
				menuList.add(0, bean);
				workAreaMenu.put(bean.getId(), menuList);
			}
		} else {	// Tools
			if (toolsMenu.containsKey(bean.getId())) {
				System.out.println(MessageFormat.format(MsgHandler.getString("1243",
						"Adding duplicate menu ID {0} in Tools"), bean.getId()));
				menuList = (ArrayList<MenuBean>) toolsMenu.get(bean.getId());
				menuList.add(menuList.size(), bean);
			}
			else {
				menuList = new ArrayList<MenuBean>();
				menuList.add(0, bean);
				toolsMenu.put(bean.getId(), menuList);
			}
		}
	}

	// Note: MenuType = 1 means WorkArea and 2 means Tools
	private boolean populateMenuBean(MenuBean bean, String solutionName, int i, int menuType) {
		// Fills bean from index i of the shared lists and returns false when the entry must be
		// skipped. That happens for an empty or non-numeric Id, an empty Label in the core file, a
		// non-numeric Parent, or a non-numeric width, height, left or top. An empty string means
		// the value is absent and leaves the bean's field as it was.
		Integer menuId;
		String menuLabel, parentId, role;
		
		//MenuType = 1, represents the WorkArea
        String strMenuType = menuType == 1 ? "WorkArea" : "Tools";

		if (idList.get(i).equals("")) {
			System.out.println(MessageFormat.format(MsgHandler.getString("1244",
					"ID is mandatory in {0}. Ignoring the menu entry"), strMenuType));
			return false;
		}
		try {
			// Integer.valueOf rejects text with spaces or decimals, such as " 12" or "1.5", which
			// lands in the catch.
			menuId = Integer.valueOf((String) idList.get(i));
		} catch (NumberFormatException ex) {
			System.out.println(MessageFormat.format(MsgHandler.getString("1245",
					"ID {0} is not numeric in {1}. Ignoring the menu entry"), idList.get(i), strMenuType));
			return false;
		}
        	bean.setId(menuId);
		// If Label is not present and solution name is CORE, return false
		if (labelList.get(i).equals("") && solutionName.equals(DEFAULT_SOLN_NAME)) {
			System.out.println(MessageFormat.format(MsgHandler.getString("1246",
					"Label is mandatory for ID {0} in {1}. Ignoring the menu entry"), menuId, strMenuType));
			return false;
		}
		// A solution entry may have an empty Label. The MODIFY path then keeps the existing label,
		// and an ADD is rejected in populateSolutionResults.
		menuLabel = (String) labelList.get(i);
		bean.setLabel(menuLabel);

		// An empty Parent leaves the bean's parent untouched. A numeric Parent such as 10 makes
		// the entry a submenu of id 10.
		parentId = (String) parentList.get(i);
		try {
			if (!parentId.equals(""))
				bean.setParent(Integer.valueOf(parentId).intValue());
        } catch (NumberFormatException ex) {
    		System.out.println(MessageFormat.format(MsgHandler.getString("1247",
    				"Parent ID {0} is invalid for ID {1} in {2}. Ignoring the menu entry"), parentId, menuId, strMenuType));
            return false;
        }

		if (!solutionName.equals(DEFAULT_SOLN_NAME)) {	// If solution name is not CORE and have the values in the below list, populate..
			String operation = operationList.get(i);
			if (!operation.equals(""))
				bean.setOperation(operation);
			role = (String) roleList.get(i);
			if (!role.equals(""))
				bean.setRole(role);
		}
		// The solution name decides later whether modify and delete may touch this bean, and which
		// parent bean a submenu joins.
		bean.setSolutionName(solutionName);

		if (!((String) sessionKeysList.get(i)).equals(""))
			bean.setSessionKeys((String) sessionKeysList.get(i));
		
		if (!((String) toggleValueList.get(i)).equals(""))
			bean.setToggleValue((String) toggleValueList.get(i));

		if (toggleDefaultList != null && !((String) toggleDefaultList.get(i)).equals(""))
			bean.setToggleDefault((String) toggleDefaultList.get(i));
		
		if (!((String) urlList.get(i)).equals("")) {
			bean.setURL((String) urlList.get(i));
			// Boolean.parseBoolean gives true only for true in any letter case, so values such as
			// yes or 1 give false.
			if (!((String) popUpList.get(i)).equals(""))
				bean.setPopup(Boolean.parseBoolean((String) popUpList.get(i)));
			if (!((String) toggleList.get(i)).equals(""))
				bean.setToggle(Boolean.parseBoolean((String) toggleList.get(i)));
			if (!((String) multipleList.get(i)).equals(""))
				bean.setMultiple(Boolean.parseBoolean((String) multipleList.get(i)));
			if (!((String) locationList.get(i)).equals(""))
				bean.setLocation(Boolean.parseBoolean((String) locationList.get(i)));
			if (!((String) menuBarList.get(i)).equals(""))
				bean.setMenubar(Boolean.parseBoolean((String) menuBarList.get(i)));
			if (!((String) resizeList.get(i)).equals(""))
				bean.setResizable(Boolean.parseBoolean((String) resizeList.get(i)));
			if (!((String) sbList.get(i)).equals(""))
				bean.setScrollbars(Boolean.parseBoolean((String) sbList.get(i)));
			if (!((String) statusList.get(i)).equals(""))
				bean.setStatus(Boolean.parseBoolean((String) statusList.get(i)));

			// One bad number rejects the whole entry, even if the numbers before it were already
			// set on the bean.
			try {
				if (!((String) widthList.get(i)).equals(""))
					bean.setWidth(Integer.valueOf((String) widthList.get(i)).intValue());
				if (!((String) heightList.get(i)).equals(""))
					bean.setHeight(Integer.valueOf((String) heightList.get(i)).intValue());
				if (!((String) leftList.get(i)).equals(""))
					bean.setLeft(Integer.valueOf((String) leftList.get(i)).intValue());
				if (!((String) topList.get(i)).equals(""))
					bean.setTop(Integer.valueOf((String) topList.get(i)).intValue());
			} catch (NumberFormatException ex) {
				System.out.println(MessageFormat.format(MsgHandler.getString("1248",
						"One of the parameters left, top, width or height is invalid for ID {0} in {1}"), menuId, strMenuType));
				return false;
			}
		} else {
			//If url tag is not present, then assign default values to all the attributes.
			bean.setHeight(DEFAULT_HEIGHT);
			bean.setLeft(DEFAULT_LEFT);
			bean.setWidth(DEFAULT_WIDTH);
			bean.setLocation(DEFAULT_LOCATION);
			bean.setTop(DEFUALT_TOP);
			bean.setScrollbars(DEFAULT_SCROLL);
			bean.setMenubar(DEFAULT_MENUBAR);
			bean.setMultiple(DEFAULT_MULTIPLE);
			bean.setPopup(DEFAULT_POPUP);
			bean.setResizable(DEFAULT_RESIZE);
			bean.setStatus(DEFAULT_STATUS);
		}
		return true;
	}

	/**
	 * Each solution file is handled on its own: naming first, then its WorkArea and Tools Items
	 * when present. An exception is printed and the loop moves on to the next file, so one bad
	 * file does not stop the others. Entries already applied from that file stay applied.
	 */
	public void parseSolutionMenu() {
		XMLHandler handler = null;
		File xmlFile = null;
		String xmlFileName = null;
		String solutionName = null;
		int solutionIndex = 0;

		for (int i=0; i<xmlFileList.length; i++) {
			int parseWorkArea = 0;
			int parseTools = 0;
			handler = null;
			xmlFile = new File(SOLUTION_MENU_DIR + File.separator + xmlFileList[i]);
			xmlFileName = xmlFile.getName();
			// The solution name is the file name up to the first dot; for example, acme.menu.xml
			// gives acme.
			solutionName = (String) xmlFileName.substring(0, xmlFileName.indexOf("."));
			
			try {
				parseNaming(xmlFile);
				// One handler serves the count and Item queries of this file.
				handler = new XMLHandler("DTD", 2);
				handler.setDefaultDTDLocation(SOLUTION_MENU_DIR);
				handler.setXmlFile(xmlFile);
				handler.setValidate(true);
				handler.setPreserveVariableIndex(true);
				handler.setIgnoreMissingTags(true);
				// The count query runs before validate and replaces the shared maps, so the
				// WorkArea XPaths are set only after it.
				solutionIndex = getWorkAreaCount(handler);
				if (solutionIndex > 0) {
					System.out.println(MessageFormat.format("Processing WorkArea in Solution Menu - {0}", xmlFileName));
					populateXPathForSolutionMenu();
					handler.validate();
					HashMap<String, Object> results = handler.processXPath();
					//Menutype represents the WorkArea
					populateSolutionResults(results, solutionName, 1);
					parseWorkArea = 1;
				}
				// Counting Tools again resets the shared maps, which is why the Tools XPaths are
				// populated after this call.
				solutionIndex = getToolsCount(handler);
				if (solutionIndex > 0) {
					System.out.println(MessageFormat.format("Processing Tools in Solution Menu - {0}", xmlFileName));
					populateXPathForToolsSolutionMenu();
					handler.validate();
					HashMap<String, Object> results = handler.processXPath();
					//Menutype represents the Tools
					populateSolutionResults(results, solutionName, 2);
					parseTools = 1;
				}
				// A file with neither section is only logged; its naming entry, if any, is already
				// stored.
				if (parseWorkArea == 0 && parseTools == 0)
					System.out.println(MessageFormat.format(MsgHandler.getString("1249",
							"No WorkArea or Tools menu found in the solution file {0}. Ignoring the solution file"), xmlFileName));
			} catch (Exception ex) {
				System.out.println(MessageFormat.format(MsgHandler.getString("1250",
						"Got exception while trying to process solution menu {0} : {1}"), xmlFile, ex.getMessage()));
				ex.printStackTrace();
			}
		}
	}

	// Returns true if the sub menu was added to its parent
	private boolean updateParent(MenuBean bean) {
		// Attaches a WorkArea submenu to one of the beans listed under its parent id. Parent beans
		// with a Url are skipped. The first parent from the same solution takes the submenu;
		// otherwise the first listed bean does, unless a Url parent was seen. A duplicate submenu
		// id under the chosen parent is rejected.
		boolean isUrlPresent = false;
		if (workAreaMenu.containsKey((Integer) bean.getParent()) == false) {
			System.out.println(MessageFormat.format(MsgHandler.getString("1251",
					"Parent Menu ID {0} for menu {1} not present in WorkArea... Ignoring the sub menu entry!!!"),
					bean.getParent(), bean.getId()));
			return false;
		}
		ArrayList<MenuBean> parentBeanList = workAreaMenu.get((Integer) bean.getParent());
		MenuBean parentBean;
		for (int i = 0; i < parentBeanList.size(); i++) {
			parentBean = (MenuBean) parentBeanList.get(i);
			// A parent with a Url cannot hold sub menus
			if (parentBean.getURL() != null) {
				System.out.println(MessageFormat.format(MsgHandler.getString("1253",
						"Parent Menu ID {0} in WorkArea is having an URL tag and hence this submenu entry {1} is ignored!!!"),
						bean.getParent(), bean.getId()));
				isUrlPresent = true;
				continue;
			}
			// Solution names compare ignoring case, so a submenu from Acme joins a parent bean
			// from acme.
			if (parentBean.getSolutionName().equalsIgnoreCase(bean.getSolutionName())) {
				TreeMap<Integer, MenuBean> treeMap = parentBean.getSubMenus();
				if (treeMap.containsKey((Integer) bean.getId())) {
					System.out.println(MessageFormat.format(MsgHandler.getString("1252",
							"Sub Menu ID {0} is a duplicate entry for Parent Menu {1} in WorkArea... Ignoring the menu!!!"),
							bean.getId(), bean.getParent()));
					return false;
				} else
					treeMap.put(bean.getId(), bean);
				return true;
			}
		}
		// Preventing the wrong set of sub menus to be added to the parent 
		if (isUrlPresent) {
			// Reached when at least one parent bean had a Url and none matched by solution. The
			// submenu is dropped rather than falling back to index 0.
			return false;
		} 

		// No parent of the same solution found: add the sub menu to the first parent entry
		MenuBean tempParentBean = (MenuBean) parentBeanList.get(0);
		TreeMap<Integer, MenuBean> treeMap = tempParentBean.getSubMenus();
		if (treeMap.containsKey((Integer) bean.getId())) {
			System.out.println(MessageFormat.format(MsgHandler.getString("1252",
					"Sub Menu ID {0} is a duplicate entry for Parent Menu {1} in WorkArea... Ignoring the menu!!!"),
					bean.getId(), bean.getParent()));
			return false;
		} else
			treeMap.put(bean.getId(), bean);
		return true;

	}

	// Returns true if the sub menu was added to its parent
	private boolean updateParentToolsMenu(MenuBean bean) {
		// Applies the same rules as updateParent, but to toolsMenu and its messages.
		boolean isUrlPresent = false;

		if (toolsMenu.containsKey((Integer) bean.getParent()) == false) {
			System.out.println(MessageFormat.format(MsgHandler.getString("1254",
					"Parent Menu ID {0} for menu {1} not present in Tools... Ignoring the sub menu entry!!!"),
					bean.getParent(), bean.getId()));
			return false;
		}
		
        ArrayList<MenuBean> parentBeanList = toolsMenu.get((Integer) bean.getParent());
        MenuBean parentBean;
		for (int i = 0; i < parentBeanList.size(); i++) {
			// A parent with a Url cannot hold sub menus
			parentBean = (MenuBean) parentBeanList.get(i);
			if (parentBean.getURL() != null) {
				System.out.println(MessageFormat.format(MsgHandler.getString("1256",
						"Parent Menu ID {0} in Tools is having an URL tag and hence this submenu entry {1} is ignored!!!"),
						bean.getParent(), bean.getId()));
				isUrlPresent = true;
				continue;
			}
			if (parentBean.getSolutionName().equalsIgnoreCase(bean.getSolutionName())) {
				TreeMap<Integer, MenuBean> treeMap = parentBean.getSubMenus();
				if (treeMap.containsKey((Integer) bean.getId())) {
					System.out.println(MessageFormat.format(MsgHandler.getString("1255",
							"Sub Menu ID {0} is a duplicate entry for Parent Menu {1} in Tools... Ignoring the menu!!!"),
							bean.getId(), bean.getParent()));
					return false;
				} else
					treeMap.put(bean.getId(), bean);
				return true;
			}
		}
		// Preventing the wrong set of sub menus to be added to the parent 
		if (isUrlPresent) {
			return false;
		} 
		
		// No parent of the same solution found: add the sub menu to the first parent entry
		MenuBean tempParentBean = (MenuBean) parentBeanList.get(0);
		TreeMap<Integer, MenuBean> treeMap = tempParentBean.getSubMenus();
		if (treeMap.containsKey((Integer) bean.getId())) {
			System.out.println(MessageFormat.format(MsgHandler.getString("1257",
					"Sub Menu ID {0} is a duplicate entry in Tools... Ignoring the menu!!!"), bean.getId()));
			return false;
		} else {
			treeMap.put(bean.getId(), bean);
		}
		return true;

	}

	/**
	 * Parses the files found under the MWFM_ETC property and reports only the exception message on
	 * failure. print is not called.
	 */
	public static void main(String[] args) {
		System.out.println("MWFM_ETC is " + System.getProperty("MWFM_ETC"));
		try {
			MenuConfiguration menuConfig = new MenuConfiguration();
			menuConfig.parse();
		} catch (Exception ex) {
			System.out.println("exception is " + ex.getMessage());
		}
	}

	/**
	 * Dumps the naming entries, then every WorkArea and Tools bean under each id, each followed by
	 * its submenus indented with dashes. Fields are separated by |.
	 */
	public void print() {
		System.out.println("Printing Naming information...");
        if (this.namings == null || this.namings.isEmpty())
            System.out.println("No naming information found");
        else {
            for (NamingItem namingItem : this.namings.values())
				System.out.println(namingItem.getId() + "|" + namingItem.getLoginSplash() + "|"
						+ namingItem.getMainName() + "|" + namingItem.getMainSplash());
		}
		
		System.out.println("Printing WorkArea menu information...");
		Iterator<Integer> workAreaKeys = this.workAreaMenu.keySet().iterator();
		while (workAreaKeys.hasNext()) {
			Integer key = (Integer) workAreaKeys.next();
			for (int j=0; j<((ArrayList<MenuBean>) this.workAreaMenu.get(key)).size(); j++) {
				MenuBean bean = (MenuBean) ((ArrayList<MenuBean>) this.workAreaMenu.get(key)).get(j);
				System.out.println(bean.getId() + "|" + bean.getLabel() + "|" + bean.getURL() + "|" + bean.getParent() + "|"+  bean.isPopup() + "|" + bean.getSolutionName()
						+ "|" + bean.getSubMenus().keySet() + "|" + bean.getRole());
				TreeMap<Integer, MenuBean> treeMap = bean.getSubMenus();
				Iterator<Integer> subMenus = treeMap.keySet().iterator();
				while (subMenus.hasNext()) {
					Integer subKey = (Integer) subMenus.next();
					MenuBean subBean = bean.getSubMenu(subKey);
					System.out.println("-------" + subBean.getId() + "|" + subBean.getLabel() + "|" + subBean.getURL() + "|" + subBean.getParent() + "|"+  subBean.isPopup() + "|" + subBean.getSolutionName() + "|" + subBean.getRole());
				}
			}
		}

		System.out.println("Printing Tools menu information...");
		Iterator<Integer> toolsKeys = this.toolsMenu.keySet().iterator();
		while (toolsKeys.hasNext()) {
			Integer key = (Integer) toolsKeys.next();
			for (int j=0; j<((ArrayList<MenuBean>) this.toolsMenu.get(key)).size(); j++) {
				MenuBean bean = (MenuBean) ((ArrayList<MenuBean>) this.toolsMenu.get(key)).get(j);
				System.out.println(bean.getId() + "|" + bean.getLabel() + "|" + bean.getURL() + "|" + bean.getParent() + "|"+  bean.isPopup() + "|" + bean.getSolutionName()
						+ "|" + bean.getSubMenus().keySet() + "|" + bean.getRole());
				TreeMap<Integer, MenuBean> treeMap = bean.getSubMenus();
				Iterator<Integer> subMenus = treeMap.keySet().iterator();
				while (subMenus.hasNext()) {
					Integer subKey = (Integer) subMenus.next();
					MenuBean subBean = bean.getSubMenu(subKey);
					System.out.println("-------" + subBean.getId() + "|" + subBean.getLabel() + "|" + subBean.getURL() + "|" + subBean.getParent() + "|"+  subBean.isPopup() + "|" + subBean.getSolutionName() + "|" + subBean.getRole());
				}
			}
		}
	}

	/**
	 * Replaces each id's list with a copy sorted by label, and records id_label (for example
	 * 10_Admin) for each bean that holds submenus. Putting a new value under an existing key is
	 * not a structural change, so the key iterator stays valid.
	 */
	private void sortWorkAreaMenu() {
		Iterator<Integer> workAreaKeys = this.workAreaMenu.keySet().iterator();
		while (workAreaKeys.hasNext()) {
			Integer key = (Integer) workAreaKeys.next();
			ArrayList<MenuBean> beanList = (ArrayList<MenuBean>) this.workAreaMenu.get(key);
			ArrayList<MenuBean> sortedList = sortArrayList(beanList);
			this.workAreaMenu.put(key, sortedList);
			for (int j=0; j<beanList.size(); j++) {
				MenuBean bean = (MenuBean) beanList.get(j);
				TreeMap<Integer, MenuBean> treeMap = bean.getSubMenus();
				if(treeMap != null && treeMap.size() > 0){
					String menuIdLabel = bean.getId() + "_" + bean.getLabel();
					this.workAreaSubMenuList.add(menuIdLabel);
				}
			}
		}
	}

	/**
	 * Performs the same sort and recording as sortWorkAreaMenu, for toolsMenu and
	 * toolsSubMenuList.
	 */
	private void sortToolsMenu() {
		Iterator<Integer> toolsKeys = this.toolsMenu.keySet().iterator();
		while (toolsKeys.hasNext()) {
			Integer key = (Integer) toolsKeys.next();
			ArrayList<MenuBean> beanList = (ArrayList<MenuBean>) this.toolsMenu.get(key);
			ArrayList<MenuBean> sortedList = sortArrayList(beanList);
			this.toolsMenu.put(key, sortedList);
			for (int j=0; j<beanList.size(); j++) {
				MenuBean bean = (MenuBean) beanList.get(j);
				TreeMap<Integer, MenuBean> treeMap = bean.getSubMenus();
				if(treeMap != null && treeMap.size() > 0){
					String menuIdLabel = bean.getId() + "_" + bean.getLabel();
					this.toolsSubMenuList.add(menuIdLabel);
				}
			}
		}
	}

	/**
	 * Orders beans by label through a TreeMap keyed on the label, so the order follows
	 * String.compareTo. For example, the labels tools, Admin, Zeta come out as Admin, Zeta, tools.
	 * Beans with the same label share one key, and only the last one is kept. A list of zero or
	 * one bean is returned as the same object.
	 */
	public ArrayList<MenuBean> sortArrayList(ArrayList<MenuBean> list) {		
		ArrayList<MenuBean> returnList = new ArrayList<MenuBean>();
		TreeMap<String,MenuBean> innerTreeMap = new TreeMap<String, MenuBean>();
		if(list.size() > 1){
		    MenuBean innerBean = null;
		    for(int i = 0; i < list.size(); i++){
		        innerBean = list.get(i);
		        String tmpLabel = innerBean.getLabel();
		        innerTreeMap.put( tmpLabel, innerBean );
		    }
		    returnList = new ArrayList<MenuBean>(innerTreeMap.values());
		} else {
			returnList = list;
		}
		return returnList;   
    }

	/**
	 * Returns the live list, which is filled only after parse.
	 */
	public ArrayList<String> getWorkAreaSubMenuList() {
		return workAreaSubMenuList;
	}

	public ArrayList<String> getToolsSubMenuList() {
		return toolsSubMenuList;
	}

	/**
	 * Returns the live map, so changes made by callers change this configuration.
	 */
	public TreeMap<Integer, ArrayList<MenuBean>> getWorkAreaMenu() {
		return this.workAreaMenu;
	}

	public TreeMap<Integer, ArrayList<MenuBean>> getToolsMenu() {
		return this.toolsMenu;
	}

    /**
     * Returns null when no naming entry has this id, or when its login splash text was blank.
     */
    public String getLoginSplash(String smId) {
        String loginSplash = null;
        if (this.namings.containsKey(smId))
            loginSplash = this.namings.get(smId).getLoginSplash();
        return loginSplash;
    }

    public String getMainTitle(String smId) {
        String mainTitle = null;
        if (this.namings.containsKey(smId))
            mainTitle = this.namings.get(smId).getMainTitle();
        return mainTitle;
    }

    public String getMainName(String smId) {
        String mainName = null;
        if (this.namings.containsKey(smId))
            mainName = this.namings.get(smId).getMainName();
        return mainName;
    }

    public String getMainSplash(String smId) {
        String mainSplash = null;
        if (this.namings.containsKey(smId))
            mainSplash = this.namings.get(smId).getMainSplash();
        return mainSplash;
    }

    /**
     * Immutable naming record. Blank texts are stored as null, so the getters report them as
     * absent.
     */
    private class NamingItem {
        private final String id;
        private final String loginSplash;
        private final String mainTitle;
        private final String mainName;
        private final String mainSplash;

        private NamingItem(String smId, String loginSplash, String mainTitle, String mainName, String mainSplash) {
            this.id = smId;
            this.loginSplash = loginSplash != null && !loginSplash.trim().isEmpty() ? loginSplash : null;
            this.mainTitle = mainTitle != null && !mainTitle.trim().isEmpty() ? mainTitle : null;
            this.mainName = mainName != null && !mainName.trim().isEmpty() ? mainName : null;
            this.mainSplash = mainSplash != null && !mainSplash.trim().isEmpty() ? mainSplash : null;
        }

        public String getId() {
            return this.id;
        }

        public String getLoginSplash() {
            return this.loginSplash;
        }

        public String getMainTitle() {
            return this.mainTitle;
        }

        public String getMainName() {
            return this.mainName;
        }

        public String getMainSplash() {
            return this.mainSplash;
        }
    }
}
