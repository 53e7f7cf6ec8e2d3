/*
 * Builds a per-request copy of a workflow definition whose parameter values are resolved against
 * one node of a tree instance. The constructor stores the definition and the node context, and
 * parseDefWorkflow must be called next to fill wkf. Literal values are resolved through
 * TreeInstanceUtils. Values tied to a named db operation are fetched by calling a static finder on
 * the operation's class through reflection and then reading each returned bean through a getter.
 * The public job fields are filled in later by WorkflowThread as the workflow runs.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action;

import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstanceUtils;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Dboperation;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.InventoryException;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Node;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.ParamExtValue;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.ParameterExt;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Workflow;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class StringWorkflow {

	/**
	 * Id assigned by WorkflowList.add, counting from 1; it stays zero until the object is added.
	 */
	public int startingworkflowid;

	public String tab_name;
	public String instance;
	public String nodeId;
	public String OperId;
	public Workflow wkf_def;
	public TreeInstance ti;
	
	/**
	 * Resolved copy that parseDefWorkflow fills and WorkflowThread starts by name; wkf_def itself
	 * is only read.
	 */
	public Workflow wkf;
	public long jobid;
	
	/**
	 * Starts as "notstart" and is set by WorkflowThread to "finished" or "exception".
	 */
	public String jobstatus;
	public Thread workflowThread;
	/**
	 * Holds what WFManager.startAndWaitForJob returns; jobexc holds the exception instead when
	 * that call throws.
	 */
	public HashMap<Object, Object> jobResult;
	public Exception jobexc;
	

	public StringWorkflow(String instance, String nodeId, String OperId, TreeInstance ti, Workflow wkf_def){
		this.instance = instance;
		this.nodeId = nodeId;
		this.OperId = OperId;
		this.ti = ti;
		this.wkf_def = wkf_def;
		wkf = new Workflow();
		jobstatus = "notstart";
	}
	
	
	/**
	 * Copies name, label, method and result, then rebuilds each parameter with its value list set
	 * to null and fills that list by one of two routes.
	 */
	public void parseDefWorkflow() throws InventoryException{
		
		wkf.name = wkf_def.name;
		wkf.label = wkf_def.label;
		wkf.method = wkf_def.method;
		wkf.result = wkf_def.result;

		if (wkf_def.paramext != null){
			wkf.paramext = new ParameterExt[wkf_def.paramext.length];
			for (int i=0; i<wkf_def.paramext.length; i++){
				ParameterExt parameterExt = wkf_def.paramext[i];
				wkf.paramext[i] = new ParameterExt(parameterExt.beanType, parameterExt.paramType, parameterExt.dateType, parameterExt.editable, parameterExt.dropdown, parameterExt.name, parameterExt.displayName, parameterExt.description, parameterExt.dBOperationName, null);
				
				if (parameterExt.value != null){
					
					// Without a db operation, each definition value is an expression resolved
					// against the current node. An entry whose resolution throws is left null, and
					// the array keeps its original length.
					if( parameterExt.dBOperationName == null) {
						
						ParamExtValue[] pev = new ParamExtValue[parameterExt.value.length];
						for (int pev_num=0; pev_num<parameterExt.value.length; pev_num++){
							try{
								String real_value = TreeInstanceUtils.getValue(parameterExt.value[pev_num].value, (Node) ti.getBranch(nodeId), ti);
								pev[pev_num] = new ParamExtValue(parameterExt.value[pev_num].isDefault, real_value);
							}
							catch (Exception e){}
						}
						wkf.paramext[i].value = pev;
					} 
					else{
						// With a db operation, each definition value names a column, and every
						// bean the operation returns adds one non-default value for that column.
						// For example, two column entries over three returned beans give up to six
						// values.
						Vector<ParamExtValue> parameterExtValueList = new Vector<ParamExtValue>();
						for (int pev_num=0; pev_num<parameterExt.value.length; pev_num++){
							String columnName = parameterExt.value[pev_num].value;
						
							
							// The finder is invoked once per column entry, so it is queried again
							// for each one.
							Object[] objList = this._getValueFromDBOperation(i);
							if (objList != null) {
								for (int k = 0; k < objList.length; k++) {
									Object retValue = this._getColumnValueFromDBOper(parameterExt, objList[k], columnName);
									if (retValue instanceof Date){
										// Date values are formatted with the parameter's dateType
										// pattern. Other non-null values go through toString, and a
										// null property value is skipped.
										SimpleDateFormat sdf = new SimpleDateFormat(parameterExt.dateType);
										parameterExtValueList.add(new ParamExtValue(Boolean.valueOf(false), sdf.format(retValue)));
									}
									else if (retValue != null)
										parameterExtValueList.add(new ParamExtValue(Boolean.valueOf(false),retValue.toString()));
								}
							}
						}
						// When no bean yields a value, the parameter keeps the null list it was
						// given when it was copied.
						if (parameterExtValueList.size() > 0){							
							ParamExtValue[] pev = new ParamExtValue[parameterExtValueList.size()];
							parameterExtValueList.copyInto(pev);
							wkf.paramext[i].value = pev;
						}					
					}		
				}
			}
        }
	}

		/*
		 * Resolve value from db operations. 
		 */
		private Object [] _getValueFromDBOperation(int index) throws InventoryException{
			// Looks up the operation named by the parameter at index, calls its static finder
			// through reflection with a fresh connection and the node's key values, and returns
			// the result as an array.
			Object returnValue = null;
			String dbOperationName = null;
	
			{
				// Get dbOperationName from parameterExt at index
				dbOperationName = wkf_def.paramext[index].dBOperationName;
			}
			Dboperation operation = null;
			
			{
				//Get operation definition referred by this parameter  		
				for (int j=0; j< wkf_def.dboperation.length; j++ ){
					if (dbOperationName.equals(wkf_def.dboperation[j].name)) {
						operation = wkf_def.dboperation[j];
						break;
					}	
				}
				// An unknown operation name yields a one-element array holding an empty string
				// instead of an exception.
				if (operation == null) {
					returnValue = new String[1];
					((String[]) returnValue)[0] = "";
					return (Object[]) returnValue;
				}
			}
			
			{
				ClassLoader cl = this.getClass().getClassLoader();
				Class classType = null;
				Method method = null;
				Object[] params = null;
				Connection con = null;		
				
				try
				{	
					con = ti.getDataSource().getConnection();	
					classType = cl.loadClass(operation.className);	
					
					Class[] paramTypes = operation.findBy.type;				
					method = classType.getMethod(operation.findBy.method, paramTypes);
									
					// Slot 0 always receives the connection, whatever key[0] holds, and later
					// slots follow findBy.key. For example, types [Connection, int] with a node
					// value of "42" for the second key give params [con, 42].
					params = new Object[operation.findBy.key.length];
					params[0] = con;
					for(int i = 1; i < operation.findBy.key.length; i++) {
						//the ITL may not provide this key. So check if not null. 
						//Suppose if ITL provides the type but not the key, just exclude this key 
						if (operation.findBy.key[i] != null) {
							Object value = null;
							String strValue = null;
							
							strValue = TreeInstanceUtils.getParameterValue(operation.findBy.key[i], (Node) ti.getBranch(nodeId), ti);
																	
							// A null key or a null type leaves its slot null. So does any type
							// other than the listed primitives, Date and String.
							if(operation.findBy.type[i] != null) {
								if(operation.findBy.type[i] == Integer.TYPE) {
									value = new Integer(strValue);
								} else if(operation.findBy.type[i] == Long.TYPE) {
									value = new Long(strValue);
								} else if(operation.findBy.type[i] == Float.TYPE) {
									value = new Float(strValue);
								} else if(operation.findBy.type[i] == Double.TYPE) {
									value = new Double(strValue);
								} else if(operation.findBy.type[i] == Boolean.TYPE) {
									value = new Boolean(strValue);
								} else if(operation.findBy.type[i] == Date.class) {
									// Dates are read from the node directly rather than parsed
									// from strValue.
									value = TreeInstanceUtils.getValueAsDate(operation.findBy.key[i], (Node) ti.getBranch(nodeId));
								} else if(operation.findBy.type[i] == String.class) {
									value = strValue;
								}
								
								params[i] = value;
							} 										
						}	
					}	
						
					String logParam = "[con";
					if (params != null && params.length > 1)
					{
						for (int iptr = 1; iptr < params.length; iptr++){
							logParam += ("," + params[iptr]);
						}					
					}
					logParam += "]";
					
					Object tmpObjList = null;
					// The finder is static, so the target is null. An array result is returned as
					// is, a single object is wrapped in a one-element array, and a null result
					// gives null.
					tmpObjList = method.invoke(null, params);
					if (tmpObjList instanceof Object[])
						returnValue = (Object[])tmpObjList;
					else if (tmpObjList != null){
						returnValue = new Object[1];
						((Object[])returnValue)[0] = tmpObjList;
					}
					
				}
				catch(Exception e)
				{	
					throw new InventoryException("Error looking for findBy Parameter Value:" + e, e);
					
				}	
				finally {
					if (con != null) {
						try {
							con.close();
						} catch(SQLException e) { }
					}
				}	
			}
			
			return (Object[]) returnValue;		
									
		}
		
		/**
		 * Reads one column from a bean returned by the finder by calling the matching no-argument
		 * getter on the operation's class; any reflection failure comes back as
		 * InventoryException.
		 */
		private Object _getColumnValueFromDBOper(ParameterExt parameterExt, Object beanvalue, String columnName ) throws InventoryException {
			String dbOperationName = null;
			Object returnValue = null;
			{
				// Get dbOperationName from parameterExt
				dbOperationName = parameterExt.dBOperationName;
			}
			Dboperation operation = null;

			{
				// Get operation definition referred by this parameter
				for (int j = 0; j < wkf_def.dboperation.length; j++) {
					if (dbOperationName.equals(wkf_def.dboperation[j].name)) {
						operation = wkf_def.dboperation[j];
						break;
					}
				}
			}

			{
				ClassLoader cl = this.getClass().getClassLoader();
				Class classType = null;
				Method method = null;

				try {
					
					classType = cl.loadClass(operation.className);
					method = classType.getMethod(_getGetterMethodName(columnName), new Class[] {});
					returnValue = method.invoke(beanvalue, (Object[])null);					

				} 
				catch (Exception e) {
					throw new InventoryException(
							"Error when get value from DBOperation:" + e, e);
				}
			}

			return returnValue;
		}

		/*
		 * Get the getter method for a given attribute.
		 */
		private static String _getGetterMethodName(String attribute) {
			// Upper-cases the first character and lower-cases the rest, so "NODE_ID" becomes
			// "getNode_id" and "firstName" becomes "getFirstname". An empty attribute throws
			// StringIndexOutOfBoundsException.
			return "get" + Character.toUpperCase(attribute.charAt(0))
					+ attribute.substring(1).toLowerCase();
		}

	
}
