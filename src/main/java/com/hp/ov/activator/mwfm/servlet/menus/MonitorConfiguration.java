/*
 * Loads the self-monitor tab entries and returns them sorted by id. getTabs calls parse, which
 * fills the static tabBar map from the core menu file and then from each .xml file in the solution
 * menu directory. Each file is read through an XMLHandler configured with XPath expressions held
 * in the static xpaths and xpathVarTypes maps. Every step clears and refills those maps, so the
 * steps only work in the order the code calls them. populateMonitorBean decides which Item
 * elements become MonitorMenuBean entries.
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
import java.util.TreeMap;

/**
 * Builds the self-monitor tab list from the core menu file, then from every solution menu file.
 * The result is cached once the core file has been parsed and is never reloaded after that.
 */
public class MonitorConfiguration implements Constants {
    /**
     * Shared by all parsing steps; each step clears and refills both maps, so their contents are
     * valid only for the step that last filled them.
     */
    private static HashMap<String, String> xpaths;
    private static HashMap<String, String> xpathVarTypes;
    private static final String SOLUTION_MONITOR_DIR = "config" + File.separator + "menus";
    /**
     * These paths are built once at class initialization from the MWFM_ETC property; later changes
     * to the property are not seen. If it is unset, string concatenation puts the text null at the
     * start of each path.
     */
    private static String defaultDtdLocation = System.getProperty(MWFM_ETC) + File.separator + "config";
    private static String coreDtd = System.getProperty(MWFM_ETC) + File.separator + "config" + File.separator + COREMENU_DTD;
    private static String coreFileName = System.getProperty(MWFM_ETC) + File.separator + "config" + File.separator + CORE_MENU_FILE;
    private static String solutionMenuDir = System.getProperty(MWFM_ETC) + File.separator + SOLUTION_MONITOR_DIR;
    private static final String DEFAULT_SOLN_NAME = "CORE";
    /**
     * Null until the core file has been parsed; reset to null when parsing the core file fails.
     */
    private static TreeMap<Integer, MonitorMenuBean> tabBar = null;

    /**
     * Core entries are parsed first, so a solution entry with the same id overwrites them, because
     * populateSolutionResults has no duplicate check. Calls are synchronized, so only one caller
     * builds the maps.
     */
    private static synchronized void parse() throws XMLHandlerException {
        if (tabBar == null) {
            xpathVarTypes = new HashMap();
            xpaths = new HashMap();

            // Created before the core file is parsed because populateCoreResults writes into it.
            tabBar = new TreeMap<Integer, MonitorMenuBean>();
            // Using finally rather than catch lets the core exception reach the caller unchanged
            // while still clearing tabBar; the exception also skips parseSolutionTabBar.
            boolean coreLoaded = false;
            try {
                parseCoreTabBar();
                coreLoaded = true;
            } finally {
                if (!coreLoaded) {
                    tabBar = null;
                }
            }
            // Failures while reading a solution file are caught inside parseSolutionTabBar, so
            // they leave the core entries in place.
            parseSolutionTabBar();
        }
    }

    private static void parseCoreTabBar() throws XMLHandlerException {
        XMLHandler core = null;
        try {
            populateXPathForCoreTabBar();
            // Any failure on the core file propagates to the caller. parse then resets tabBar, so
            // a later call parses again.
            core = new XMLHandler("DTD", 2);
            // The core file gets its DTD named explicitly; solution files below only get a default
            // DTD location.
            core.setDefinitionFile(coreDtd);
            core.setDefaultDTDLocation(defaultDtdLocation);
            core.setXmlFile(new File(coreFileName));
            core.setXpaths(xpaths);
            core.setXpathReturnTypes(xpathVarTypes);
            core.setValidate(true);
            core.setPreserveVariableIndex(true);
            core.setIgnoreMissingTags(true);
            core.validate();
            populateCoreResults(core.processXPath());
        } finally {
            core = null;
        }
    }

    private static void parseSolutionTabBar() {
        int i = 0;
        XMLHandler solution = null;
        // Only names ending in .xml are listed. File.list returns null when the directory does not
        // exist or cannot be read, and then only core tabs are kept.
        String[] files = new File(solutionMenuDir).list(new FileListFilter("xml"));
        if (files == null) {
            return;
        }
        for (i = 0; i < files.length; i++) {
            boolean success = false;
            solution = null;
            File file = new File(solutionMenuDir + File.separator + files[i]);
            String solutionFileName = file.getName();
            // The solution name is the text before the first dot: sales.menu.xml gives sales. The
            // filter guarantees a dot, so indexOf never returns -1 here.
            String solutionName = solutionFileName.substring(0, solutionFileName.indexOf("."));
            try {
                solution = new XMLHandler("DTD", 2);
                solution.setDefaultDTDLocation(solutionMenuDir);
                solution.setXmlFile(file);
                solution.setValidate(true);
                solution.setPreserveVariableIndex(true);
                solution.setIgnoreMissingTags(true);
                // The count query runs before validation, so a file without a SelfMonitor section
                // is skipped without being validated.
                int tabBarCount = getTabBarCount(solution);
                if (tabBarCount > 0) {
                    System.out.println(MessageFormat.format("Processing {0} in Solution Menu - {1}", new Object[] { XPATH_SELFMANAGEMENT, solutionFileName }));
                    // getTabBarCount cleared the shared maps, so the entry XPaths are refilled
                    // here. setXpaths is not called again; the handler was given these same map
                    // objects in getTabBarCount.
                    populateXPathForSolutionTabBar();
                    solution.validate();
                    populateSolutionResults(solution.processXPath(), solutionName);
                    success = true;
                }

                if (!success) {
                    System.out.println(MessageFormat
                            .format(MsgHandler.getString("1575", "No {0} menu found in the solution file {1}. Ignoring the solution file"), new Object[] { XPATH_SELFMANAGEMENT, solutionFileName }));
                }
            } catch (Exception e) {
                System.out.println(MessageFormat.format(MsgHandler.getString("1250", "Got exception while trying to process solution menu {0} : {1}"), new Object[] { file, e.getMessage() }));

                e.printStackTrace();
            } finally {
                solution = null;
            }
        }
    }

