package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.actions;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.InventoryTreeServlet;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstanceUtils;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.FindBy;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.InventoryException;
import com.hp.ov.activator.utils.Nomenclator;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

/**
 * Definition of a search bean for the inventory tree
 * 
 */
public class DefinitionSearchBean {

	public static final String SEARCH_METHOD = "search";
	public static final String SEARCH_PARAMETER_WRAPPER_METHOD = "searchParameterWrapper";
	public static final String SQL_COLUMN_METHOD = "getSQLColumn";
	public static final String LINKED_SEARCH_METHOD_PREFIX = "linkedSearch";
	public static final String LINKED_SEARCH_PARAMETER_WRAPPER_PREFIX = "linkedSearchParameterWrapper";	
	
	/**
	 * Matches a whole key written as "$bean.key$"; group 1 captures the bean name and group 2 the
	 * key inside that bean. Both groups are greedy, so with "$a.b.c$" the bean group takes "a.b"
	 * and the key group takes "c".
	 */
	protected static Pattern FINDBY_PARENT_REFERENCED_KEY = Pattern.compile("\\$(.*)\\.(.*)\\$");
	protected static int FINDBY_PARENT_REFERENCED_GROUP_BEAN = 1;
	protected static int FINDBY_PARENT_REFERENCED_GROUP_KEY = 2; 
	
	private TreeInstance treeInstance;
	
	public String name;
	public String beanclass;
	public int position;
	public Vector<DefinitionSearchMethod> methods;
	public FindBy findby;

	/**
	 * Loaded lazily on the first instantiation and reused after that, so later calls resolve the
	 * search bean class through whichever ClassLoader was passed first.
	 */
	private Class<?> searchBeanClass;
	
	public DefinitionSearchBean(String name, String beanclass, TreeInstance treeInstance) {
		this(name, beanclass, new Vector<DefinitionSearchMethod>(), treeInstance);
	}
	
