/*
 * Prepares the release of an inventory object chosen in a stored tree instance, without changing
 * it yet. execute finds the node by ndid in the session tree stored under "view" plus vi and asks
 * the node's bean class, through reflection, whether it supports release. It then loads the bean
 * by primary key from the named data source. The joined primary key, a hash of the loaded bean and
 * its current count are passed on as request attributes. Each failure sets error request
 * attributes and ends on the failure forward.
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

public class InstanceReleaseAction extends Action implements ConstantsFTStruts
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
			// Only a complete run of the data source path below changes this to success.
			String forward = "failure";
			String strVI = request.getParameter("vi");
			String ndid = request.getParameter("ndid");
			TreeInstance tree = (TreeInstance)request.getSession().getAttribute("view"+strVI);
			String datasourceName = request.getParameter("datasource");
			Node node = (Node)tree.getBranch(ndid);
			try
			{
				// supportReleaseReserve is called as a static method (null target) and must return
				// a Boolean; beans answering false stop here with a message naming the branch.
				Class nodeClass = Class.forName(node.getClassName());
				boolean releaseReserved = ((Boolean)nodeClass.getMethod("supportReleaseReserve").invoke(null)).booleanValue();
				if(!releaseReserved)
				{
					forward = "failure";
					request.setAttribute("Inventory_JSP_Error_Action",request.getRequestURI());
					request.setAttribute("Inventory_JSP_Exception_Message",
							MessageFormat.format(MsgHandler.getString("451","Bean {0} does not support release."),
																								new Object[]{node.getBranchName()}));
					return mapping.findForward(forward);
				}
			}
			catch (Exception ex)
			{
				// Any failure in the support check, such as an unknown class or a missing
				// supportReleaseReserve, ends the request before a connection is opened.
				forward = "failure";
				request.setAttribute("Inventory_JSP_Error_Action",request.getRequestURI());
				request.setAttribute("Inventory_JSP_Error_Message",
										MsgHandler.getString("463","An error when do release operation."));
				request.setAttribute("Inventory_JSP_Exception_Message",
										 (ex.getMessage()==null?"":ex.getMessage().replace('\n',' ')));
				return mapping.findForward(forward);
			}
			Connection connection = null;   
			// A null or empty datasource parameter fails with the no Datasource message; a name
			// that resolves to no data source leaves forward at failure without setting any error
			// attribute.
			if (datasourceName != null && !datasourceName.equals(""))
			{
				DataSource datasource =InventoryTreeServlet.getDatasource(datasourceName);
				if (datasource != null)
				{
					try
					{
						connection = datasource.getConnection();
						
						// Here the bean class is loaded through the tree's class loader, while the
						// support check above used Class.forName.
						Class beanManager = tree.getClass().getClassLoader().loadClass(node.getClassName());
						String primaryKey = "";
						// Primary key field names come from the node definition; if there are
						// none, the key stays an empty string.
						String [] fieldsName = TreeInstanceUtils.getBeanPrimaryKeyFields(node);

						if (fieldsName!=null)
						{
							for (String fieldName:fieldsName)
							{
								// Field values come from request parameters and are joined with
								// ||, e.g. fields id and zone with id=7 and zone=A give 7||A; a
								// single field gives just its value.
								primaryKey=(primaryKey.isEmpty()?request.getParameter(fieldName):primaryKey +"||"+ request.getParameter(fieldName));
							}							
						}
						// Published under the same name as the PrimaryKey request parameter that
						// the commit action reads.
						request.setAttribute("PrimaryKey", primaryKey);						
						// findByPrimaryKey is invoked statically with the open connection and the
						// joined key string.
						final Object bean = beanManager.getMethod("findByPrimaryKey",new Class[]{Connection.class, String.class}).invoke(null,new Object[]{connection, primaryKey});
						long hashValue;
						// A hash of the bean as loaded now, published as __HASH_CODE next to its
						// current __count value.
						hashValue = ActivatorUtils.calculateHashValue(bean);
						request.setAttribute("__HASH_CODE",String.valueOf(hashValue));
						final Method get__countMethod = beanManager.getMethod("get__count");
						// get__count must return an Integer; otherwise the cast fails and the
						// generic Exception handler reports it.
						request.setAttribute("__Current_Count",(Integer)get__countMethod.invoke(bean));
						forward = "success";
					}
					catch (SQLException e)
					{
					    // SQL errors, including failure to get the connection, keep the failure
					    // forward; the exception text is set only when it is non-null.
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
									MessageFormat.format(MsgHandler.getString("1216","There is no method getPrimaryKeyFieldsNamesStatic,findByPrimaryKey,get__count in bean: \"{0}\" "),
									new Object[]{node.getClassName()}));
						if (e.getMessage()!=null)
							request.setAttribute("Inventory_JSP_Exception_Message",e.getMessage().replace('\n',' '));
					}
					catch (IllegalArgumentException e)
					{
						request.setAttribute("Inventory_JSP_Error_Action",request.getRequestURI());
						request.setAttribute("Inventory_JSP_Error_Message",
								MessageFormat.format(MsgHandler.getString("1217","The method getPrimaryKeyFieldsNamesStatic,findByPrimaryKey,get__count has been passed an illegal or inappropriate argument in bean: \"{0}\" "),
								new Object[]{node.getClassName()}));
						if (e.getMessage()!=null)
							request.setAttribute("Inventory_JSP_Exception_Message",e.getMessage().replace('\n',' '));
					}
					catch (InvocationTargetException e)
					{
						// Exceptions thrown inside the reflected bean methods arrive wrapped, so
						// the message is taken from the target exception.
						request.setAttribute("Inventory_JSP_Error_Action",request.getRequestURI());
						request.setAttribute("Inventory_JSP_Error_Message",
								  MessageFormat.format(MsgHandler.getString("1218","There is an error when do getPrimaryKeyFieldsNamesStatic,findByPrimaryKey,get__count method in bean: \"{0}\" "),
								  new Object[]{node.getClassName()}));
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
							// The connection is closed on every outcome once opened; an error
							// while closing is ignored and does not change the forward.
							if (connection != null) connection.close();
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
