/*
 * Describes one extended attribute (a name and a description) and adds, drops or lists such
 * attributes on a bean class chosen by name at runtime, using reflection. store and delete first
 * check that both fields are non-empty, then get the class through beanClass, make a fresh bean
 * instance and invoke its underscore-prefixed methods with the caller's connection. Errors raised
 * inside their try blocks come back as SQLException carrying only the underlying message. findAll
 * asks the bean for its attribute map and turns each entry into a new instance of this class.
 */
package com.hp.ov.activator.extAttribute;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.inventorybuilder.data.ExtendedAttribute;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.InventoryException;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class ExtAttributeClass implements Serializable {

	private static final long serialVersionUID = -1107981553544257768L;


	/**
	 * Fixed help texts returned by getNameDescription and getDescriptionDescription, independent
	 * of any instance's values.
	 */
	private static final String desc_name = "A description of the vendor.\n";
	private static final String desc_description = "A description of the vendor.\n";

	protected String name;
	protected String description;

	// ////////////////////////////////////////////////////////////////
	/**
	 * Empty constructor.
	 */
	public ExtAttributeClass() {
	}

	// ////////////////////////////////////////////////////////////////

	/**
	 * Constructor for the primary key.
	 */
	public ExtAttributeClass(String name, String description) {
		this();
		this.name = name;
		this.description = description;
	}

	/**
	 * Loads the bean class without running its code, and takes it only once its static
	 * supportExtendAttibute() says that it keeps extended attributes.
	 */
	private static Class<?> beanClass(String beanClassName) throws Exception {
		Class<?> clazz = Class.forName(beanClassName, false, ExtAttributeClass.class.getClassLoader());
		// Boolean.TRUE.equals rejects a false, null or non-Boolean return alike, and a missing
		// method fails in getMethod before this check.
		if (!Boolean.TRUE.equals(clazz.getMethod("supportExtendAttibute").invoke(null))) {
			throw new InventoryException(MessageFormat.format(MsgHandler.getString("1845", "The bean class does not support extended attributes: {0}"), beanClassName));
		}
		return clazz;
	}

	/**
	 * Creates the extended attribute on the given bean class.
	 * 
	 * 
	 * @exception java.lang.Exception
	 */
	public void store(Connection conn, String beanClassName) throws Exception {

		// Runs outside the try, so a missing name or description surfaces as RuntimeException
		// rather than SQLException.
		validate(conn);


		try {
			//Create a new extended attribute 
        	Class<?> clazz = beanClass(beanClassName);
        	
          Object objBean = clazz.newInstance();
          Method _findAllMethod = clazz.getMethod("getFieldNames");
          String[] fieldNames = (String[])_findAllMethod.invoke(objBean);
          
          if(fieldNames != null && fieldNames.length != 0){
        	  for(int i = 0;i<fieldNames.length;i++){
        		  // The match ignores case, so a name "Vendor" is rejected when the bean already
        		  // has a field "VENDOR"; this InventoryException is caught below and rethrown as
        		  // SQLException.
        		  if(this.name.equalsIgnoreCase(fieldNames[i])){
        			  throw new InventoryException(MessageFormat.format(MsgHandler.getString("1143", "The bean <b>{0}</b> already have column <b>{1}</b>!"), beanClassName,this.name));
        		  }		  	
        	  }
          }
          
			Method _extendAttrMethod = clazz.getMethod("_createExtendedAttr", Connection.class, String.class,String.class);
			_extendAttrMethod.invoke(objBean,conn,this.name,this.description);

		} catch (Exception e) {
			// A reflective call wraps whatever the bean method threw, so the wrapped exception's
			// message is used to report the bean's own error.
			if(e instanceof InvocationTargetException && ((InvocationTargetException)e).getTargetException() != null){
				throw new SQLException(((InvocationTargetException)e).getTargetException().getMessage());
			}
			// Only the message text is passed on; the original exception is not attached as cause.
			throw new SQLException(e.getMessage());
		}
	}
	
	/**
	 * Delete an extended attribute
	 * 
	 * @throws Exception
	 */
	public void delete(Connection conn, String beanClassName) throws Exception {
		// Both fields must be non-empty here too, although only the name is passed to the bean.
		validate(conn);
		
		try {
        	Class<?> clazz = beanClass(beanClassName);
            Object objBean = clazz.newInstance();
            Method _dropExtAttrMethod = clazz.getMethod("_dropExtendedAttr",Connection.class,String.class);
            _dropExtAttrMethod.invoke(objBean,conn,this.name);
		} catch (Exception e) {
			if(e instanceof InvocationTargetException && ((InvocationTargetException)e).getTargetException() != null){
				throw new SQLException(((InvocationTargetException)e).getTargetException().getMessage());
			}
			throw new SQLException(e.getMessage());
		}
	}
	

	public static Vector<ExtAttributeClass> findAll(Connection conn, final String beanClassName) throws Exception {
		// Called outside any try, so a missing or unsupported class propagates its own exception
		// unchanged.
		Class<?> clazz = beanClass(beanClassName);
        HashMap<String,ExtendedAttribute> mapExtAttributes = new HashMap<String,ExtendedAttribute>();
        if(clazz == null){
        	throw new ClassNotFoundException("CANNOT LOAD CLASS:"+beanClassName);
        }
           
        Object objBean = clazz.newInstance();
	
		try{
			Method _extAttrNamesMethod = clazz.getMethod("_getExtAttributeNames",Connection.class,boolean.class);
			mapExtAttributes = (HashMap<String,ExtendedAttribute>)_extAttrNamesMethod.invoke(objBean,conn,false);		
			
		}catch(Exception e){
			try{
				Method _extAttrNamesMethod = clazz.getMethod("_getExtAttributeNames",Connection.class,boolean.class,boolean.class);
				mapExtAttributes = (HashMap<String,ExtendedAttribute>)_extAttrNamesMethod.invoke(objBean,conn,false,false);
			}catch(NoSuchMethodException nsm){
				nsm.printStackTrace();
				// Thrown without a message; other exceptions from the second attempt propagate as
				// they are.
				throw new NoSuchMethodException();
			}
		}
        
		Vector<ExtAttributeClass> result = new Vector<ExtAttributeClass>();
	
		// Order follows HashMap iteration, so it is unspecified; an empty map gives an empty
		// Vector.
		for (ExtendedAttribute extAttribute : mapExtAttributes.values()) {
				ExtAttributeClass extAttributeClass = new ExtAttributeClass();
				extAttributeClass.setName(extAttribute.getName());
				extAttributeClass.setDescription(extAttribute.getDescription());
				result.add(extAttributeClass);
		}
		
		return result;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public String getNameDescription() {
		return desc_name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	public String getDescriptionDescription() {
		return desc_description;
	}

	@Override
	public String toString() {

		String retStr = "";

		// For name "x" and description "y" this yields " name[x]  description[y] ".
		retStr += " name[" + name + "]" + " ";
		retStr += " description[" + description + "]" + " ";

		return retStr;
	}

	@Override
	public int hashCode() {
		// Depends only on name, so the name must be set before the object is hashed.
		return name.hashCode();
	}


	protected void validate(Connection conn) throws RuntimeException {
		List<String> nullParams = new ArrayList<String>();

		if (getName() == null || getName().equals("")) {
			nullParams.add("name");
		}
		if (getDescription() == null || getDescription().equals("")) {
			nullParams.add("description");
		}

		if (!nullParams.isEmpty()) {
			// All missing fields are reported together, e.g. "Parameters [name, description] are
			// mandatory" when both are empty.
			throw new RuntimeException("Parameters " + nullParams
									   + " are mandatory");
		}

	}
	
	
}
