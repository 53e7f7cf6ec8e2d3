/*
 * Moves the visible page of one branch's children and reloads that page, and finds where a text
 * search should start. execute first applies a new filter text or a filter reset to the named
 * node. It then sets the node's 1-based current scroll from the requested step and refetches the
 * page unless all children are cached. ScrollStartNumbySearch turns a wildcard search into a
 * pattern and asks the tree for a start position.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.actions;

import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstanceUtils;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeNodeInstance;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.DefNode;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Node;

import java.util.HashMap;

public class Scroll extends BaseAction
{
	/**
	 * Keys of the action parameter map; SCROLL holds TOP, BOTTOM, NEXT, PREVIOUS, REFRESH or a
	 * number.
	 */
	public static final String NAME = "name";
	public static final String SCROLL = "scroll";
	public static final String TOP = "top";
	public static final String BOTTOM = "bottom";
	public static final String NEXT = "next";
	public static final String PREVIOUS = "previous";
	public static final String REFRESH = "refresh";
	public static final String FilterText = "filtertext";
	public static final String FilterReset = "filterReset";
	public static final String SearchScroll = "searchScroll";

	public static TreeInstance execute(TreeInstance instance, HashMap<String, Object> actionParams) throws Exception
	{
		String name = (String) actionParams.get(NAME);
		String scroll = (String) actionParams.get(SCROLL);
		String filterText = (String) actionParams.get(FilterText);
		String filterReset = (String) actionParams.get(FilterReset); 

		Node instanceTreeNode = (Node) instance.getBranch(name);  

		// A filter text turns off caching of all children, so the page refetch below reads the
		// filtered children.
		if(filterText != null)
		{
			instanceTreeNode.setFiltertext(filterText);
			instanceTreeNode.setCacheAllChildren(false);
		}
		// A reset clears the text and recomputes the cache-all flag from the node definition. When
		// caching all, it also reloads the children and marks which of them have children.
		if(filterReset != null && filterReset.equalsIgnoreCase("true"))
		{
			instanceTreeNode.setFiltertext(null);
			instanceTreeNode.setCacheAllChildren(TreeInstanceUtils.resolveCacheAllChildren((DefNode) instance.getTd().getBranch(instanceTreeNode.getBranchType()), instanceTreeNode, instance));

			if (instanceTreeNode.getCacheAllChildren() && instance instanceof TreeNodeInstance)
			{
				TreeNodeInstance treeInstance = (TreeNodeInstance) instance;
				instanceTreeNode.setChildrenInstances(null);
				instanceTreeNode.setChildrenNames(null);

				Node[] childNodeArray = (Node[]) treeInstance.getChildren(instanceTreeNode, instanceTreeNode.getCurrentscroll());
				if (childNodeArray != null && childNodeArray.length > 0)
				{
					for (int j = 0; j < childNodeArray.length; j++)
					{
						treeInstance.checkHasChildren(childNodeArray[j], false);
					}
				}
			}
		}

		if (scroll != null)
		{
			// Any scroll request opens the node; REFRESH keeps the current scroll value and only
			// reloads.
			instanceTreeNode.setExpanded(true);

			if (!scroll.equals(REFRESH))
			{  
				if (scroll.equals(TOP))
				{
					instanceTreeNode.setCurrentscroll(1);
				}
				else if (scroll.equals(NEXT))
				{
					// Example: findbycount 25, page size 10, current 21: NEXT gives 31, which
					// exceeds 25, so the value becomes 25 - 10 + 1 = 16, the last full page.
					instanceTreeNode.setCurrentscroll(instanceTreeNode.getCurrentscroll() + instanceTreeNode.getScroll());
					if (instanceTreeNode.getCurrentscroll() > instanceTreeNode.getFindbycount())
					{
						instanceTreeNode.setCurrentscroll(instanceTreeNode.getFindbycount() - instanceTreeNode.getScroll() + 1);
						if (instanceTreeNode.getCurrentscroll() < 1)
						{
							instanceTreeNode.setCurrentscroll(1);
						}
					}
				}
				else if (scroll.equals(PREVIOUS))
				{
					instanceTreeNode.setCurrentscroll(instanceTreeNode.getCurrentscroll() - instanceTreeNode.getScroll());
					if (instanceTreeNode.getCurrentscroll() < 1)
					{
						instanceTreeNode.setCurrentscroll(1);
					}
				}
				else if (scroll.equals(BOTTOM))
				{
					// BOTTOM shows the last full page, clamped to 1 when findbycount is smaller
					// than one page.
					instanceTreeNode.setCurrentscroll(instanceTreeNode.getFindbycount() - instanceTreeNode.getScroll() + 1);
					if (instanceTreeNode.getCurrentscroll() < 1)
					{
						instanceTreeNode.setCurrentscroll(1);
					}
				}
				else
				{
					// A numeric value is raised to at least 1 and, past findbycount, moved to the
					// last page; a non-numeric value leaves the current scroll unchanged.
					Integer value = instanceTreeNode.getCurrentscroll();
					try
					{
						value = Integer.parseInt(scroll);
						if (value < 1)
						{
							value = 1;
						}
						else if (instanceTreeNode.getFindbycount() < value)
						{
							value = instanceTreeNode.getFindbycount() - instanceTreeNode.getScroll() + 1;
							if (value < 1)
							{
								value = 1;
							}
						}
					}
					catch (NumberFormatException ex)
					{

					}

					instanceTreeNode.setCurrentscroll(value);
				}
			}

			// Without cache-all, only the page at the new scroll value is fetched; with cache-all,
			// the cached array is kept as is.
			if (!instanceTreeNode.getCacheAllChildren() && instance instanceof TreeNodeInstance)
			{
				TreeNodeInstance treeInstance = (TreeNodeInstance) instance;
				instanceTreeNode.setChildrenInstances(null);
				instanceTreeNode.setChildrenNames(null);

				Node[] childNodeArray = (Node[]) treeInstance.getChildren(instanceTreeNode, instanceTreeNode.getCurrentscroll());
				if (childNodeArray != null && childNodeArray.length > 0)
				{
					for (int j = 0; j < childNodeArray.length; j++)
					{
						treeInstance.checkHasChildren(childNodeArray[j], false);
					}
				}
			}
		}
		return instance;
	}

	/*
	 **
	 searchScrollStart for scroll search
	 **
	 */

	public static int ScrollStartNumbySearch(TreeInstance instance, HashMap<String, Object> actionParams) throws Exception 
	{
		int scrollStartNum = -1;
		String name = (String) actionParams.get(NAME);
		String searchScroll = (String) actionParams.get(SearchScroll);

		// Leading % and * are stripped, and the remaining * and ? become % and _. Example:
		// "**ab?c*" becomes "ab_c%".
		while(searchScroll.startsWith("%")|| searchScroll.startsWith("*"))
			searchScroll = searchScroll.substring(1, searchScroll.length());

		String searchScrollText = searchScroll.replace("*", "%").replace("?", "_");

		Node instanceTreeNode = (Node) instance.getBranch(name);

		if(instance instanceof TreeNodeInstance)
		{
			TreeNodeInstance treeNodeInstance = (TreeNodeInstance) instance;
        
			if (searchScrollText != null)
			{
				// The search starts at the current scroll value and is repeated from 0 when that
				// gives a negative result, so matches before the current page are still found. -1
				// is returned for instances that are not a TreeNodeInstance.
				scrollStartNum = treeNodeInstance.getScrollStartNumBySearch(instanceTreeNode, searchScrollText, instanceTreeNode.getCurrentscroll());

				if(scrollStartNum < 0)
				{
					scrollStartNum = treeNodeInstance.getScrollStartNumBySearch(instanceTreeNode, searchScrollText, 0);
				} 
			}
		}

		return scrollStartNum;
	}
}
