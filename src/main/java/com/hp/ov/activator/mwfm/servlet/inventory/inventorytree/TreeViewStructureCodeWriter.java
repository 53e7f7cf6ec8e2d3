/*
 * Generates JavaScript source text that builds an inventory navigation menu and a list of default
 * trees in the browser. Both public entry points first regroup the "solution||tree" view keys into
 * the static mapTree, which maps each solution to its set of tree names. They then walk that map
 * in the order given by InventoryTreeServlet's sort helpers, looking up each tree's definition in
 * InventoryTreeServlet.treeDefinitonHashMap by the joined key. writeMenus emits the top-level
 * items, the per-tree items from writeMenuItems, a close item, and the getMenuWindow function that
 * its first line calls. That call works even though the declaration is appended last, because
 * JavaScript hoists function declarations.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.inventory.views.TreeViewStructure;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.TreeDefinition;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

/**
 * The class to build parts of Javascript code.
 */
public class TreeViewStructureCodeWriter {
	/**
	 * Rebuilt by reloadMenu at the start of writeMenus and writeDefaultViews, which are
	 * synchronized, so each call reads the grouping of its own structure.
	 */
	public static Map<String, HashMap<String, String>> mapTree;
	/**
	 * Menu labels are resolved once, when the class loads, by message key with an English default,
	 * and are written between double quotes in the generated script.
	 */
	public static final String MENU_INVENTORY       = MsgHandler.getString("145", "Inventory");
	public static final String MENU_VIEWS           = MsgHandler.getString("506", "Class Views");
	public static final String MENU_STORED_SEARCHES = MsgHandler.getString("1170", "Stored Searches");
	public static final String MENU_INSTANCES       = MsgHandler.getString("507", "Instance Views");
	public static final String MENU_STORED_FILTERS  = MsgHandler.getString("1171", "Stored Filters");
	public static final String MENU_CLOSE           = MsgHandler.getString("512", "Close Inventory");

	/**
	 * Write Javascript code for presentation of menus to navigate the tree.
	 * <p>
	 * NOTE: When possible URLencode the URLs so that they can work appropriately even with non-Latin characters.
	 * This is the deal: we first try to encode the URL using UTF-8 encoding scheme and if we cant (very rare case) we append it unencoded.
	 * 
	 * @param structure tree views structure data object
	 * @param basePath base path of the tree actions
	 * @param storedSearchesEnable true will enable stored searches
	 * @param noInstances true will not support tree instances
	 * @param windowId id of the window
	 */
	public static synchronized String writeMenus(TreeViewStructure structure, String basePath, boolean storedSearchesEnable, boolean noInstances, int windowId) {
		// Must run first, because writeMenuItems reads the grouping from mapTree rather than from
		// the structure's view list.
		reloadMenu(structure);

		StringBuffer javascriptText = new StringBuffer("");
		
		// Every item is built against the window that getMenuWindow finds. The quoted ids such as
		// "itp" and "it0" name the items, and variables like fmip and fmi0 serve as parents for
		// later items.
		javascriptText.append("var wdw = getMenuWindow();\n");
		javascriptText.append("var fm = new wdw.FutureMenu(wdw.INVENTORY);\n");
		javascriptText.append("var fmip = new wdw.FutureMenuItem(\"\",\"");javascriptText.append(MENU_INVENTORY);javascriptText.append("\", null, null, null, null, \"itp\", true);\n");
		javascriptText.append("fm.add(fmip);\n");
		javascriptText.append("var fmi0 = new wdw.FutureMenuItem(\"\",\"");javascriptText.append(MENU_VIEWS);javascriptText.append("\", null, null, null, null, \"it0\", true);\n");
		javascriptText.append("fm.add(fmi0);\n");
		// fmi1 is declared only when instances are supported, and writeMenuItems refers to fmi1
		// only under the same noInstances test.
		if(!noInstances){
			javascriptText.append("var fmi1 = new wdw.FutureMenuItem(\"\",\"");javascriptText.append(MENU_INSTANCES);javascriptText.append("\", null, null, null, null, \"it1\", true);\n");
			javascriptText.append("fm.add(fmi1);\n");
		}
		// With a null structure, only the fixed top items and the close item are emitted, even
		// though reloadMenu has filled mapTree from the server's tree definitions.
		if(null != structure) {
			// fmi2 exists in the script only when both conditions hold, so writeMenuItems wraps
			// its stored search items in a typeof fmi2 test.
			if(storedSearchesEnable && structure.hasStoredSearches()) {
				javascriptText.append("var fmi2 = new wdw.FutureMenuItem(\"\",\"");javascriptText.append(MENU_STORED_SEARCHES);javascriptText.append("\", null, null, null, null, \"it2\", true);\n");
				javascriptText.append("fm.add(fmi2);\n");
			}
			if(!noInstances){
				if(structure.hasInstances() && structure.hasStoredFilters()) {
					javascriptText.append("var fmi3 = new wdw.FutureMenuItem(\"\",\"");javascriptText.append(MENU_STORED_FILTERS);javascriptText.append("\", null, null, null, null, \"it3\", true);\n");
					javascriptText.append("fm.add(fmi3);\n");
				}
			}
			javascriptText.append(writeMenuItems(basePath, noInstances, structure));
		}
    	// The close item runs wdw.CLOSE_INVENTORY and hangs under the Inventory root item fmip.
    	javascriptText.append("fm.add(new wdw.FutureMenuItem(\"\",\"");javascriptText.append(MENU_CLOSE);javascriptText.append("\", \"\", wdw.CLOSE_INVENTORY, null, fmip, \"itc\", true));\n");
		javascriptText.append("fm.setItemLeftPos();\n");
		// The window id is inserted as a double-quoted string argument.
		javascriptText.append("fm.write(\"").append(windowId).append("\");\n");
		javascriptText.append(writeLocalizationFunction());
		return javascriptText.toString();
	}

