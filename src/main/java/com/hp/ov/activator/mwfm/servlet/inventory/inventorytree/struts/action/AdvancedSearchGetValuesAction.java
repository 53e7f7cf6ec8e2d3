/*
 * Fetches the list of values for one bean class in the advanced search. It passes the beanclass,
 * listofvalues and dsn request parameters, together with the session, to
 * DefinitionSearch.getValues and puts the result under ADVANCED_SEARCHED_VALUES. Without a
 * logged-in session it forwards to NULL_SESSION; any exception forwards to FAILURE with the error
 * attributes set.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.actions.DefinitionSearch;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.ConstantsFTStruts;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AdvancedSearchGetValuesAction extends Action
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
			String l_beanclass = a_request.getParameter("beanclass");
			String l_listofvalues = a_request.getParameter("listofvalues");
			String l_dsn = a_request.getParameter("dsn");

			// get values...
			try
			{
				// Parameters are passed as received, so a missing one arrives as null and
				// DefinitionSearch decides how to handle it.
				a_request.setAttribute(ADVANCED_SEARCHED_VALUES, DefinitionSearch.getValues(l_beanclass, l_listofvalues, a_request.getSession(), l_dsn));

				l_forward = SUCCESS;
			}
			catch (Exception e)
			{
				a_request.setAttribute(ERROR_ACTION, a_request.getRequestURI());
				a_request.setAttribute(ERROR_MESSAGE, MsgHandler.getString("459", "An error when get Listofvalue on Advanced Search"));
				// A null message becomes an empty string, and newlines become spaces.
				a_request.setAttribute(EXCEPTION_MESSAGE, (e.getMessage() == null) ? "" : e.getMessage().replace('\n', ' '));
            }
        }
        else
        {
            l_forward = NULL_SESSION;
        }
		return a_actionMapping.findForward(l_forward);
	}
}