	public DefinitionSearchBean(String name, String beanclass, Vector<DefinitionSearchMethod> methods, TreeInstance treeInstance) {
		super();
		this.name = name;
		this.beanclass = beanclass;
		this.methods = methods;
		this.treeInstance = treeInstance;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
	public Object clone() {
		// The methods Vector is cloned shallowly, so the copy shares the same
		// DefinitionSearchMethod objects. The position is not carried over and stays 0 until
		// setPosition is called.
		return new DefinitionSearchBean(name, beanclass, (Vector<DefinitionSearchMethod>) methods.clone(), treeInstance);
	}
	
	public String toString() {
		return "Name: " + name + "\nBeanClass: " + beanclass + "\nMethods: " + methods + "\nPostion:" + position;
	}

	/**
	 * Instanciates the <IB>SearchBean</IB> of the Inventory Bean. If can have with an instance of the IB as a parameter, in which case the constructor WILL NOT be empty
	 * @see #getSearchBeanInstance(List methods)
	 * 
	 */
	public Object getSearchBeanInstance(ClassLoader classLoader) throws InvocationTargetException, InventoryException {
		try {
			//Take the Bean
			Class<?> beanClass = classLoader.loadClass(Nomenclator.getBeanClassName(beanclass));
			// The inventory bean needs a public no-argument constructor, because the search bean
			// is built around a fresh instance of it.
			Object beanInstance = beanClass.newInstance();
			
			if (searchBeanClass == null) {
				searchBeanClass = classLoader.loadClass(Nomenclator.getSearchBeanClassName(beanclass));
			}
			
			//Instanciate the SearchBean
			Object searchBeanInstance = 
					searchBeanClass.getDeclaredConstructor(beanClass).newInstance(beanInstance);
			InventoryTreeServlet.logDebug("Clase instanciada: " + searchBeanClass + " - " + searchBeanInstance);
			return searchBeanInstance;
		} catch (SecurityException e) { e.printStackTrace();
		} catch (IllegalArgumentException e) { e.printStackTrace();
		} catch (ClassNotFoundException e) { e.printStackTrace();
		} catch (InstantiationException e) { e.printStackTrace();
		} catch (IllegalAccessException e) { e.printStackTrace();
		} catch (NoSuchMethodException e) { e.printStackTrace(); }
		
		InventoryTreeServlet.logDebug("[ERROR] Error instanciating the SearchBean of the bean " + name);
		// Every reflection failure caught above ends up here, so callers only see this generic
		// InventoryException. InvocationTargetException is not caught and passes straight through
		// to the caller.
		throw new InventoryException(MsgHandler.getString("1173", "A problem succeded when performing the search"));
		
	}

	/**
	 * Instanciates the <IB>SearchBean</IB> of the Inventory Bean and fills it with the data passed by parameters.
	 * @see #getSearchBeanInstance(ClassLoader)
	 * 
	 * @param methods the methods to invoke for the bean
	 */
	public Object getSearchBeanInstance(List<DefinitionSearchMethod> methods, ClassLoader classLoader) throws InvocationTargetException, InventoryException {
		try {
			
			// The fill order follows the order of the list. Each method calls its own setter on
			// the same instance.
			Object searchBeanInstance = getSearchBeanInstance(classLoader);
			//Fill with the values
			Iterator<DefinitionSearchMethod> iterator = methods.iterator();
			while (iterator.hasNext()) {
				DefinitionSearchMethod method = iterator.next();
				
				//Invoke method
				method.invokeMethod(searchBeanInstance);
				InventoryTreeServlet.logDebug("Set cond: " + method.getSetter() + " value " + method.debugValues());				
			}
		
			return searchBeanInstance;
		} catch (SecurityException e) { e.printStackTrace();
		} catch (IllegalArgumentException e) { e.printStackTrace();
		} catch (IllegalAccessException e) { e.printStackTrace(); }
		
		InventoryTreeServlet.logDebug("[ERROR] Error filling the SearchBean of " + name);
		throw new InventoryException(MsgHandler.getString("1173", "A problem succeded when performing the search"));
	}

	
	/**
	 * Instanciates the <IB>SearchBean</IB> of the Inventory Bean, fills it with the search methods of this bean and gets the search return. The connection it opens is closed before returning.
	 * 
	 * @param ds DataSource to connect to the DDBB and retrieve the information
	 * @return Object the beans of the search
	 */
	@SuppressWarnings("unchecked")
	public Object[] executeSearch(DataSource ds, ClassLoader classLoader) throws InvocationTargetException,SQLException, InventoryException {
		// The search bean is built before a connection is taken, so a failure here never opens a
		// connection.
		Object searchBeanInstance = getSearchBeanInstance(methods, classLoader);
		Connection connection = null;
		
		try {
			//Take searchBean bean
			connection = ds.getConnection();			
			//Execute the search method of the inventory bean
			Class beanClass = classLoader.loadClass(Nomenclator.getBeanClassName(beanclass));
			// Calls the static search(Connection, SearchBean, boolean) of the bean class with
			// true. The result has to be an array, otherwise a ClassCastException escapes the
			// catch blocks below.
			Object[] result = (Object[]) beanClass.getMethod(SEARCH_METHOD, new Class[] {Connection.class, searchBeanClass, boolean.class}).invoke(null, new Object[] {connection, searchBeanInstance, Boolean.TRUE});
			InventoryTreeServlet.logDebug("Resultado: " + result);
			return result;
				
		} catch (ClassNotFoundException e) { e.printStackTrace();
		} catch (SecurityException e) { e.printStackTrace();
		} catch (NoSuchMethodException e) { e.printStackTrace();
		} catch (IllegalArgumentException e) { e.printStackTrace();
		} catch (IllegalAccessException e) { e.printStackTrace(); 
		} finally {
			// The finally block closes the connection both on success and on every exception,
			// including the ones that are not caught here.
			if (connection != null) {
				connection.close();
				connection = null;
			}
		}

		InventoryTreeServlet.logDebug("[ERROR] Error executing the search of " + name);
		throw new InventoryException(MsgHandler.getString("1173", "A problem succeded when performing the search"));
		
	}

	/**
	 * Instanciates the <IB>SearchBean</IB> of the Inventory Bean, fills it with the search methods of this bean and gets a wrapper to the keys and labels of the items that satisfy the search parameters.
	 * 
	 * @return Object the wrapper whit the keyses and labels that satisfy the parameter
	 */
	public Object executeSearchParameterWrapper(ClassLoader classLoader) throws InvocationTargetException, InventoryException{
		
		InventoryTreeServlet.logDebug("Preparing " + name + " search");
		try {
			//Take SearchBean
			Object searchBeanInstance = getSearchBeanInstance(methods, classLoader);
			
			//Execute the search method of the inventory bean
			Class beanClass = classLoader.loadClass(Nomenclator.getBeanClassName(beanclass));
			// Unlike search, this call passes false and no connection.
			Object result = beanClass.getMethod(SEARCH_PARAMETER_WRAPPER_METHOD, new Class[] {searchBeanClass, boolean.class}).invoke(null, new Object[] {searchBeanInstance, Boolean.FALSE});
			return result;				
		} catch (ClassNotFoundException e) { e.printStackTrace();
		} catch (SecurityException e) { e.printStackTrace();
		} catch (NoSuchMethodException e) { e.printStackTrace();
		} catch (IllegalArgumentException e) { e.printStackTrace();
		} catch (IllegalAccessException e) { e.printStackTrace(); }
		
		InventoryTreeServlet.logDebug("[ERROR] Error executing the search parameter wrapper of " + name);
		throw new InventoryException(MsgHandler.getString("1173", "A problem succeded when performing the search"));
		
	}

	public Object executeLinkedSearchParameterWrapper(DefinitionSearchBean parentBean, ClassLoader classLoader) throws InvocationTargetException, InventoryException{
		String[] linkedSearchKeyValues = getLinkedSearchKeyValues();
		
		//findby.method begins for "findBy*"
		String linkedSearchParameterWrapperMethod = LINKED_SEARCH_PARAMETER_WRAPPER_PREFIX + findby.method.substring(FindBy.FIND_BY_METHOD_PREFIX_LENGTH);
		InventoryTreeServlet.logDebug("Preparing " + name + "." + linkedSearchParameterWrapperMethod);
		Object searchBeanInstance = getSearchBeanInstance(methods, classLoader);
		
		try {
			//Take SearchBean
			Class beanClass = classLoader.loadClass(Nomenclator.getBeanClassName(beanclass));
			// Sized to key.length, which leaves more room than the filled parameters need.
			// getMethod, however, compares against the full array, so the count has to equal
			// index.
			Class[] methodParamTypes = new Class[findby.key.length];
			List params = new Vector();
			int index = 0;

			// Only the parent key is added here, the opposite of executeLinkedSearch. Keys 0 and
			// key.length-1 are skipped. The value index i-1 assumes that no key before i was
			// dropped in getLinkedSearchKeyValues.
			for (int i = 1; i < findby.key.length - 1; i++) {
				if (i == findby.parentKey) {
					methodParamTypes[index++] = findby.type[i];
					params.add(castString2Object(linkedSearchKeyValues[i-1], findby.type[i]));
				}
			}
			methodParamTypes[index++] = searchBeanClass;
			params.add(searchBeanInstance);
			methodParamTypes[index++] = Map.class;
			Map advancedSearchParams = new HashMap();
			// false marks this as a non-advanced call. executeLinkedSearch sends true instead.
			advancedSearchParams.put("advanced", Boolean.FALSE);
            // if the key of the findby pointed to the father
            Matcher referencedKeyMatcher = FINDBY_PARENT_REFERENCED_KEY.matcher(findby.key[findby.parentKey]);
            if (referencedKeyMatcher.matches()){
            	Class parentBeanClass = classLoader.loadClass(Nomenclator.getBeanClassName(parentBean.beanclass));
            	// A key pointing at another bean must name exactly this parent bean. Otherwise the
            	// search is refused.
            	if (!parentBean.name.equals(referencedKeyMatcher.group(FINDBY_PARENT_REFERENCED_GROUP_BEAN)))
            		throw new InventoryException("advancedsearch.key.referenced.to.no.father", null);
            	// The key part is translated into the parent bean's SQL column through its static
            	// getSQLColumn.
            	advancedSearchParams.put("pointed.field", getSQLColumn(referencedKeyMatcher.group(FINDBY_PARENT_REFERENCED_GROUP_KEY),parentBeanClass)); 
            }
			
			params.add(advancedSearchParams);
			
			// The static method is looked up by exact parameter types, so it must declare (parent
			// key type, SearchBean, Map) in this order.
			Object result = beanClass.getMethod(linkedSearchParameterWrapperMethod, methodParamTypes).invoke(null, params.toArray());
			
			return result;
		} catch (ClassNotFoundException e) { e.printStackTrace();
		} catch (SecurityException e) { e.printStackTrace();
		} catch (NoSuchMethodException e) { e.printStackTrace();
		} catch (IllegalArgumentException e) { e.printStackTrace();
		} catch (IllegalAccessException e) { e.printStackTrace();
		} catch (ParseException e) { e.printStackTrace(); }
		
		InventoryTreeServlet.logDebug("[ERROR] Error executing the search parameter wrapper of " + name);
		throw new InventoryException(MsgHandler.getString("1173", "A problem succeded when performing the search"));
	}
	
	/**
	 * Instanciates the <IB>SearchBean</IB> of the Inventory Bean, fills it with the search methods of this bean and gets the linked search return. The connection it opens is closed before returning.
	 * 
	 * @param parentBeanParam the value keys of the bean that is linked to the parent bean
	 * @param ds DataSource to connect to the DDBB and retrieve the information
	 * @param parentBean the parent bean of which this search links
	 * @return Object the beans of the search
	 */
	@SuppressWarnings("unchecked")
	public Object[] executeLinkedSearch(List<?> parentBeanParam, DataSource ds, DefinitionSearchBean parentBean, ClassLoader classLoader)
		throws InvocationTargetException,SQLException,InventoryException, InventoryException {
		
		// For example, "findByRegion" becomes "linkedSearchRegion".
		String linkedSearchMethod = LINKED_SEARCH_METHOD_PREFIX + findby.method.substring(FindBy.FIND_BY_METHOD_PREFIX_LENGTH);
		String[] linkedSearchKeyValues = getLinkedSearchKeyValues();
		Object searchBeanInstance = getSearchBeanInstance(methods, classLoader);
		Connection connection = null;
		
		try {
			connection = ds.getConnection();
			Class beanClass = classLoader.loadClass(Nomenclator.getBeanClassName(beanclass));
			// Leaves room for the connection, the List, the search bean, the Map and the keys. The
			// array must be filled exactly, because getMethod compares lengths.
			Class[] methodParamTypes = new Class[2 + findby.key.length];
			List params = new Vector();
			int index = 0;

			//connection
			methodParamTypes[index++] = Connection.class;
			params.add(connection);
			
			//value for each of the keys in findby except the parent bean key
			for (int i = 1; i < findby.key.length; i++) {
				// Every key after the first one is passed, except the parent key.
				// That key's values come instead through parentBeanParam.
				if (i != findby.parentKey) {
					methodParamTypes[index++] = findby.type[i];
					// linkedSearchKeyValues skips the parent key, so keys above it sit one slot lower.
					params.add(castString2Object(linkedSearchKeyValues[i < findby.parentKey ? i-1 : i-2], findby.type[i]));
				}
			}
			
			methodParamTypes[index++] = List.class;
			params.add(parentBeanParam);

			methodParamTypes[index++] = searchBeanClass;
			params.add(searchBeanInstance);

			methodParamTypes[index++] = Map.class;
			Map h = new HashMap();
            h.put("advanced", Boolean.TRUE);
            // if the key of the findby pointed to the father
            Matcher referencedKeyMatcher = FINDBY_PARENT_REFERENCED_KEY.matcher(findby.key[findby.parentKey]);
            if (referencedKeyMatcher.matches()){
            	Class parentBeanClass = classLoader.loadClass(Nomenclator.getBeanClassName(parentBean.beanclass));
            	if (!parentBean.name.equals(referencedKeyMatcher.group(FINDBY_PARENT_REFERENCED_GROUP_BEAN)))
            		throw new InventoryException("advancedsearch.key.referenced.to.no.father", null);
            	h.put("pointed.field", getSQLColumn(referencedKeyMatcher.group(FINDBY_PARENT_REFERENCED_GROUP_KEY),parentBeanClass)); 
            }
			params.add(h);
			
			// The expected signature is (Connection, non-parent key types…, List, SearchBean,
			// Map).
			Object[] result = (Object[]) beanClass.getMethod(linkedSearchMethod, methodParamTypes).invoke(null, params.toArray());
			InventoryTreeServlet.logDebug("Resultado: " + result);
			return result;
			
		} catch (ClassNotFoundException e) { e.printStackTrace();
		} catch (SecurityException e) { e.printStackTrace();
		} catch (NoSuchMethodException e) { e.printStackTrace();
		} catch (IllegalArgumentException e) { e.printStackTrace();
		} catch (IllegalAccessException e) { e.printStackTrace();
		} catch (ParseException e) { e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.close();
				connection = null;
			}
		}

		InventoryTreeServlet.logDebug("[ERROR] Error executing the linked search of " + name);
		throw new InventoryException(MsgHandler.getString("1173", "A problem succeded when performing the search"));
	}
	
