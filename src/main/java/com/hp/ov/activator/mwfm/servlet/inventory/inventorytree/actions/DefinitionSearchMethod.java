/*
 * Holds one search condition and applies it to a search-bean object by reflection. The first
 * constructor builds a comparator from an operator string and a value, and the second takes a
 * comparator already built. invokeMethod looks up the setter whose name comes from getSetter and
 * passes it the comparator's text, definition and values. Date-typed conditions get an extra
 * date-format argument.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.actions;

import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.comparators.CompBetween;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.comparators.CompBiggerThan;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.comparators.CompEndingString;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.comparators.CompEquals;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.comparators.CompEqualsOrBigger;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.comparators.CompEqualsOrSmaller;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.comparators.CompIn;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.comparators.CompInMiddleString;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.comparators.CompNotEquals;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.comparators.CompNotIn;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.comparators.CompSmallerThan;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.comparators.CompStartingString;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.comparators.Comparator;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.InventoryException;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;

/**
 * Definition of a search method for the inventory tree
 * 
 */
public class DefinitionSearchMethod {
	
	/**
	 * invokeMethod compares type with this string to choose the four-argument setter signature
	 * that also takes a date format.
	 */
	public static final String TYPE_DATE = "Date";
	/**
	 * SimpleDateFormat is not thread-safe, so every Date setter receives its own copy of this
	 * instance.
	 */
	public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");
	
	public String name;
	public String type;
	public String alias;
	
	/**
	 * Is the comparator a list of values?
	 */
	public boolean islistofvalues = false;
	public String listofvalues;
	
	private Comparator comparator;
	
	/**
	 * Only for debug proposes
	 */
	private String debugValues;
	
	public String searchValue = null;
	/**
	 * Is the search exact (it can be LIKE)
	 */
	public String exact = "=";


	/**
	 * Operators are matched by exact string equality, so a null or unknown operator such as "=="
	 * falls through to CompEquals.
	 */
	public DefinitionSearchMethod(String name, String type, String listofvalues, String operator, String value) {
		super();
		this.name = name;
		
		this.type = type;
		this.listofvalues = listofvalues;
		if (listofvalues != null) {
			islistofvalues = true;
		}
		
		if ("!=".equals(operator)) {
			comparator = new CompNotEquals(value);
		} else if (">".equals(operator)) {
			comparator = new CompSmallerThan(value);
		} else if (">=".equals(operator)) {
			comparator = new CompEqualsOrSmaller(value);
		} else if ("<".equals(operator)) {
			comparator = new CompBiggerThan(value);
		} else if ("<=".equals(operator)) {
			comparator = new CompEqualsOrBigger(value);
		} else if ("%LIKE%".equals(operator)) {
			comparator = new CompInMiddleString(value);
		} else if ("LIKE%".equals(operator)) {
			comparator = new CompStartingString(value);
		} else if ("%LIKE".equals(operator)) {
			comparator = new CompEndingString(value);
		} else if ("BETWEEN".equals(operator)) {
			// BETWEEN, IN and NOT IN pack several values into one string joined by _;_, so "1_;_5"
			// splits into {"1", "5"}; value must be non-null here because split is called on it.
			comparator = new CompBetween(value.split("_;_"));
		} else if ("IN".equals(operator)) {
			comparator = new CompIn(value.split("_;_"));
		} else if ("NOT IN".equals(operator)) {
			comparator = new CompNotIn(value.split("_;_"));
		} else { //just equals
			comparator = new CompEquals(value);
		}
		
		// Keeps the raw value, before any split, for the debug log in DefinitionSearchBean; the
		// other constructors leave it null.
		this.debugValues = value;
		
	}

	/**
	 * Unlike the first constructor, this one sets alias to the name and leaves debugValues null;
	 * clone relies on it to reuse an existing comparator.
	 */
	public DefinitionSearchMethod(String name, String type, String islistofvalues, Comparator comparator) {
		super();
		this.name = name;
		this.alias = name;
		this.type = type;
		this.listofvalues = islistofvalues;
		if (islistofvalues != null) {
			this.islistofvalues = true;
		}
		
		this.comparator = comparator;
	}
	
	/**
	 * Leaves comparator null, so getSetter builds a plain "set" prefix instead of "setConf".
	 */
	public DefinitionSearchMethod(String name, String type, String islistofvalues) {
		super();
		this.name = name;
		this.type = type;
		this.listofvalues = islistofvalues;
		if (islistofvalues != null) {
			this.islistofvalues = true;
		}

	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
		
	/**
	 * The setter is found with getMethod on the bean's runtime class, so it must be public. A
	 * missing setter becomes InventoryException "error.incompatible.ib". An exception thrown
	 * inside the setter reaches the caller as InvocationTargetException.
	 */
	public Object invokeMethod(Object searchBeanInstance) throws SecurityException, InventoryException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		try {
			Class SBClass = searchBeanInstance.getClass();
			if (TYPE_DATE.equals(type)) {
				// Each call clones DEFAULT_DATE_FORMAT, so the shared static formatter itself is
				// never handed to a setter.
				return SBClass.getMethod(this.getSetter(), new Class[] {String.class, String.class, String[].class, SimpleDateFormat.class}).invoke(searchBeanInstance, new Object[] {comparator.getComparator(), comparator.getCompareToDefinition(), comparator.getCompareToValues(), (SimpleDateFormat) DEFAULT_DATE_FORMAT.clone()});
			} else {
				return SBClass.getMethod(this.getSetter(), new Class[] {String.class, String.class, String[].class}).invoke(searchBeanInstance, new Object[] {comparator.getComparator(), comparator.getCompareToDefinition(), comparator.getCompareToValues()});
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			throw new InventoryException("error.incompatible.ib", e);
		}
		
	}
	
	/**
	 * Upper-cases the first letter and lower-cases the rest. For example, name "ipAddress" with a
	 * comparator gives "setConfIpaddress", so the search bean's setter must use that exact casing.
	 * An empty name makes substring throw.
	 */
	public String getSetter() {
		StringBuffer setter = new StringBuffer();
		
		if (comparator == null) {
			setter.append("set");
		} else {
			setter.append("setConf");
		}
		
		setter.append(name.substring(0,1).toUpperCase());
		setter.append(name.substring(1).toLowerCase());
		
		return setter.toString();
	}
	
	public String debugValues() {
		return this.debugValues;
	}
	
	/**
	 * The copy shares the same comparator object, gets alias equal to name and has no debugValues.
	 */
	protected Object clone() throws CloneNotSupportedException {
		return new DefinitionSearchMethod(name, type, listofvalues, comparator);
	}

	
	public String toString() {
		String comparatorText = null;
		String compareToDef = null;
		
		if (comparator != null) {
			comparatorText = comparator.getComparator();
			compareToDef = comparator.getCompareToDefinition();
		}
		
		
		String result = "Method: " + name + "\n" + 
			"Type: " + type + "\n" +
			"Islistof values: " + islistofvalues + ". Listofvalues: " + listofvalues + "\n" +
			"Comparator: " + comparatorText + "\n" +
			"Compare-to definition: " + compareToDef + "\n" +
			"Compare-to values: ";
			
			//retrieve compare-to values
			if (comparator != null) {
				// Each compare-to value is printed on its own line with its index, so two values
				// appear as "0.- a" and "1.- b".
				String[] values = comparator.getCompareToValues();
				for (int i=0; i<values.length; i++) {
					result += "\n" + "   " + i +".- " + values[i];
				}
			}
		
			
		return result;
	}

}
