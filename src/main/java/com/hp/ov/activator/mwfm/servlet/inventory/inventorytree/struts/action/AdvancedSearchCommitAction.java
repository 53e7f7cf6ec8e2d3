/*
 * Runs an advanced search submitted from the form. It builds one search method per criterion from
 * the form's parallel arrays and attaches each to the bean with the matching position. The beans
 * come from DefinitionSearch for the tree view instance and node. The search then runs over the
 * beans from the lowest used position onward. A non-empty result goes into the session under the
 * form's tab name, with the column names under the tab name plus colnames; a null or empty result
 * forwards to NO_RESULT. Each caught failure type sets its own error message and leaves the
 * forward at FAILURE.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.actions.DefinitionSearch;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.actions.DefinitionSearchBean;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.actions.DefinitionSearchMethod;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.ConstantsFTStruts;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.form.InventoryTreeForm;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AdvancedSearchCommitAction extends Action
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
			try
			{
				InventoryTreeForm l_atf = (InventoryTreeForm) a_actionForm;
				String l_ndid = l_atf.getNdid();
				String l_viewinstance = l_atf.getVi();

   				// The key is VIEW followed by the vi value, the same scheme AdvancedSearchAction
   				// uses.
   				TreeInstance l_ti = (TreeInstance) a_request.getSession().getAttribute(VIEW + l_viewinstance);

   				String[] fsbeans = l_atf.getFsbeans();
   				String[] fsbeanpositions = l_atf.getFsbeanpositions();
   				String[] fsattributes = l_atf.getFsattributes();
   				String[] fsvalues = l_atf.getFsvalues();
   				String[] fsoperators = l_atf.getFsoperators();
   				String[] fstype = l_atf.getFstype();
   				String[] allfsattributes = l_atf.getAllfsattributes();

   				List<DefinitionSearchBean> definitionSearchBeans = DefinitionSearch.getBeansWithoutMethods(l_ti, l_ndid);

   				// Records the smallest bean position named in the criteria. The search later takes
   				// subList from this value as a list index, so a smallest position of 2 searches
   				// from the third bean onward.
   				int minBeanPosition = Integer.MAX_VALUE;
   				for (int i = 0; i < fsbeans.length; i++)
   				{
   					// The list-of-values argument is set only when the type is exactly
   					// Listofvalues, with that exact case; any other type passes null.
   					DefinitionSearchMethod m = new DefinitionSearchMethod(fsattributes[i], fstype[i], (fstype[i].equals("Listofvalues")) ? "Listofvalues" : null, fsoperators[i], fsvalues[i]);
   					// Positions arrive as strings; a non-numeric one throws NumberFormatException,
   					// which the general catch handles.
   					int mbp = Integer.parseInt(fsbeanpositions[i]);

   					if (mbp < minBeanPosition)
   						minBeanPosition = mbp;

   					// Criteria with the same position go into the same bean's method list, so two
   					// criteria on position 1 give that bean two methods.
   					_getBean(definitionSearchBeans, mbp).methods.add(m);
   				}

   				// exec search
   				ArrayList l_ar = DefinitionSearch.execSearch(definitionSearchBeans.subList(minBeanPosition,definitionSearchBeans.size()), l_ti, l_ndid);

   				// Check result
   				if (l_ar != null && !l_ar.isEmpty())
   				{
   					// set active tab and colnames
   					a_request.getSession().setAttribute(l_atf.getTabname(), l_ar);

   					// Column names are stored only when the form sent allfsattributes. They are
   					// copied in order into a String array under the tab name plus colnames; for
   					// example tab results gives resultscolnames.
   					if (allfsattributes != null)
   					{
   						Vector<String> l_cnames = new Vector<String>();
   						for (int i = 0; i < allfsattributes.length; i++)
   							l_cnames.add(allfsattributes[i]);
   						String[] c= new String[l_cnames.size()];
   						l_cnames.copyInto(c);
   						a_request.getSession().setAttribute(l_atf.getTabname() + "colnames", c);
   					}

   					l_forward = SUCCESS;
   				}
   				else
   				{
   					// Null and empty results both lead here, and the session's tab attribute is
   					// left as it was.
   					l_forward = NO_RESULT;
   				}
            }
            catch (SQLException e)
            {
            	// None of the catch blocks change l_forward, so every error path returns FAILURE;
            	// EXCEPTION_MESSAGE is set only when the message is non-null.
            	a_request.setAttribute(ERROR_ACTION, a_request.getRequestURI());
            	a_request.setAttribute(ERROR_MESSAGE, MsgHandler.getString("454", "There is a SQL error when do Advanced Search"));
            	if (e.getMessage() != null)
	        		a_request.setAttribute(EXCEPTION_MESSAGE, e.getMessage().replace('\n', ' '));
            }
            catch (NoSuchMethodException e)
            {
            	a_request.setAttribute(ERROR_ACTION, a_request.getRequestURI());
            	a_request.setAttribute(ERROR_MESSAGE, MsgHandler.getString("455", "Can not found method"));
            	if (e.getMessage() != null)
	        		a_request.setAttribute(EXCEPTION_MESSAGE, e.getMessage().replace('\n', ' '));
            }
            catch (IllegalArgumentException e)
            {
            	a_request.setAttribute(ERROR_ACTION, a_request.getRequestURI());
            	a_request.setAttribute(ERROR_MESSAGE, MsgHandler.getString("456", "The method has been passed illegal or inappropriate arguments"));
            	if (e.getMessage() != null)
	        		a_request.setAttribute(EXCEPTION_MESSAGE, e.getMessage().replace('\n', ' '));
            }
            catch (InvocationTargetException e)
            {
            	a_request.setAttribute(ERROR_ACTION, a_request.getRequestURI());
            	a_request.setAttribute(ERROR_MESSAGE, MsgHandler.getString("1207", "The findby method couldn't be invoked in bean"));
            	// For a reflective call the message is read from the wrapped target exception, not
            	// from the InvocationTargetException itself.
            	if (e.getTargetException().getMessage() != null)
	        		a_request.setAttribute(EXCEPTION_MESSAGE, e.getTargetException().getMessage().replace('\n', ' '));
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            	a_request.setAttribute(ERROR_ACTION, a_request.getRequestURI());
            	a_request.setAttribute(ERROR_MESSAGE, MsgHandler.getString("1208", "The Advanced Search couldn't be executed successfully"));
            	if (e.getMessage() != null)
            		a_request.setAttribute(EXCEPTION_MESSAGE, e.getMessage().replace('\n', ' '));
            }
        }
        else
        {
            l_forward = NULL_SESSION;
        }

		return a_actionMapping.findForward(l_forward);
	}

	/**
	 * Linear scan for the bean whose position field equals pos; returns null when no bean matches.
	 */
	private DefinitionSearchBean _getBean(List<DefinitionSearchBean> definitionSearchBeans, int pos)
	{
		DefinitionSearchBean dsb = null;

		int l_scans = definitionSearchBeans.size();
		for (int i = 0; i < l_scans; i++)
		{
			dsb = definitionSearchBeans.get(i);
			if (dsb.position == pos)
				return dsb;
		}

		return null;
	}
}
