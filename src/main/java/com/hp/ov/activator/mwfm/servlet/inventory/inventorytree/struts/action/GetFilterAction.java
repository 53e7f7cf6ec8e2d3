/*
 * Prepares the filter form for one view of an inventory tree held in the session, then forwards to
 * a page by logical name. The request's instance number picks the TreeInstance stored under "view"
 * plus that number, and that instance's filter definition supplies the fields. The filterName
 * parameter decides what the form shows: the instance's current values, blank values, or a stored
 * filter loaded through the session's user manager or, without one, the static helper. Field
 * choice lists are then filled in place on the Field objects, from built-in yes/no options, tree
 * variables, or bean methods run on a database connection that the finally block closes. Results
 * reach the page only as request attributes.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.UserManagementManager;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.InventoryFilter;
import com.hp.ov.activator.mwfm.engine.module.utils.BeanHelper;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.ConstantsFTStruts;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Field;

import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetFilterAction extends Action implements ConstantsFTStruts {

	/**
	 * Forward names: nullSession when no user is logged in, failure when the view cannot be
	 * filtered or anything throws, and success otherwise.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

			// Starts as success and is overwritten only on the no-session, not-filterable and
			// exception paths.
			String forward = "success";
			Field fil;
			Map fieldsValues = null;
			Connection con = null;
			String filterName = null;
			String actualFilterName = null;
			boolean filterMandatory = false;
			Map filterCriteriaDescriptions = null;
			if (request.getSession() == null || request.getSession().getAttribute("user") == null){
				forward = "nullSession";
			} else {
				String viewNum = request.getParameter("instance");
				Map userFiltersMap = null;
				Field[] fields = null;
				String filterDescription = null;
				String filterCriteria = null;

				// Instance slots are keyed "view" plus the instance number, the same keys the
				// other tree actions write.
				TreeInstance ti = (TreeInstance)request.getSession().getAttribute("view"+viewNum);
				String user = (String) request.getSession().getAttribute("user");
				String treeName = (ti == null) ? null : ti.getTd().treeName;
				String solutionName = (ti == null) ? null : ti.getTd().solutionName;

				try{
					DataSource ds = (DataSource) request.getSession().getAttribute("dataSourceInventory");
					UserManagementManager umm = (UserManagementManager) request.getSession().getAttribute("umm");
				  	// The connection is opened before the filter check so that bean-backed lists
				  	// can query with it; once opened, it is closed in the finally block.
				  	con = ti.getDataSource().getConnection();
					if (ti.mayBeFiltered()) {
						fields = ti.getFilter().getFields();
						filterName = request.getParameter("filterName");
						if ((fields != null) && (fields.length > 0)){
							// actualFilterName holds the filter already applied to the view, with
							// "" for none, so the page can tell it apart from the filter being
							// displayed.
							actualFilterName = (ti.getFilterName() == null) ? "" : ti.getFilterName();
							if (filterName == null){
								// Is the first time that we open a filter in current view. So, keep current data of ti
								fieldsValues = ti.getFilterFieldValues();
								filterDescription = ti.getFilterDescription();
								filterCriteria = ti.getFilterCriteria();
								filterMandatory = ti.isFilterMandatory();
							}
							else {
								// Data to show will be the data of selected filter
								if (filterName.equals(""))
								{	// No filter selected: keep the field names with empty values
									// A fresh map is built so the instance's own value map is not
									// altered; only its keys are reused, each mapped to null.
									fieldsValues = new HashMap();
									Iterator iter = ti.getFilterFieldValues().keySet().iterator();
									while(iter.hasNext())
									    fieldsValues.put(iter.next(), null);
									filterDescription = "";
									filterCriteria = "";
									filterMandatory = false;
								}
								else
								{
									// Data of the new filter
									InventoryFilter info = null;
									// The session's user manager is preferred; the static helper
									// takes the inventory DataSource instead.
									if(umm != null)
										info = umm.getInventoryFilter(filterName, treeName, solutionName);
									else
										info = StaticUserManagement.getInventoryFilter(ds, filterName, treeName, solutionName);

									// When the lookup returns null, the values stay null while
									// filterName keeps the requested name.
									if(info != null){
										fieldsValues = (HashMap)info.getFilterdataObject();
										filterName = info.getName();
										filterDescription = info.getDescription();
										filterCriteria = info.getCriteria();
									}
									// Is the filter mandatory? 
									InventoryFilter[] filters = null;
									if(umm != null)
										filters = umm.getUserAndViewTreeInventoryFilters(user, treeName, solutionName, true);
									else
										filters = StaticUserManagement.getUserAndViewTreeInventoryFilters(ds, user, treeName, solutionName, true);
									// The filter counts as mandatory only when its name appears
									// among the filters fetched with the true flag; a null array
									// leaves it false.
									if (filters != null)
									{
										for (int f=0; f < filters.length; f++)
										{
											if (filterName.equals(filters[f].getName()))
											{
												filterMandatory = true;
												break;
											}
										}
									}
								}
							}

							InventoryFilter[] filters = null;
							// A mandatory filter that has criteria gets no list of alternatives,
							// so userFilters and filterCriteria reach the page as null; otherwise
							// the user's filters for this tree are fetched with the false flag.
							if ((filterMandatory) && (filterCriteria != null) && (!filterCriteria.equals("")))
								filters = null;
							else{
								if(umm != null){
									filters = umm.getUserAndViewTreeInventoryFilters(user, treeName, solutionName, false); // in BD
								}
								else{
									filters = StaticUserManagement.getUserAndViewTreeInventoryFilters(ds, user, treeName, solutionName, false); // in BD
								}
							}
							if (filters != null){
								userFiltersMap = new HashMap();
								filterCriteriaDescriptions = new HashMap();
								for (int f = 0; f < filters.length; f++)
								{
									// Null entries are skipped, and criteria are recorded only
									// when non-empty, so the two maps can differ in keys.
									if (filters[f] != null){
										userFiltersMap.put(filters[f].getName(), filters[f].getName());
										if ((filters[f].getCriteria() != null) && (!filters[f].getCriteria().equals("")))
										{
											filterCriteriaDescriptions.put(filters[f].getName(), filters[f].getCriteria());
										}
									}
								}
							}

							
							for (int i = 0; i < fields.length; i++){
								fil = fields[i];
								// Text and date fields are free input and get no choice list.
								if (!"text".equals(fil.getType()) &&
									!"date".equals(fil.getType()))
								{
									Map listOfValues = fil.getListOfValues();								
									if("checkbox".equals(fil.getType())){
										// A checkbox without its own list gets Yes mapped to
										// "true", No to "false" and None to "", with localized
										// labels, and the list is stored back on the Field object.
										if(listOfValues == null){
											listOfValues = new HashMap();
											listOfValues.put(MsgHandler.getString("14", "Yes"), "true");
											listOfValues.put(MsgHandler.getString("15", "No"), "false");
											listOfValues.put(MsgHandler.getString("1209", "None"), "");
											fil.setListOfValues(listOfValues);
										}									
									}
									else if(listOfValues != null && ! listOfValues.isEmpty() && (fil.getBeanName() == null || fil.getBeanName().equals(""))){
										Iterator iterator = listOfValues.keySet().iterator();
										boolean found = false;
										while(iterator.hasNext() && !found){
											String field = (String)iterator.next();
											Object branchFilter2 = listOfValues.get(field);	
											if(branchFilter2 == null){
												String fieldChoice = _getValue(ti, field);
												listOfValues.put(field, fieldChoice);
											}
											else
												found = true;
										}
										if(!found)
											listOfValues.put(MsgHandler.getString("1209", "None"), "");
									}
									else{
										String beanName = fil.getBeanName();
										if(beanName != null && !beanName.equals("")){
											// The bean class is loaded by name, so an unknown name
											// throws ClassNotFoundException and the request ends
											// in the catch with the Filter exception message.
											BeanHelper helper = new BeanHelper(Class.forName(beanName));
									
											String parameterValue[] = null;
											String[] parameterValues = fil.getParameterValues();
											// Each parameter is resolved through _getValue and
											// prefixed with "constant:" again, so "variable.x"
											// holding "constant:5" becomes "constant:5"; with no
											// parameters the array passed on stays null.
											if (parameterValues != null && parameterValues.length > 0){ 
										    	parameterValue = new String[parameterValues.length]; 
										    	for (int s = 0; s < parameterValues.length; s++){
										    		String value = _getValue(ti, parameterValues[s]);									    		 
										    		parameterValue[s] = "constant:" + value;                                                                        
										    	}
											}
											// The result is cast to an object array, and each
											// element's display string is used as both key and
											// value, so equal strings collapse into one entry.
											Object resultBeanList[] = (Object[])helper.invoke(fil.getMethod(), con, parameterValue);
											// A null or empty result leaves the field's existing
											// list untouched.
											if(resultBeanList != null && resultBeanList.length > 0){ 
												listOfValues = new HashMap();
												for(int r=0; r < resultBeanList.length; r++){
													Class objectClass = resultBeanList[r].getClass();
													String methodName = _getGetter(fil.getAttribute());
	
													// Null class and argument arrays select and call a
													// no-argument getter, and its result is cast to
													// String.
													Method method = objectClass.getMethod(methodName, (Class [])null);
													String data = (String)method.invoke(resultBeanList[r], (Object [])null);
													listOfValues.put(data, data);
												}
												listOfValues.put(MsgHandler.getString("1209", "None"), "");
												fil.setListOfValues(listOfValues);
											}
										}
									}
								}
							}	    	
					    }
					// These attributes are also set when the filter has no fields; in that case
					// fieldsValues, userFilters and filterCriteria stay null.
					request.setAttribute("actualFilterName", actualFilterName);
					request.setAttribute("filterName", filterName);
					request.setAttribute("filterDescription", filterDescription);
					request.setAttribute("mandatory", new Boolean(filterMandatory));
					request.setAttribute("mandatoryFields", ti.getMandatoryFields());
	    	   	request.setAttribute("filterFields", fields);
					request.setAttribute("fieldsValues", fieldsValues);
					request.setAttribute("userFilters", userFiltersMap);
					request.setAttribute("filterCriteria", filterCriteriaDescriptions);
				}
				else
				{
	    		   	// Reached when the view cannot be filtered; notFound and the error message
	    		   	// attribute carry the same localized text.
	    		   	request.setAttribute("notFound", 
								MsgHandler.getString("1211", "Filter fields not found"));
	    		   	forward = "failure";
	    		       	
	    		   	request.setAttribute("Inventory_JSP_Error_Action", request.getRequestURI());
					request.setAttribute("Inventory_JSP_Error_Message", MsgHandler.getString("1211", "Filter fields not found"));
				} 
				} catch (Exception e){
					forward = "failure";
			       	request.setAttribute("notFound", 
								MsgHandler.getString("1212", "Filter exception"));
		        		
			       	request.setAttribute("Inventory_JSP_Error_Action", request.getRequestURI());
					request.setAttribute("Inventory_JSP_Error_Message", MsgHandler.getString("1212", "Filter exception"));
					// Newlines in the exception message become spaces and a null message becomes
					// "", so the page gets a single line.
					request.setAttribute("Inventory_JSP_Exception_Message", (e.getMessage() == null ? "" : e.getMessage().replace('\n',' ')));
				} finally {
					// con stays null if getting the connection failed, so only an opened
					// connection is closed; errors on close are ignored.
					if (con != null) {
						try {
							con.close();
						} catch (SQLException e1) {
							// nothing
						}
					}
				}
			}
			
    	   ActionForward af = mapping.findForward(forward);
		   return af;
		    
	} 
	
	/**
	 * Resolves a value reference. A "constant:" reference yields the text after the prefix, so
	 * "constant:42" gives "42". A "variable." reference is looked up in the tree definition's
	 * variables and returned only when that stored value itself starts with "constant:". An
	 * unknown variable or any other form gives null.
	 */
	private String _getValue (TreeInstance ti, String field){
		String value = null;
		if(field.startsWith("constant:")){
			value = field.substring("constant:".length());
		}
		else if(field.startsWith("variable.")){
			String variableName = field.substring("variable.".length());
			if(ti.getTd().variables.containsKey(variableName)){
				value = (String)ti.getTd().variables.get(variableName);
				if(value.startsWith("constant:"))
					value = value.substring("constant:".length());
				else
					value = null;
			}
			else 
				value = null;
		}
		return value;
	}
	
	/**
	 * Builds a getter name from an attribute: '$' characters become spaces, the ends are trimmed,
	 * the first letter is upper-cased and the rest lower-cased, so "$SITE_NAME$" gives
	 * "getSite_name"; a null attribute falls back to toString.
	 */
	private String _getGetter (String attribute){
		String getter = "toString";
		if(attribute != null){
			attribute = attribute.replace('$',' ').trim();
			getter = "get" + attribute.substring(0, 1).toUpperCase() + attribute.substring(1).toLowerCase();
		}
		return getter;	
	}
}
