/*
 * Commits a reservation prepared by InstanceReserveAction. It reloads the bean record named by the
 * PrimaryKey parameter and compares its hash with the __HASH_CODE parameter. It then calls the
 * bean class's static reserveResourcePrimaryKey, reloads the record and puts the new __count value
 * in the request. Auto-commit is off, so the work is committed only after every step succeeds, and
 * the finally block rolls back whatever is still uncommitted before closing. Failures forward to
 * failure with Inventory_JSP_* request attributes describing the error.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.InventoryTreeServlet;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.ConstantsFTStruts;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Node;
import com.hp.ov.activator.util.ActivatorUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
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
 * The Struts action class that commits the reservation of a resource.
 * 
 */
public class InstanceReserveCommitAction extends Action implements
		ConstantsFTStruts {

	/**
	 * Returns nullSession without a logged-in user, success only after the commit, and failure in
	 * every other case.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		if (request.getSession() == null
				|| request.getSession().getAttribute("user") == null) {
			return mapping.findForward("nullSession");
		}

		String forward = "failure";

		String viewInstanceID = request.getParameter("vi");
		String branchID = request.getParameter("ndid");

		TreeInstance treeInstance = (TreeInstance) request.getSession()
				.getAttribute("view" + viewInstanceID);

		String dataSourceName = request.getParameter("datasource");
		
		Node n = (Node) treeInstance.getBranch(branchID);
		//reserve primary key
		String pk = request.getParameter ("PrimaryKey");
		// Together with PrimaryKey above, __HASH_CODE is expected to carry the value
		// InstanceReserveAction stored as a request attribute of the same name.
		String crc =  request.getParameter ("__HASH_CODE");
		
		Connection con = null;
		DataSource ds;
			if (dataSourceName != null && !dataSourceName.equals("")) {
				ds = InventoryTreeServlet.getDatasource(dataSourceName);
				if (ds != null) {
					try {
						con = ds.getConnection();
						// With auto-commit off, the reservation stays uncommitted until
						// con.commit(). Early returns and exceptions leave it to the rollback in
						// finally.
						con.setAutoCommit (false);
						// CRC test
						Class<?> c = treeInstance.getClass().getClassLoader().loadClass (n.getClassName());
						// The record is read again with the same key so its current hash can be
						// compared with the one computed when the reserve screen was prepared.
						Object b = c.getMethod ("findByPrimaryKey", Connection.class, String.class).
							invoke (null, con, pk);
						Long cd = ActivatorUtils.calculateHashValue(b);
						// A different hash means the record changed in the meantime, and the
						// action returns failure with message 476 before reserving anything. A
						// missing __HASH_CODE parameter leaves crc null, so this call throws into
						// the generic catch.
						if (!crc.equals(String.valueOf(cd))) {
							request.setAttribute("Inventory_JSP_Error_Action", request.getRequestURI());
							request.setAttribute("Inventory_JSP_Error_Message", MsgHandler.getString("476", "CRC check error!"));
							// Returning from inside the try still runs the finally block, which
							// rolls back and closes the connection.
							return mapping.findForward(forward);
						}
						
						// A null result counts as a refused reservation. The rollback in finally
						// then discards anything the call changed on this connection.
						Object reb = c.getMethod ("reserveResourcePrimaryKey", Connection.class, String.class).
							invoke (null, con, pk);
						if (reb == null) {
							request.setAttribute("Inventory_JSP_Error_Action", request.getRequestURI());
							request.setAttribute("Inventory_JSP_Error_Message", MsgHandler.getString("477", "Reserve error!"));
							return mapping.findForward(forward);
						}
						
						// The record is reloaded after reserving so the count put in the request
						// is the one after the reservation.
						b = c.getMethod ("findByPrimaryKey", Connection.class, String.class).
							invoke (null, con, pk);
						Integer cur_count = (Integer)c.getMethod ("get__count").invoke(b);
						
						request.setAttribute("__Current_Count", cur_count);
						// The commit comes last, after the count is read, so an exception in any
						// earlier step leaves nothing committed.
						con.commit();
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
								MessageFormat.format(MsgHandler.getString("478","There is no method" +
									" findByPrimaryKey,reserveResourcePrimaryKey,get__count in bean: \"{0}\" "), 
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
								MessageFormat.format(MsgHandler.getString("479","The method " +
									"findByPrimaryKey,reserveResourcePrimaryKey,get__count has been" +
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
								MessageFormat.format(MsgHandler.getString("480","There is an error when do " +
									"findByPrimaryKey,reserveResourcePrimaryKey,get__count method in bean: \"{0}\" "), 
										n.getClassName()));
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
						if (con != null) {
							try {
								// After a successful commit the rollback has nothing left to undo;
								// on every other path it discards the uncommitted work. Close
								// errors are ignored.
								con.rollback();
								con.close();
							} catch (SQLException ignore) {
							}
						}
					}
				}
			} else {
				// A missing or empty datasource parameter means no connection is opened and
				// message 464 is reported.
				request.setAttribute("Inventory_JSP_Error_Action", request.getRequestURI());
				request.setAttribute("Inventory_JSP_Error_Message", MsgHandler.getString("464", "no Datasource"));
				return mapping.findForward(forward);
			}
		
		// Reached with success after a commit, with failure after a caught exception, or with
		// failure when the data source lookup returned null.
		return mapping.findForward(forward);
	}

}