	/**
	 * Returns script lines that append each tree flagged defaultTree to the page's defaultTrees
	 * and defaultTreesLabel arrays, in the same solution and tree order as the menu. If no tree is
	 * flagged, the result is just "\n".
	 */
	public static synchronized String writeDefaultViews(TreeViewStructure structure) {
		reloadMenu(structure);
		String defaultTreeList = "\n";

		int i = 0;
		// The keys are copied into a list so that sortSolutions can order them; iterating the
		// HashMap directly gives no defined order.
		ArrayList<String> solutionList = new ArrayList<String>(mapTree.keySet());
		InventoryTreeServlet.sortSolutions(solutionList);
		while(i < solutionList.size()) {
			String solution = (String)solutionList.get(i);
			String solutionName = InventoryTreeServlet.getTreeSolutionLabel(solution);

			int j = 0;
			HashMap<String, String> map = mapTree.get(solution);
			ArrayList<String> keyList = new ArrayList<String>(map.keySet());
			InventoryTreeServlet.sortTrees(solution, keyList);
			while(j < keyList.size()) {
				String tree = (String)keyList.get(j);
				String treeName = tree;

				// Rejoins the key that addFullName split. A view without "||" was grouped under
				// the empty solution, so it is looked up as "||tree".
				TreeDefinition treeDef = InventoryTreeServlet.treeDefinitonHashMap.get(solution + "||" + tree);
				// For example, a solution label "Net" and a tree named "Routers" give
				// "Net/Routers"; a solution with an empty or null label gives just "Routers".
				if(null != solutionName && !solutionName.equals("")) {
					treeName = treeDef.solutionLabel.getFullLocalizedText() + "/" + treeDef.getTreeName(); 
				} else {
					treeName = treeDef.getTreeName();
				}
				// A 35-character label becomes its first 28 characters plus "...", which is 31
				// characters; a label of exactly 28 characters is kept whole.
				if(treeName.length() > 28) {
					treeName = treeName.substring(0, 28) + "...";
				}

				if(treeDef.defaultTree) {
					// The emitted line joins the single-quoted solution, a double-quoted "||" and
					// the single-quoted tree, so the browser rebuilds the same sol||tree key.
					defaultTreeList += "  defaultTrees[defaultTrees.length]='" + solution + "'+\"||\"+'" + tree + "';\n";
					defaultTreeList += "  defaultTreesLabel[defaultTreesLabel.length]=\"" + treeName + "\";\n";
				}

				j++;
			}

			i++;
		}

		return defaultTreeList;
	}

