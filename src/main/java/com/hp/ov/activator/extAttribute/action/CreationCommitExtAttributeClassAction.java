/*
 * Handles submission of the extended attribute class creation form: after confirming a logged-in
 * user, it resolves the data source named in the request, copies the form's name and description
 * into a new ExtAttributeClass and stores it for the bean class named in the request in one
 * transaction. Success forwards to "success" with the stored name and a tree refresh flag in the
 * request; each failure forwards to "failure" with an error message key and the request URI for
 * the error page. Any opened connection is closed in the finally block.
 */
package com.hp.ov.activator.extAttribute.action;

import com.hp.ov.activator.extAttribute.ExtAttributeClass;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.InventoryTreeServlet;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This class is called when the form has been completed and the data is saved in the
 * database
 */
public class CreationCommitExtAttributeClassAction extends Action implements
		ExtAttributeClassConstants {
	@Override
	public ActionForward execute(final ActionMapping mapping,
			final ActionForm form, final HttpServletRequest request,
			final HttpServletResponse response) throws IOException,
			ServletException, ParseException, Exception {
		final String FORWARD = FAILURE;

		Connection conn = null;
		// Without a session user nothing else is read; the mapping's null-session forward is
		// returned.
		if (request.getSession() == null
				|| request.getSession().getAttribute(USER) == null) {
			return mapping.findForward(NULL_SESSION);
		}
		String forward = "success";
		try {

			// Extract attributes we will need
			ExtAttributeClassForm extAttributeClassForm = (ExtAttributeClassForm) form;

			String dsName = request.getParameter(DATASOURCE);
			String beanClassName = request.getParameter("beanClassName");

			if (dsName != null && !dsName.equals("")) {
				// get the datasource
				DataSource ds = InventoryTreeServlet.getDatasource(dsName);
				if (ds != null) {
					conn = ds.getConnection();
					// Auto-commit is turned off so the store becomes permanent only at the
					// explicit commit below; if store throws, the commit is skipped.
					conn.setAutoCommit(false); // set commit/rollback mechanism

					ExtAttributeClass extAttributeClassBean = new ExtAttributeClass();

					extAttributeClassBean.setName(extAttributeClassForm
							.getName());
					extAttributeClassBean.setDescription(extAttributeClassForm
							.getDescription());

					// beanClassName comes straight from the request and is passed through to store
					// together with the open connection.
					extAttributeClassBean
							.store(conn, beanClassName);

					conn.commit(); // commit here
					request.setAttribute(NAME_FIELD, ""
							+ extAttributeClassBean.getName());
					// The flag tells the next page to redraw the inventory tree so the new element
					// appears.
					request.setAttribute(REFRESH_TREE, "true"); // fresh tree
																// for the last
																// inserted
																// element
				} else {
					// A data source name that resolves to nothing gets its own message key,
					// separate from a missing or empty name.
					forward = FAILURE;
					request.setAttribute(ERROR_ACTION,
							request.getRequestURI());
					request.setAttribute(ERROR_MESSAGE,
							"datasource.not_found_in_session.errorMessage");
				}

			} else {
				forward = FAILURE;
				request.setAttribute(ERROR_ACTION, request.getRequestURI());
				request.setAttribute(ERROR_MESSAGE, "datasource.empty.errorMessage");
			}

		} catch (SQLException e) {
			forward = FAILURE;
			request.setAttribute(ERROR_ACTION, request.getRequestURI());
			request.setAttribute(ERROR_MESSAGE, "jsp.sql.store.error");
			// Newlines in the driver message are replaced by spaces so it fits on one line in the
			// error page.
			if (e.getMessage() != null)
				request.setAttribute(EXCEPTION_MESSAGE, e.getMessage()
						.replace('\n', ' '));
		} catch (Exception e) {
			e.printStackTrace();
			forward = FAILURE;
			request.setAttribute(ERROR_ACTION, request.getRequestURI());
			request.setAttribute(ERROR_MESSAGE, "jsp.sql.store.error");
			// Non-SQL failures use the same message key but carry the localized exception message,
			// which may be null.
			request.setAttribute(EXCEPTION_MESSAGE, e.getLocalizedMessage());
		} finally {
			try {
				// Close failures are ignored so they cannot replace the forward already chosen.
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}

		return mapping.findForward(forward);

	}
}
