/*
 * Carries out the release prepared by InstanceReleaseAction inside one database transaction.
 * execute finds the node in the session tree stored under "view" plus vi, loads the bean by the
 * PrimaryKey parameter and calls its releaseResource. It then reloads the bean to publish its new
 * __count before committing. With auto-commit off, the finally block rolls back and closes the
 * connection on every path that opened one, so only a full run stays committed.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.InventoryTreeServlet;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.ConstantsFTStruts;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Node;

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

public class InstanceReleaseCommitAction extends Action implements ConstantsFTStruts
{
	public ActionForward execute(ActionMapping mapping,
			 ActionForm form,
			 HttpServletRequest request,
			 HttpServletResponse response)
	throws IOException, ServletException
	{
		// A session without a user attribute is treated as expired and goes to nullSession.
		if (request.getSession() != null && request.getSession().getAttribute("user") != null)  //timeout handling
		{
			String forward = "failure";
			String strVI = request.getParameter("vi");
			String ndid = request.getParameter("ndid");
			TreeInstance tree = (TreeInstance)request.getSession().getAttribute("view"+strVI);
			String datasourceName = request.getParameter("datasource");
			Node node = (Node)tree.getBranch(ndid);
			// Read as a request parameter: the joined key built by the preparation step, e.g.
			// 7||A, passed unchanged to findByPrimaryKey.
			String primaryKey = request.getParameter("PrimaryKey");
			Connection connection = null;
			// A null or empty datasource parameter fails with the no Datasource message; a name
			// that resolves to no data source leaves forward at failure with no error attributes.
			if (datasourceName != null && !datasourceName.equals(""))
			{
				DataSource datasource = InventoryTreeServlet.getDatasource(datasourceName);
				if (datasource != null)
				{
					try
					{
						connection = datasource.getConnection();
						// With auto-commit off, the release and the re-read share one transaction
						// that only the commit below makes permanent.
						connection.setAutoCommit(false);
						Class beanManager = tree.getClass().getClassLoader().loadClass(node.getClassName());
						final Object bean = beanManager.getMethod("findByPrimaryKey",new Class[]{Connection.class, String.class}).invoke(null,new Object[]{connection, primaryKey});
						// releaseResource is an instance method on the loaded bean and must return
						// a Boolean; false ends with Release error, and the finally block rolls
						// the transaction back.
						boolean res = ((Boolean)beanManager.getMethod("releaseResource", new Class[]{Connection.class}).invoke(bean, new Object[]{connection})).booleanValue();
						if(!res)
						{
							request.setAttribute("Inventory_JSP_Error_Action",request.getRequestURI());
							request.setAttribute("Inventory_JSP_Error_Message",
										MsgHandler.getString("470","Release error!"));
							return mapping.findForward(forward);
						}
						// The bean is loaded again on the same connection so the reported count
						// reflects the release made in this still uncommitted transaction.
						final Object updatedBean = beanManager.getMethod("findByPrimaryKey",new Class[]{Connection.class, String.class}).invoke(null,new Object[]{connection, primaryKey});
						final Method get__countMethod = beanManager.getMethod("get__count");
						request.setAttribute("__Current_Count",(Integer)get__countMethod.invoke(updatedBean));
						// Commit comes last, after the count is read; any exception before it
						// skips the commit.
						connection.commit();
						forward = "success";
					}
					catch (SQLException e)
					{
						// Direct SQL failures (getting the connection, turning off auto-commit,
						// committing) land here; SQL errors thrown inside the bean methods arrive
						// wrapped in InvocationTargetException instead.
						request.setAttribute("Inventory_JSP_Error_Action",request.getRequestURI());
						request.setAttribute("Inventory_JSP_Error_Message",
													  MsgHandler.getString("465","There is an error when get datasource connection"));
						if (e.getMessage()!=null)
							request.setAttribute("Inventory_JSP_Exception_Message",e.getMessage().replace('\n',' '));
					}
					catch (NoSuchMethodException e)
					{

						request.setAttribute("Inventory_JSP_Error_Action",request.getRequestURI());
						request.setAttribute("Inventory_JSP_Error_Message",
								  MessageFormat.format(MsgHandler.getString("471","There is no method findByPrimaryKey,releaseResource,get__count in bean: \"{0}\" "),
								  new Object[]{node.getClassName()}));
						if (e.getMessage()!=null)
							request.setAttribute("Inventory_JSP_Exception_Message",e.getMessage().replace('\n',' '));
					}
					catch (IllegalArgumentException e)
					{
						request.setAttribute("Inventory_JSP_Error_Action",request.getRequestURI());
						request.setAttribute("Inventory_JSP_Error_Message",
								MessageFormat.format(MsgHandler.getString("472","The method findByPrimaryKey,releaseResource,get__count has been passed an illegal or inappropriate argument in bean: \"{0}\" "),
								new Object[]{node.getClassName()}));
						if (e.getMessage()!=null)
							request.setAttribute("Inventory_JSP_Exception_Message",e.getMessage().replace('\n',' '));
					}
					catch (InvocationTargetException e)
					{
						request.setAttribute("Inventory_JSP_Error_Action",request.getRequestURI());
						request.setAttribute("Inventory_JSP_Error_Message",
								  MessageFormat.format(MsgHandler.getString("473","There is an error when do findByPrimaryKey,releaseResource,get__count method in bean: \"{0}\" "),
								  new Object[]{node.getClassName()}));
						// The message comes from the exception that the bean method itself threw.
						if (e.getTargetException().getMessage()!=null)
							request.setAttribute("Inventory_JSP_Exception_Message",e.getTargetException().getMessage().replace('\n',' '));
					}
					catch (Exception e)
					{
						request.setAttribute("Inventory_JSP_Error_Action",request.getRequestURI());
						request.setAttribute("Inventory_JSP_Error_Message",
														MsgHandler.getString("469","There is an error when do Release Operation"));
						if (e.getMessage()!=null)
							request.setAttribute("Inventory_JSP_Exception_Message",e.getMessage().replace('\n',' '));
					}
					finally
					{
						try
						{
							if (connection != null)
							{
								// Rollback runs on every path that opened a connection: it undoes
								// the release after a false result or an exception, and after a
								// successful commit nothing uncommitted is left for it to undo.
								connection.rollback();
								connection.close();
							}
						}
						catch (SQLException e)
						{
							//skip
						}
					}
				}
			}
			else
			{
				request.setAttribute("Inventory_JSP_Error_Action",request.getRequestURI());
				request.setAttribute("Inventory_JSP_Error_Message",
						MsgHandler.getString("464","no Datasource"));
				return mapping.findForward(forward);
			}
			return mapping.findForward(forward);
		}
		else
			return mapping.findForward("nullSession");
	}
}
