/*
 * Struts form bean for an inventory-tree search. The fs arrays hold the posted search conditions,
 * and ndid, vi, tabname and view hold the page context. The store-search fields carry a flag, a
 * name and a description. createStoredSearchData packs the arrays and view into a
 * StoredSearchData. reset clears the bean before each population, so values from an earlier
 * request do not remain.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.form;

import com.hp.ov.activator.mwfm.engine.module.umm.beans.StoredSearchData;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class InventoryTreeForm extends ActionForm {
	
	private static final long serialVersionUID = -2267695963015225691L;
	
	/**
	 * Comparison tokens kept as plain strings. The position of % in the three LIKE tokens marks
	 * where the wildcard goes: at both ends, at the end or at the start.
	 */
	public static final String FRONTEND_COMPARATOR_EQUALS             = "==";
	public static final String FRONTEND_COMPARATOR_NOT_EQUALS         = "!=";
	public static final String FRONTEND_COMPARATOR_SMALLER_THAN       = ">";
	public static final String FRONTEND_COMPARATOR_EQUALS_OR_SMALLER  = ">=";
	public static final String FRONTEND_COMPARATOR_BIGGER_THAN        = "<";
	public static final String FRONTEND_COMPARATOR_EQUALS_OR_BIGGER   = "<=";
	public static final String FRONTEND_COMPARATOR_IN_MIDDLE_STRING   = "%LIKE%";
	public static final String FRONTEND_COMPARATOR_STARTING_STRING    = "LIKE%";
	public static final String FRONTEND_COMPARATOR_ENDING_STRING      = "%LIKE";
	public static final String FRONTEND_COMPARATOR_BETWEEN            = "BETWEEN";
	public static final String FRONTEND_COMPARATOR_IN                 = "IN";
	public static final String FRONTEND_COMPARATOR_NOT_IN             = "NOT IN";
	
	
	public static final String ARRAY_STRING_SEPARATOR = "_;_";
	
	/**
	 * All arrays start as null, but reset sets each one to an empty array before every population.
	 * After binding, a field absent from the request is therefore empty, never null.
	 */
	private String[] fsbeans = null;
	private String[] fsbeanclasses = null;
	private String[] fsbeanpositions = null;
	private String[] fsattributes = null;
	private String[] fsvalues = null;
	private String[] fsvalues2 = null;
	private String[] fsoperators = null;
	private String[] fstype = null;
	
	private String ndid = null;
	private String vi = null;
	private String tabname = null;
	private String view = null;
	
	private String[] allfsattributes = null;
	
	/**
	 * Passes the arrays and view in the order the StoredSearchData constructor takes them.
	 * fsvalues2, ndid, vi, tabname and the store-search fields are not passed, so they are not
	 * part of the stored data.
	 */
	public StoredSearchData createStoredSearchData() {
		
		return new StoredSearchData (allfsattributes, fsattributes, fsbeanclasses, fsbeanpositions, fsbeans, fsoperators, fstype, fsvalues, view);
	}
	
	/**
	 * Struts sets this boolean only when the parameter is sent, so an unticked checkbox leaves it
	 * at the false that reset put there.
	 */
	private boolean storeSearch;
	private String store_search_name;
	private String store_search_description;

	/**
	 * Accessor names follow bean naming, which Struts uses to bind request parameters. Renaming an
	 * accessor changes which parameter fills the field, for example fsbeans or store_search_name.
	 */
	public void setFsbeans(String[] fsbeans) {
		this.fsbeans = fsbeans;
	}

	public String[] getFsbeans() {
		return fsbeans;
	}
	
	public void setFsbeanclasses(String[] fsbeanclasses) {
		this.fsbeanclasses = fsbeanclasses;
	}

	public String[] getFsbeanclasses() {
		return fsbeanclasses;
	}
	
	public void setFsbeanpositions(String[] fsbeanpositions) {
		this.fsbeanpositions = fsbeanpositions;
	}

	public String[] getFsbeanpositions() {
		return fsbeanpositions;
	}
	
	public void setFsattributes(String[] fsattributes) {
		this.fsattributes = fsattributes;
	}

	public String[] getFsattributes() {
		return fsattributes;
	}

	public void setFsvalues(String[] fsvalues) {
		this.fsvalues = fsvalues;
	}

	public String[] getFsvalues() {
		return fsvalues;
	}
	
	public void setFsvalues2(String[] fsvalues2) {
		this.fsvalues2 = fsvalues2;
	}

	public String[] getFsvalues2() {
		return fsvalues2;
	}

	public void setFsoperators(String[] fsoperators) {
		this.fsoperators = fsoperators;
	}

	public String[] getFsoperators() {
		return fsoperators;
	}
	
	public void setFstype(String[] fstype) {
		this.fstype = fstype;
	}

	public String[] getFstype() {
		return fstype;
	}

	public void setNdid(String ndid) {
		this.ndid = ndid;
	}

	public String getNdid() {
		return ndid;
	}

	public void setVi(String vi) {
		this.vi = vi;
	}

	public String getVi() {
		return vi;
	}

	public void setTabname(String tabname) {
		this.tabname = tabname;
	}

	public String getTabname() {
		return tabname;
	}

	public void setView(String view) {
		this.view = view;
	}

	public String getView() {
		return view;
	}

	public void setAllfsattributes(String[] allfsattributes) {
		this.allfsattributes = allfsattributes;
	}

	public String[] getAllfsattributes() {
		return allfsattributes;
	}

	public boolean isStoreSearch() {
		return storeSearch;
	}

	public void setStoreSearch(boolean storeSearch) {
		this.storeSearch = storeSearch;
	}

	public String getStore_search_name() {
		return store_search_name;
	}

	public void setStore_search_name(String store_search_name) {
		this.store_search_name = store_search_name;
	}

	public String getStore_search_description() {
		return store_search_description;
	}

	public void setStore_search_description(String store_search_description) {
		this.store_search_description = store_search_description;
	}

	/**
	 * Clears fields before Struts fills the form, so arrays missing from a request come out empty
	 * instead of keeping earlier values. view is not reset and keeps its old value.
	 */
	public void reset(ActionMapping mapping,
			  HttpServletRequest request) {
		
		// Empty arrays rather than null mean createStoredSearchData gets empty arrays for any
		// condition that was not posted.
		this.fsbeans =  new String[] {};
		this.fsbeanclasses =  new String[] {};
		this.fsbeanpositions =  new String[] {};
		this.fstype =  new String[] {};
		this.fsattributes =  new String[] {};
		this.fsvalues =  new String[] {};
		this.fsvalues2 =  new String[] {};
		this.fsoperators =  new String[] {};
		this.ndid = null;
		this.vi = null;
		this.tabname = null;
		this.allfsattributes =  new String[] {};
		this.storeSearch = false;
		this.store_search_name = null;
		this.store_search_description = null;
		
	}
	
	

}