    /**
     * Core entries read only Id, Label and Url; Role is read only from solution files.
     */
    private static void populateXPathForCoreTabBar() {
        xpaths.clear();
        xpathVarTypes.clear();
        setCommonXPaths();

        setCommonXPathVarTypes();
    }

    private static void populateXPathForSolutionTabBar() {
        xpaths.clear();
        xpathVarTypes.clear();
        setCommonXPaths();
        setCommonXPathVarTypes();

        xpaths.put(XPATH_ROLE, "/Menu/SelfManagement/SelfMonitor/Item/Role");
        xpathVarTypes.put(XPATH_ROLE, "Array");
    }

    private static void setCommonXPaths() {
        xpaths.put(XPATH_ID, "/Menu/SelfManagement/SelfMonitor/Item/Id");
        xpaths.put(XPATH_LABEL, "/Menu/SelfManagement/SelfMonitor/Item/Label");
        xpaths.put(XPATH_URL, "/Menu/SelfManagement/SelfMonitor/Item/Url");
    }

    /**
     * Array type gives each key a list with one value per Item. The populate methods index all
     * lists with the same i, so they assume the lists line up item by item.
     */
    private static void setCommonXPathVarTypes() {
        xpathVarTypes.put(XPATH_ID, "Array");
        xpathVarTypes.put(XPATH_LABEL, "Array");
        xpathVarTypes.put(XPATH_URL, "Array");
    }

    private static void populateCoreResults(HashMap<String, Object> map) {

        List ids = (List) map.get(XPATH_ID);
        List labels = (List) map.get(XPATH_LABEL);
        List urls = (List) map.get(XPATH_URL);

        // Core items never carry a role; populateMonitorBean ignores the role for CORE anyway.
        String roles = "";

        for (int i = 0; i < ids.size(); i++) {
            MonitorMenuBean secondaryMenu = new MonitorMenuBean();

            boolean result = populateMonitorBean(secondaryMenu, "CORE", (String) ids.get(i), (String) labels.get(i), roles, (String) urls.get(i));

            // populateMonitorBean has already reported the rejected item, so it is just skipped.
            if (!result) {
                System.out.println("cntinue");
            } else if (tabBar.containsKey(Integer.valueOf(secondaryMenu.getId()))) {
                System.out.println(MessageFormat.format(MsgHandler.getString("1576", "Duplicated Menu {0} {1} with {2} {3} found in {4}. Ignoring the entry"), new Object[] { XPATH_ID, Integer.valueOf(secondaryMenu.getId()), XPATH_LABEL, secondaryMenu.getLabel(),
                        XPATH_SELFMANAGEMENT }));
            } else {
                tabBar.put(Integer.valueOf(secondaryMenu.getId()), secondaryMenu);
            }
        }
    }

    private static void populateSolutionResults(HashMap<String, Object> map, String solutionName) {
        List ids = (List) map.get(XPATH_ID);
        List labels = (List) map.get(XPATH_LABEL);
        List roles = (List) map.get(XPATH_ROLE);
        List urls = (List) map.get(XPATH_URL);

        // There is no duplicate check here. A later item or solution file with the same id
        // replaces the earlier entry, and files come in File.list order, which is not specified.
        for (int i = 0; i < ids.size(); i++) {
            MonitorMenuBean secondaryMenu = new MonitorMenuBean();

            boolean result = populateMonitorBean(secondaryMenu, solutionName, (String) ids.get(i), (String) labels.get(i), (String) roles.get(i), (String) urls.get(i));

            if (result) {
                // populateMonitorBean lets an empty label through for solution items, so their
                // mandatory-label check is done here.
                if ((secondaryMenu.getLabel() != null) && (!secondaryMenu.getLabel().equals("")))
                    tabBar.put(Integer.valueOf(secondaryMenu.getId()), secondaryMenu);
                else
                    System.out.println(MessageFormat.format(MsgHandler.getString("1577", "{0} is mandatory for {1} {2} in {3} solution tab. Ignoring the menu entry"),
                            new Object[] { XPATH_LABEL, XPATH_ID, Integer.valueOf(secondaryMenu.getId()), XPATH_SELFMANAGEMENT }));
            }
        }
    }