	/**
	 * returns the javascript code of the function that finds
	 * the window holding the menu code.
	 */
	private static String writeLocalizationFunction(){
		// The emitted function starts from "window" and evaluates the path expression. If
		// FutureMenu.ID is reachable there, it stops; otherwise it moves to the opener window when
		// that is reachable, and else to the parent. It returns the window reached last.
		StringBuffer func = new StringBuffer("\n");
		
		func.append("function getMenuWindow() {\n");
		func.append("  var previous;\n");
		func.append("  var where = \"window\";\n");
		func.append("  var found = false;\n");
		func.append("  do {\n");
		func.append("    try {\n");
		func.append("      eval(where + \".FutureMenu.ID\");\n");
		func.append("      found = true;\n");
		func.append("    } catch (e) {\n");
		func.append("      previous = where;\n");
		func.append("      try {\n");
		func.append("        eval(where + \".opener.window\");\n");
		func.append("        where += \".opener.window\";\n");
		func.append("      } catch (e1) {\n");
		func.append("      where += \".parent\";\n");
		func.append("      }\n");
		func.append("    }\n");
		// At the top window, parent is the window itself, so the walk ends there even when no menu
		// was found.
		func.append("  } while (!found && eval(where) != eval(previous));\n");
		func.append("  return eval(where);\n");
		func.append("}");
		
		return func.toString();
	}

	/**
	 * Escapes a value to be embedded inside a double or single quoted Javascript string literal.
	 */
	public static String escapeJavaScript(String value) {
		// Null comes back as null, so callers can pass unchecked names.
		if(null == value) {
			return value;
		}
		// Sixteen extra characters leave room for a few escapes before the builder has to grow.
		StringBuilder escaped = new StringBuilder(value.length() + 16);
		for(int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch(c) {
				case '\\': escaped.append("\\\\"); break;
				case '"': escaped.append("\\\""); break;
				case '\'': escaped.append("\\'"); break;
				case '\n': escaped.append("\\n"); break;
				case '\r': escaped.append("\\r"); break;
				case '\t': escaped.append("\\t"); break;
				case '<': escaped.append("\\u003C"); break;
				case '>': escaped.append("\\u003E"); break;
				case '&': escaped.append("\\u0026"); break;
				case '\u2028': escaped.append("\\u2028"); break;
				case '\u2029': escaped.append("\\u2029"); break;
				default:
					if(c < 0x20) {
						escaped.append(String.format("\\u%04X", (int) c));
					} else {
						escaped.append(c);
					}
			}
		}
		return escaped.toString();
	}

	/**
	 * Recreate the menu.<br>
	 * The tree views are defined in TreeViewStructure structure.<br>
	 * If the structure is null the trees definitions available 
	 * on the server are used.
	 */
	private static void reloadMenu(TreeViewStructure structure) {
		// The map is replaced rather than cleared, so each call starts from an empty grouping.
		mapTree = new HashMap<String, HashMap<String, String>>();

		// Group the views (sol||tree) by solution
		if(null != structure) {
			Vector<String> views = structure.getTreeViews();
			for(int i=0; i<views.size(); i++) {
				String view = (String)views.get(i);
				addFullName(mapTree, view);
			}
		} else {
			// If the servlet's map is null, mapTree stays empty and the callers emit no tree
			// items.
			if(null != InventoryTreeServlet.treeDefinitonHashMap) {
				Iterator<Entry<String, TreeDefinition>> treeDefinitonHashMapIterator = InventoryTreeServlet.treeDefinitonHashMap.entrySet().iterator();
				while(treeDefinitonHashMapIterator.hasNext()) {
					Entry<String, TreeDefinition> entry = treeDefinitonHashMapIterator.next();
					String view = (String)entry.getKey();
					addFullName(mapTree, view);
				}
			}
		}
	}

