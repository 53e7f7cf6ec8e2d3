/*
 * Prepares the reserve screen for one branch of an inventory tree view. After the session check,
 * it finds the branch's node in the tree instance stored in the session and asks the node's bean
 * class, through reflection, whether it supports reserve. It then loads the bean record over a
 * connection from the named data source. The record's primary key, a hash of the loaded bean and
 * its current __count value go into request attributes; InstanceReserveCommitAction reads
 * PrimaryKey and __HASH_CODE back as request parameters. Most failure paths forward to failure
 * with Inventory_JSP_* attributes describing the error.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.InventoryTreeServlet;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstanceUtils;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.ConstantsFTStruts;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Node;
import com.hp.ov.activator.util.ActivatorUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The Struts action class that prepares reserving a resource.
 * 
 */
public class InstanceReserveAction extends Action implements
		ConstantsFTStruts {

	/**
	 * Returns nullSession when no user is logged in, and failure by default. It returns success
	 * only after the bean record has been loaded and its key, hash and count stored in the
	 * request.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		// The servlet API's getSession() creates a session when none exists, so in practice the
		// user attribute decides whether the request counts as logged in.
		if (request.getSession() == null
				|| request.getSession().getAttribute("user") == null) {
			return mapping.findForward("nullSession");
		}

		String forward = "failure";

		// vi selects the tree instance kept in the session under "view" plus vi, and ndid names
		// the branch within that tree.
		String viewInstanceID = request.getParameter("vi");
		String branchID = request.getParameter("ndid");

		TreeInstance treeInstance = (TreeInstance) request.getSession()
				.getAttribute("view" + viewInstanceID);

		String dataSourceName = request.getParameter("datasource");
		
		// decide is this branch support Reserve
		Node n = (Node) treeInstance.getBranch(branchID);
		try {
			// The node's class is resolved by name and its supportReleaseReserve method is invoked
			// with a null target, so it has to be static. A class that cannot be loaded, a missing
			// method or a non-static method all end in the catch below with a failure forward.
			Class<?> cls = Class.forName(n.getClassName());
			Method method = cls.getMethod("supportReleaseReserve");
			Boolean r = (Boolean) method.invoke(null);
			// Message 452 names the branch, not the bean class, so the user sees which tree branch
			// refused the operation.
			if (!r) {
				forward = "failure";   // bean is not support reserve operation!
				request.setAttribute("Inventory_JSP_Error_Action",request.getRequestURI());
				request.setAttribute("Inventory_JSP_Exception_Message", MessageFormat.format(MsgHandler.getString("452", "Bean {0} does not support reserve."), n.getBranchName()));
				return  mapping.findForward(forward);
			}
		} catch (Exception e) {
			forward = "failure";
			request.setAttribute("Inventory_JSP_Error_Action",request.getRequestURI());
			request.setAttribute("Inventory_JSP_Error_Message", MsgHandler.getString("474", "There is an error."));
			request.setAttribute("Inventory_JSP_Exception_Message",
					e.getMessage() == null ? "" : e.getMessage().replace(
							'\n', ' '));
			return mapping.findForward(forward);
		}
		
		{
			Connection con = null;
			DataSource ds = null;
			// A missing or empty datasource parameter skips every database step and reports
			// message 464, leaving forward at failure.
			if (dataSourceName != null && !dataSourceName.equals("")) {
				ds = InventoryTreeServlet.getDatasource(dataSourceName);
				if (ds != null) {
					try {
						// The connection opened here is closed in the finally block whatever
						// happens inside this try.
						con = ds.getConnection();
						// build the primary key from the request parameters
						Class<?> c = treeInstance.getClass().getClassLoader().loadClass (n.getClassName());
						// The key is the request values of the bean's primary key fields, joined
						// by "||" in field order. For fields [a, b] with a=7 and b=x the key
						// becomes "7||x". When the field array is null the key stays the empty
						// string.
						String pk = "";
						String arys[] = TreeInstanceUtils.getBeanPrimaryKeyFields(n);
						if (arys != null) {
							for (String ary : arys) {
								if (pk.isEmpty())
									pk = request.getParameter (ary);
								else
									pk += "||" + request.getParameter(ary);
							}
						}
						// The joined key is kept in the request so the commit step can send the
						// same key back.
						request.setAttribute("PrimaryKey", pk);
						
						// findByPrimaryKey is called statically with the open connection and the
						// joined key.
						Object b = c.getMethod ("findByPrimaryKey", Connection.class, String.class).
							invoke (null, con, pk);
						
						// The hash of the record as loaded now lets the commit step tell whether
						// the record changed before the reservation is made.
						Long crc = ActivatorUtils.calculateHashValue(b);
						request.setAttribute("__HASH_CODE", String.valueOf(crc));
						
						// get__count is an instance method, so a null bean from findByPrimaryKey
						// makes invoke throw, and the generic catch handles it.
						Integer cur_count = (Integer)c.getMethod ("get__count").invoke(b);
						
						request.setAttribute("__Current_Count", cur_count);

						forward = "success";
					} catch (SQLException sqle) {
						// There is an error; set error parameters and forward
						// to
						// failure.
						
						forward = "failure";
						request.setAttribute("Inventory_JSP_Error_Action",request
										.getRequestURI());
						
						request.setAttribute("Inventory_JSP_Error_Message", 
								MsgHandler.getString("465", "There is an error when get datasource connection"));
						// Newlines are replaced by spaces so the exception message stays on one
						// line.
						if (sqle.getMessage() != null)
							request.setAttribute("Inventory_JSP_Exception_Message",
									sqle.getMessage().replace('\n', ' '));
					}catch (NoSuchMethodException sqle) {
						// There is an error; set error parameters and forward
						// to
						// failure.
						
						forward = "failure";
						request.setAttribute("Inventory_JSP_Error_Action",request
										.getRequestURI());
						
						request.setAttribute("Inventory_JSP_Error_Message", 
								MessageFormat.format(MsgHandler.getString("1216","There is no method " +
										"getPrimaryKeyFieldsNamesStatic,findByPrimaryKey,get__count in bean: \"{0}\" "), 
										n.getClassName()));
						if (sqle.getMessage() != null)
							request.setAttribute("Inventory_JSP_Exception_Message",
									sqle.getMessage().replace('\n', ' '));
					}catch (IllegalArgumentException sqle) {
						// There is an error; set error parameters and forward
						// to
						// failure.
						
						forward = "failure";						
						request.setAttribute("Inventory_JSP_Error_Action",request
										.getRequestURI());
						
						request.setAttribute("Inventory_JSP_Error_Message",
								MessageFormat.format(MsgHandler.getString("1217","The method " +
										"getPrimaryKeyFieldsNamesStatic,findByPrimaryKey,get__count has been" +
										" passed an illegal or inappropriate argument in bean: \"{0}\" "), 
										n.getClassName()));
						if (sqle.getMessage() != null)
							request.setAttribute("Inventory_JSP_Exception_Message",
									sqle.getMessage().replace('\n', ' '));
					}catch (InvocationTargetException sqle) {
						// There is an error; set error parameters and forward
						// to
						// failure.
						
						forward = "failure";
						
						request.setAttribute("Inventory_JSP_Error_Action",request
										.getRequestURI());
						
						request.setAttribute("Inventory_JSP_Error_Message",
								MessageFormat.format(MsgHandler.getString("1218","There is an error when do " +
										"getPrimaryKeyFieldsNamesStatic,findByPrimaryKey,get__count method in bean: \"{0}\" "), 
										n.getClassName()));
						// A reflective call wraps the bean's own exception, so the message shown
						// is taken from the wrapped target exception.
						if (sqle.getTargetException().getMessage() != null)
							request.setAttribute("Inventory_JSP_Exception_Message",
									sqle.getTargetException().getMessage().replace('\n', ' '));
						
					} catch (Exception e) {
						forward = "failure";
						
						request.setAttribute("Inventory_JSP_Error_Action",request
										.getRequestURI());
						
						request.setAttribute("Inventory_JSP_Error_Message", MsgHandler.getString("475", "There is an error when do Reserve Operation"));

						if (e.getMessage() != null)
							request.setAttribute("Inventory_JSP_Exception_Message",
									e.getMessage().replace('\n', ' '));

					} finally {
						// Close errors are ignored so they cannot replace the forward already
						// chosen.
						if (con != null) {
							try {
								con.close();
							} catch (SQLException ignore) {
							}
						}
					}
				}
			} else {
				request.setAttribute("Inventory_JSP_Error_Action", request.getRequestURI());
				request.setAttribute("Inventory_JSP_Error_Message", MsgHandler.getString("464", "no Datasource"));
			}
		}
		// Reached with success, or with failure after a caught exception, after the no-datasource
		// branch, or when the data source lookup returned null.
		return mapping.findForward(forward);

	}

}
