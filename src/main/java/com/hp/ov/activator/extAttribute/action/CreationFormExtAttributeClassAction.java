/*
 * Prepares the extended attribute class creation form. It first loads the class named by the
 * beanClassName parameter and calls its static no-argument supportExtendAttibute method; a false
 * answer forwards to "error", and any failure of that reflective check forwards to "failure". With
 * support confirmed and a resolvable data source, it builds an ExtAttributeClass from the form's
 * name and description and places it in the request under EXTATTRIBUTECLASS_BEAN for the page,
 * forwarding to "success".
 */
package com.hp.ov.activator.extAttribute.action;

import com.hp.ov.activator.extAttribute.ExtAttributeClass;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.InventoryTreeServlet;

import java.io.IOException;
import java.lang.reflect.Method;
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

public class CreationFormExtAttributeClassAction extends Action implements
		ExtAttributeClassConstants {

	@Override
	public ActionForward execute(final ActionMapping mapping,
			final ActionForm form, final HttpServletRequest request,
			final HttpServletResponse response) throws IOException,
			ServletException, ParseException {

		final String FORWARD = FAILURE;
		Connection conn = null;

		if (request.getSession() == null
				|| request.getSession().getAttribute(USER) == null) {
			return mapping.findForward(NULL_SESSION);
		}

		String forward = "success";
		try {
			String beanClassName = request.getParameter("beanClassName");
			try {
				// A missing parameter, an unknown class, an absent method or a non-Boolean result
				// all throw inside this block and land in the catch below.
				Class<?> clazz = Class.forName(beanClassName);
				Method _suppotedExtendedAttributeMethod = clazz.getMethod("supportExtendAttibute");
				// invoke with a null target works only for a static method; a null return fails on
				// unboxing and is caught as well.
				boolean support = (Boolean)_suppotedExtendedAttributeMethod.invoke(null);

				if (support == false ) {
					forward = "error";
					request.setAttribute(ERROR_ACTION, request.getRequestURI());
					request.setAttribute(ERROR_MESSAGE,
							"jsp.error.doNotSupportExtAttribute");
					// The class name is passed as the detail so the page can show which bean type
					// lacks support.
					request.setAttribute(EXCEPTION_MESSAGE, beanClassName);
					return mapping.findForward(forward);
				}
			} catch (Exception e) {
				// This branch sets no ERROR_MESSAGE key, only the request URI and the exception
				// text.
				forward = "failure";
				request.setAttribute(ERROR_ACTION, request.getRequestURI());
				request.setAttribute(EXCEPTION_MESSAGE, e.getMessage());
				return mapping.findForward(forward);
			}

			ExtAttributeClassForm extAttributeClassForm = (ExtAttributeClassForm) form;
			// Extract attributes we will need
			String dsName = request.getParameter(DATASOURCE);

			if (dsName != null && !dsName.equals("")) {
				// get the datasource
				DataSource ds = InventoryTreeServlet.getDatasource(dsName);
				if (ds != null) {
					conn = ds.getConnection();

					String Name = extAttributeClassForm.getName();
					String Description = extAttributeClassForm.getDescription();

					ExtAttributeClass extAttributeClass = new ExtAttributeClass();
					extAttributeClass.setName(Name);
					extAttributeClass.setDescription(Description);
					// The form page reads the prefilled bean from this request attribute.
					request.setAttribute(EXTATTRIBUTECLASS_BEAN, extAttributeClass);
					forward = SUCCESS;
				} else {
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
				// Returning early here still runs the finally block.
				return mapping.findForward(forward);
			}
		} catch (SQLException e) {
			// Only SQLException is caught at this level; getConnection can raise it.
			forward = FAILURE;
			request.setAttribute(ERROR_ACTION, request.getRequestURI());
			request.setAttribute(ERROR_MESSAGE, "jsp.sql.query.error");
			if (e.getMessage() != null)
				request.setAttribute(EXCEPTION_MESSAGE, e.getMessage()
						.replace('\n', ' '));
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}

		return mapping.findForward(forward);

	}

}