	/**
	 * Gets the values of the keys to perform the linked search. It sustitutes the direct parameters by its value
	 * @return the values of the keys
	 * @throws InventoryException 
	 */	
	public String[] getLinkedSearchKeyValues() throws InventoryException {
		//Gets the other key values
		int keyNr = 0;
		// The result has key.length-2 entries: key 0 is skipped and the parent key is dropped. The
		// loop runs up to the last key, so this fits only when parentKey lies between 1 and
		// key.length-1. Otherwise the index overflows.
		String[] linkedSearchKeyValues = new String[findby.key.length - 2];
		for (int i = 1; i < findby.key.length; i++) {
			if (i != findby.parentKey) {
				// Each key is resolved against the tree instance, and a direct parameter is
				// replaced by its value.
				linkedSearchKeyValues[keyNr++] = TreeInstanceUtils.getParameterValue(findby.key[i], null, treeInstance);
			}
		}
		return linkedSearchKeyValues;
	}
	
	private Object castString2Object(String inputValue, Class<?> classType) throws ParseException {
		// Only exact primitive types and Date or String are handled. Wrapper classes such as
		// Integer.class fall through and give null. Number parsing throws NumberFormatException,
		// which is not caught by the callers.
		if (classType == int.class) {
			return new Integer(inputValue);
		} else if (classType == long.class) {
			return new Long(inputValue);
		} else if (classType == float.class) {
			return new Float(inputValue);
		} else if (classType == double.class) {
			return new Double(inputValue);
		} else if (classType == boolean.class) {
			return new Boolean(inputValue);
		} else if (classType == Date.class) {   
		    // Uses the locale's default SimpleDateFormat pattern, not DEFAULT_DATE_FORMAT.
		    return new SimpleDateFormat().parse(inputValue);
		} else if (classType == String.class) {
			return inputValue;
		}
		
		return null;
	}

    private String getSQLColumn(String value, Class<?> beanClass) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        return (String)beanClass.getMethod(SQL_COLUMN_METHOD,new Class[]{String.class}).invoke(null,new Object[]{value});
    }

}
