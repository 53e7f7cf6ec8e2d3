/*
 * Prepares the advanced search page for one tree view instance. It puts the searchable beans with
 * their methods, and the data source, into request attributes. When a storedSearchName parameter
 * is given, it loads that stored search through the session's UserManagementManager, or through
 * StaticUserManagement with the inventory data source if there is none. It then turns the saved
 * criteria into JavaScript calls the page can run to refill and rerun the search. Any exception,
 * or a stored search that is not found, forwards to FAILURE with the error attributes set.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action;

import static com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.TreeViewStructureCodeWriter.escapeJavaScript;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.UserManagementManager;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.InventorySearch;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.StoredSearchData;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.actions.DefinitionSearch;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.ConstantsFTStruts;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AdvancedSearchAction extends Action
	implements ConstantsFTStruts
{
	@Override
	public ActionForward execute(ActionMapping a_actionMapping,
    							 ActionForm a_actionForm,
    							 HttpServletRequest a_request,
    							 HttpServletResponse a_response)
		throws IOException, ServletException
	{
		// set initial forward
		String l_forward = FAILURE;

		if ((a_request.getSession() != null) && (a_request.getSession().getAttribute(USER) != null))
		{
			// This data source is used only for the StaticUserManagement lookup, when the session
			// holds no UserManagementManager.
			DataSource l_dsn = (DataSource) a_request.getSession().getAttribute("dataSourceInventory");
			String l_ndid = a_request.getParameter("ndid");
			String l_viewinstance = a_request.getParameter("vi");
			String l_storedsearchname = a_request.getParameter("storedSearchName");

			// The session key is VIEW followed by the vi parameter; for example vi=2 reads
			// attribute view2. A missing instance leaves the tree and solution names null instead
			// of failing here.
			TreeInstance l_ti = (TreeInstance) a_request.getSession().getAttribute(VIEW + l_viewinstance);
			String l_treename = (l_ti == null) ? null : l_ti.getTd().treeName;
			String l_solutionname = (l_ti == null) ? null : l_ti.getTd().solutionName;

			try
			{
				a_request.setAttribute(ADVANCED_SEARCHED_BEANS, DefinitionSearch.getBeansAndMethods(l_ti, l_ndid));
				a_request.setAttribute(ADVANCED_SEARCHED_DATASOURCE, DefinitionSearch.getDatasource(l_ti));

				// SUCCESS is set before the optional stored search step, so a request without
				// storedSearchName ends successfully here; the stored search branch can still turn
				// it back to FAILURE.
				l_forward = SUCCESS;

				if (l_storedsearchname != null)
				{
					InventorySearch l_storedsearch = null;
					UserManagementManager l_umm = null;

					// get UserManagementManager
					l_umm = (UserManagementManager) a_request.getSession().getAttribute("umm");

					if (l_umm != null)
						l_storedsearch = l_umm.getInventorySearch(l_storedsearchname, l_treename, l_solutionname);
					else
						l_storedsearch = StaticUserManagement.getInventorySearch(l_dsn, l_storedsearchname, l_treename, l_solutionname);

					if (l_storedsearch != null)
					{
						// The saved criteria are parallel arrays in which index i of each array
						// describes one criterion; the length of getFsbeans is used as the count
						// for all of them.
						StoredSearchData l_sd = (StoredSearchData) l_storedsearch.getSearchdataObject();

						// load js vars
						int l_totalscans = l_sd.getFsbeans().length;
						StringBuffer l_jsScripts = new StringBuffer("");

						for (int i = 0; i < l_totalscans; i++)
						{
							String l_sbean = l_sd.getFsbeans()[i];
							String l_sbeanposition = l_sd.getFsbeanpositions()[i];
							String l_sbeanclass = l_sd.getFsbeanclasses()[i];
							String l_sattribute = l_sd.getFsattributes()[i];
							String l_svalue = l_sd.getFsvalues()[i];
							String l_soperator = l_sd.getFsoperators()[i];
							String l_stype = l_sd.getFstype()[i];

							// Each criterion becomes one as.addSearchOption call with its strings
							// escaped for JavaScript: bean, bean class and the attribute twice
							// first, then three value arguments that depend on the operator, then
							// the raw value, operator, type and bean position.
							l_jsScripts.append("as.addSearchOption(");
							l_jsScripts.append("\"").append(escapeJavaScript(l_sbean)).append("\", ");
							l_jsScripts.append("\"").append(escapeJavaScript(l_sbeanclass)).append("\", ");
							l_jsScripts.append("\"").append(escapeJavaScript(l_sattribute)).append("\", ");
							l_jsScripts.append("\"").append(escapeJavaScript(l_sattribute)).append("\", ");

							// For IN the stored value holds several items joined by _;_, so it is
							// split and written as an array; for example a_;_b gives new
							// Array("a", "b"). That array is written twice and followed by an
							// empty string.
							if (l_soperator.equals("IN"))
							{
								StringBuffer l_tmp = new StringBuffer("");
								l_tmp.append("new Array(");
								String[] splitted_in = getValues(l_svalue);
								for (int j = 0; j < splitted_in.length; j++)
								   	l_tmp.append((j == 0) ? "\"" : ", \"").append(escapeJavaScript(splitted_in[j])).append("\"");
								l_tmp.append("), ");
								l_jsScripts.append(l_tmp);
								l_jsScripts.append(l_tmp);
								l_jsScripts.append("\"\", ");
							}
							else if (l_soperator.equals("BETWEEN"))
							{
								// For BETWEEN the value is split on _;_ and the first part is
								// written twice and the second once; for example 1_;_9 gives "1",
								// "1", "9". A value without the separator has no second part, and
								// the index error is caught below as FAILURE.
								String[] splitted_between = getValues(l_svalue);
								l_jsScripts.append("\"").append(escapeJavaScript(splitted_between[0])).append("\", ");
								l_jsScripts.append("\"").append(escapeJavaScript(splitted_between[0])).append("\", ");
								l_jsScripts.append("\"").append(escapeJavaScript(splitted_between[1])).append("\", ");
							}
							else
							{
								// Any other operator writes the single value twice and then an
								// empty string, so every call gets the same number of arguments.
								l_jsScripts.append("\"").append(escapeJavaScript(l_svalue)).append("\", ");
								l_jsScripts.append("\"").append(escapeJavaScript(l_svalue)).append("\", ");
								l_jsScripts.append("\"\", ");
							}

							l_jsScripts.append("\"").append(escapeJavaScript(l_svalue)).append("\", ");
							l_jsScripts.append("\"").append(escapeJavaScript(l_soperator)).append("\", ");
							l_jsScripts.append("\"").append(escapeJavaScript(l_stype)).append("\", ");
							l_jsScripts.append("\"").append(escapeJavaScript(l_sbeanposition)).append("\");\n");
						}

						// search() is appended only when at least one criterion was written, so an
						// empty stored search starts no search.
						if (l_totalscans > 0)
							l_jsScripts.append("search();\n");

						// set request attributes
						a_request.setAttribute("storedSearchName", l_storedsearch.getName());
						a_request.setAttribute("storedSearchDesc", l_storedsearch.getDescription());
						a_request.setAttribute("storedSearchJS", l_jsScripts.toString());
					}
					else
					{
						// umm or InventorySearch not available...
						a_request.setAttribute(ERROR_ACTION, a_request.getRequestURI());
						a_request.setAttribute(ERROR_MESSAGE, MsgHandler.getString("1205", "The User Management Module is unavailable"));

						l_forward = FAILURE;
					}
				}
			}
			catch (Exception e)
			{
				a_request.setAttribute(ERROR_ACTION, a_request.getRequestURI());
				a_request.setAttribute(ERROR_MESSAGE, MsgHandler.getString("1206", "There was an error and the search could not be executed"));
				// A null message is stored as an empty string, and newlines are replaced so the
				// text stays on one line.
				a_request.setAttribute(EXCEPTION_MESSAGE, (e.getMessage() == null) ? "" : e.getMessage().replace('\n', ' '));

				l_forward = FAILURE;
			}
		}
		else
		{
			l_forward = NULL_SESSION;
		}
		return a_actionMapping.findForward(l_forward);
	}

	/**
	 * Splits on the literal separator _;_, which has no regex special characters; a value without
	 * it gives a single element.
	 */
	private String[] getValues(String in)
	{
		return in.split("_;_");
	}
}