	/**
	 * Parse a full name (sol||tree) to create class namespace and tree name.
	 */
	private static void addFullName(Map<String, HashMap<String, String>> mapTree, String fullName) {
		String className = "";
		String treeName = "";

		// The split is at the first "||": "Sol||A||B" gives solution "Sol" and tree "A||B", and
		// "Tree" gives solution "" and tree "Tree".
		if(fullName.indexOf("||") != -1) {
			className = fullName.substring(0,fullName.indexOf("||"));  //$NON-NLS-1$
			treeName = fullName.substring(fullName.indexOf("||")+2);   //$NON-NLS-1$
		} else {
			treeName = fullName;
		}

		// The inner map serves as a set whose values are unused, so duplicate views collapse into
		// one entry.
		if(!mapTree.containsKey(className)) {
			mapTree.put(className, new HashMap<String, String>());
		}
		mapTree.get(className).put(treeName, "");
	}

	/**
	 * Construction menu part.
	 */
	private static String writeMenuItems(String basePath, boolean noInstances, TreeViewStructure structure) {
		// Item ids encode the solution index and the tree index. For example, the third tree of
		// the first sorted solution gets view id "v_solu0_2", a stored search parent "ss_solu0_2"
		// and, for its second search, "ss_solu0_2_1". Child items find their parents by these ids
		// through fm.getFutureItem.
		StringBuffer menuScript = new StringBuffer("\n");

		int i = 0;
		int solutionCount = 0;
		ArrayList<String> solutionList = new ArrayList<String>(mapTree.keySet());
		InventoryTreeServlet.sortSolutions(solutionList);
		while(i < solutionList.size()) {
			String solution = (String)solutionList.get(i);
			String solutionName = InventoryTreeServlet.getTreeSolutionLabel(solution);

			int j = 0;
			HashMap<String, String> map = mapTree.get(solution);
			ArrayList<String> keyList = new ArrayList<String>(map.keySet());
			InventoryTreeServlet.sortTrees(solution, keyList);
			while(j < keyList.size()) {
				String tree = (String)keyList.get(j);
				String treeName = tree;

				TreeDefinition treeDef = InventoryTreeServlet.treeDefinitonHashMap.get(solution + "||" + tree);
				if(null != solutionName && !solutionName.equals("")) {
					treeName = treeDef.solutionLabel.getFullLocalizedText() + "/" + treeDef.getTreeName(); 
				} else {
					treeName = treeDef.getTreeName();
				}
				if(treeName.length() > 28) {
					treeName = treeName.substring(0, 28) + "...";
				}

				// view
				if(treeDef.allowClassView){
					menuScript.append("fm.add(new wdw.FutureMenuItem(\"\",\"");menuScript.append(treeName + "\", \"");
					try {
						menuScript.append(basePath + "/GetTreeDefinitionAction.do?view=" + URLEncoder.encode(solution + "||" + tree, "UTF-8") + "\", ");
					} catch (UnsupportedEncodingException e) {
						menuScript.append(basePath + "/GetTreeDefinitionAction.do?view=" + solution + "||" + tree + "\", ");
					}
					menuScript.append("\"1\", null, fmi0, \"v_solu" + solutionCount + "_" + j + "\", true));\n");

					// stored searches
					if(null != structure) {
						// Stored searches are looked up by the definition's name, not by the
						// sol||tree key.
						String[] storedSearchesNames = structure.getStoredSearchesNames(treeDef.name);
						if(null != storedSearchesNames && storedSearchesNames.length > 0) {
							// Without this runtime test, the script would reference fmi2 when
							// writeMenus did not declare it.
							menuScript.append("if (typeof fmi2 != \"undefined\") {\n");
							menuScript.append("fm.add(new wdw.FutureMenuItem(\"\",\"");menuScript.append(treeName);menuScript.append("\", null, null, null, fmi2, \"ss_solu" + solutionCount + "_" + j + "\", true));\n");

							for(int k = 0; k < storedSearchesNames.length; k++) {
								menuScript.append("fm.add(new wdw.FutureMenuItem(\"\",\"");menuScript.append(escapeJavaScript(storedSearchesNames[k]) + "\", \"");
								try {
									menuScript.append(basePath + "/GetTreeDefinitionAction.do?view=" + URLEncoder.encode(solution + "||" + tree, "UTF-8"));
								} catch (UnsupportedEncodingException e) {
									menuScript.append(basePath + "/GetTreeDefinitionAction.do?view=" + solution + "||" + tree);
								}
								// The search name is URL encoded and then escaped for
								// JavaScript.
								try {
									// After UTF-8 URL encoding, only letters, digits, '.', '-',
									// '*', '_', '+' and '%' remain (for example, "my search"
									// becomes "my+search"). The escape therefore changes nothing
									// here and only matters in the raw fallback.
									menuScript.append("&search=").append(escapeJavaScript(URLEncoder.encode(storedSearchesNames[k], "UTF-8")));
								} catch (UnsupportedEncodingException e) {
									menuScript.append("&search=").append(escapeJavaScript(storedSearchesNames[k]));
								}
								menuScript.append("&defview=true\", ");
								// The parent is the "ss_solu" item added just before this loop,
								// looked up by its id.
								menuScript.append("\"1\", null, fm.getFutureItem(\"ss_solu" + solutionCount + "_" + j + "\"), \"ss_solu" + solutionCount + "_" + j + "_" + k + "\", true));\n");
							}
							menuScript.append("}\n");
						}
					}
				}

				// instance
				if(!noInstances){
					menuScript.append("fm.add(new wdw.FutureMenuItem(\"\",\"");menuScript.append(treeName + "\", \"");
					try {
						menuScript.append(basePath + "/GetTreeInstanceAction.do?view=" + URLEncoder.encode(solution + "||" + tree, "UTF-8") + "\", ");
					} catch (UnsupportedEncodingException e) {
						menuScript.append(basePath + "/GetTreeInstanceAction.do?view=" + solution + "||" + tree + "\", ");
					}
					menuScript.append("\"3\", null, fmi1, \"i_solu" + solutionCount + "_" + j + "\", true));\n");

					// stored filters
					if(null != structure) {
						// Despite the variable name, these are stored filter names for the
						// definition.
						String[] storedSearchesNames = structure.getStoredFiltersNames(treeDef.name);
						if(null != storedSearchesNames && storedSearchesNames.length > 0) {
							menuScript.append("fm.add(new wdw.FutureMenuItem(\"\",\"");menuScript.append(treeName);menuScript.append("\", null, null, null, fmi3, \"sf_solu" + solutionCount + "_" + j + "\", true));\n");

							for(int k = 0; k < storedSearchesNames.length; k++) {
								menuScript.append("fm.add(new wdw.FutureMenuItem(\"\",\"");menuScript.append(escapeJavaScript(storedSearchesNames[k]) + "\", \"");
								try {
									menuScript.append(basePath + "/GetTreeInstanceAction.do?view=" + URLEncoder.encode(solution + "||" + tree, "UTF-8"));
								} catch (UnsupportedEncodingException e) {
									menuScript.append(basePath + "/GetTreeInstanceAction.do?view=" + solution + "||" + tree);
								}
								try {
									// The filter name is passed as filterName and encoded and
									// escaped the same way as a search name.
									menuScript.append("&filterName=").append(escapeJavaScript(URLEncoder.encode(storedSearchesNames[k], "UTF-8")));
								} catch (UnsupportedEncodingException e) {
									menuScript.append("&filterName=").append(escapeJavaScript(storedSearchesNames[k]));
								}
								menuScript.append("&defview=true\", ");
								menuScript.append("\"3\", null, fm.getFutureItem(\"sf_solu" + solutionCount + "_" + j + "\"), \"sf_solu" + solutionCount + "_" + j + "_" + k + "\", true));\n");
							}
						}
					}
				}

				j++;
			}
			
			i++;
			// solutionCount always equals i, so ids follow the sorted solution position.
			solutionCount++;
		}

		return menuScript.toString();
	}	
}