    private static boolean populateMonitorBean(MonitorMenuBean secondaryMenu, String solutionName, String id, String label, String role, String url) {
        // Concatenating with an empty string turns a null id into the text null, so only an empty
        // id is caught here. A null id is rejected by the numeric check below, since
        // Integer.valueOf throws NumberFormatException for null.
        if (("" + id).equals("")) {
            System.out.println(MessageFormat.format(MsgHandler.getString("1578", "{0} is mandatory in {1} {2}. Ignoring the menu entry"), new Object[] { XPATH_ID, XPATH_ITEM, label }));
            return false;
        }
        try {
            // Id 12 becomes 12, while 1a throws and the item is rejected.
            secondaryMenu.setId(Integer.valueOf(id).intValue());
        } catch (NumberFormatException e) {
            System.out.println(MessageFormat
                    .format(MsgHandler.getString("1579", "{0} {1} is not numeric in {2}. Ignoring the menu entry"), new Object[] { XPATH_ID, id, XPATH_SELFMANAGEMENT }));
            return false;
        }
        // An empty label rejects only CORE items; solution items continue and are checked in
        // populateSolutionResults.
        if (label.equals("")) {

            if (solutionName.equals("CORE")) {
                System.out.println(MessageFormat.format(MsgHandler.getString("1580", "{0} is mandatory for {1} {2} in {3}. Ignoring the menu entry"), new Object[] { XPATH_LABEL, XPATH_ID, id, XPATH_SELFMANAGEMENT }));

                return false;
            }
        }

        secondaryMenu.setLabel(label);
        // The role is set only for solution items with a non-empty role; otherwise the bean's role
        // is left untouched.
        if (!solutionName.equals("CORE")) {
            if (!role.equals("")) {
                secondaryMenu.setRole(role);
            }

        }

        // Core items get the solution name CORE, and solution items get the file name before the
        // first dot.
        secondaryMenu.setSolutionName(solutionName);
        secondaryMenu.setUrl(url);

        return true;
    }

    private static int getTabBarCount(XMLHandler solution) throws XMLHandlerException {
        // Same text as XPATH_WORKAREA_COUNT; it is both the XPath key and the key read back from
        // the result.
        String countName = "workarea_count";

        int count = 0;
        // Clearing drops the XPaths set before, which is why populateXPathForSolutionTabBar
        // refills the maps afterwards.
        xpaths.clear();
        xpathVarTypes.clear();
        xpaths.put(countName, "count(/" + XPATH_MENU + "/" + XPATH_SELFMANAGEMENT + "/" + XPATH_SELFMONITOR + ")");
        xpathVarTypes.put(countName, "String");
        solution.setXpaths(xpaths);
        solution.setXpathReturnTypes(xpathVarTypes);
        HashMap result = solution.processXPath();
        try {
            // A result of 1 parses to 1. Text that parseInt rejects leaves count at 0, so the file
            // is skipped. A missing result makes toString throw, and parseSolutionTabBar catches
            // and logs that.
            count = Integer.parseInt(result.get(countName).toString());
        } catch (NumberFormatException e) {
            System.out
                    .println(MessageFormat.format(MsgHandler.getString("1581", "Got Exception while trying to execute xpath function count(/{0}/{1}). So, ignoring Tools menu related configuration"), new Object[] { XPATH_MENU,
                            XPATH_SELFMANAGEMENT }));
        }

        return count;
    }

    public static ArrayList<MonitorMenuBean> getTabs() throws XMLHandlerException {
        // After the first successful load parse returns at once; after a failed core load the next
        // call tries again.
        parse();
        ArrayList arrayList = new ArrayList();

        // tabBar iterates its keys in ascending order, so each new id is larger than every id
        // already in the list. The inner loop then runs to the end and index equals the list size:
        // ids 9, 2, 5 come out as 2, 5, 9.
        for (Integer id : tabBar.keySet()) {
            int val = id.intValue();
            int index = 0;
            Object bean;
            for (Iterator iterator = arrayList.iterator(); iterator.hasNext();) {
                bean = iterator.next();
                if (val < ((MonitorMenuBean) bean).getId()) {
                    arrayList.add(index, bean);

                    break;
                }

                index++;
            }

            if (index == arrayList.size()) {
                arrayList.add(tabBar.get(new Integer(val)));
            }
        }

        // A new list is built on each call, but it holds the same bean objects as the cached
        // tabBar.
        return arrayList;
    }

    /**
     * Accepts names ending in a dot plus the extension, case-sensitively: menu.xml passes, but
     * menu.XML and menu.xml.bak do not. A null extension accepts every name.
     */
    static class FileListFilter implements FilenameFilter {
        private String extension;

        public FileListFilter(String extension) {
            this.extension = extension;
        }

        public boolean accept(File dir, String name) {
            boolean fileOK = true;

            if (this.extension != null) {
                fileOK &= name.endsWith('.' + this.extension);
            }

            return fileOK;
        }
    }
}
