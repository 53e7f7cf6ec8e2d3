/*
 * Copies an attribute descriptor and adds view state so a JSF page can show and change the
 * attribute's value through AJAX listeners. The Dirty flag picks the source for getDisplayValue:
 * CLEAN looks up the attribute's own name through the job info bean, SELECT looks up the selected
 * item's name, and EDIT uses the typed text. selectedItemChanged, keyUp and areaKeyUp store the
 * new input and then set the flag, and normalizeValue replaces a null result with the type's
 * default. The truncation and null-test getters all recompute from getDisplayValue, and their
 * setters are empty, so values written back by the page are dropped.
 */
package com.hp.ov.activator.jsf.debug;

import com.hp.ov.activator.mwfm.AttributeDescriptor;
import com.hp.ov.activator.mwfm.engine.object.Types;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.faces.component.html.HtmlInputText;
import javax.faces.component.html.HtmlSelectOneMenu;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;

import org.primefaces.component.inputtextarea.InputTextarea;
import org.primefaces.component.selectonemenu.SelectOneMenu;

public class AttributeDescriptorWrapper extends AttributeDescriptor implements Types {
	private static final long serialVersionUID = 7238131241518711029L;
	
	/**
	 * Max characters kept by getTruncDisplayValue; a 30-character value becomes its first 24
	 * characters plus "...", 27 in all.
	 */
	private static final int DISPLAY_LABEL_TRUNC = 24;
			
	/**
	 * Starts CLEAN so the constructor's call to getDisplayValue reads the value stored under the
	 * attribute's name.
	 */
	private Dirty dirty = Dirty.CLEAN;
	private String editValue = null;
	private String selectedItem = null;
	private JobInfoBean jobInfoBean = null;
	
	/**
	 * Copies the fields of the given descriptor; jobInfoBean is used to look
	 * up the current values of the parameters.
	 *  
	 * @param descriptor
	 * @param jobInfoBean
	 */
	public AttributeDescriptorWrapper(AttributeDescriptor descriptor, JobInfoBean jobInfoBean) {
		
		this.name = descriptor.name;
		this.label = descriptor.label;
		this.type = descriptor.type;
		this.value = descriptor.value;
		this.description = descriptor.description;
		this.possibleValues = descriptor.possibleValues;
		this.editable = descriptor.editable;
		this.required = descriptor.required;
		this.attributeCategoryType = descriptor.attributeCategoryType;
		
		this.jobInfoBean = jobInfoBean;
		// Must come after jobInfoBean is set, because getDisplayValue in CLEAN state calls it; the
		// edit field starts with the current value or the type default.
		this.editValue = getDisplayValue();
		// The selection starts at the attribute's own name, so SELECT before any choice shows the
		// same value as CLEAN.
		this.selectedItem = this.name;
		
	}
	
	public void setPossibleValuesList(List<String> possibleValuesList) {
		possibleValues = possibleValuesList.toArray(new String[0]);
	}
	
	/**
	 * Builds the menu list: a localized placeholder used as both label and value, then every
	 * possible value except the first. For possibleValues {a, b, c} the list is placeholder, b, c.
	 */
	public List<SelectItem> getPossibleSelectItems() {
		
		List<SelectItem> itemList = new ArrayList<SelectItem>();
		
		itemList.add(new SelectItem(
				Util.i18nMsg("select_dropdown_label"),
				Util.i18nMsg("select_dropdown_label")));
		
		// the first possible value is skipped
		boolean flag = true;
		int counter = 0;
		
		// possibleValues must not be null here, or the loop throws NullPointerException.
		for (String item : possibleValues) {
			
			if (flag) {
				plnDebug("getPossibleSelectValues: " +
						"Stripping first: (label, label) = " + 
						item + "/" + item);
				flag = false;
			} else {
				itemList.add(new SelectItem(item, item));
				counter++;
			}
        }                                                                                            
		
        plnDebug("getPossibleSelectValues: Item count: " + counter);
        
        return itemList;
	}
	
	private String getCPStringValue(String parm) {
		return jobInfoBean.getCPStringValue(parm);
	}
	
	/**
	 * Dropdown listener: stores the chosen value as selectedItem, or null when nothing is chosen,
	 * logs the component's attributes, then switches to SELECT.
	 */
	public void selectedItemChanged(AjaxBehaviorEvent event) {
		
		plnDebug("selectItemChanged: " + event.getSource());
		
		Object source = event.getSource();
		plnDebug("selectItemChanged: src.class = " + source.getClass().getName());
		HtmlSelectOneMenu htmlMenu = (HtmlSelectOneMenu) source;
		// The same source is cast to both menu types, so it must be an instance of both or the
		// cast throws.
		SelectOneMenu richMenu = (SelectOneMenu) source;
		plnDebug("selectItemChanged: label = " + htmlMenu.getLabel() + ", " + 
				"value = " + htmlMenu.getValue());
		plnDebug("selectItemChanged: value2 = " + getCPStringValue(htmlMenu.getValue() + ""));
		
		if (htmlMenu.getValue() != null) {
			// Concatenating with "" turns any value object into its string form.
			setSelectedItem(htmlMenu.getValue() + "");
		} else {
			setSelectedItem(null);
		}
		
		// Debug-only stuff
		
		Set<String> keys = htmlMenu.getAttributes().keySet();
		for (String key : keys) {
			plnDebug("selectItemChanged: key/val = " + key + "/" + htmlMenu.getAttributes().get(key));
		}
		
		plnDebug("selectItemChanged: title/var = " + richMenu.getTitle() + "/" + 
				richMenu.getVar());
		
		plnDebug("selectItemChanged: this.name = " + getName());
		
		// Set after selectedItem is stored, so the next getDisplayValue looks up the new item.
		setDirty(Dirty.SELECT);
	}
	
	
	/*
	 * Stores the typed text as the edit value and marks the attribute as edited.
	 */
	public void keyUp(AjaxBehaviorEvent event) {
		
		plnDebug("keyUp: " + event.getSource());

		HtmlInputText source = (HtmlInputText) event.getSource();
		
		plnDebug("keyUp: this.name/value = " + getName() + "/" + 
				source.getValue());
		
		if (source.getValue() != null) {
			setEditValue(source.getValue() + "");
		} else {
			setEditValue(null);
		}
		
		setDirty(Dirty.EDIT);
	}
	
	/**
	 * Same as keyUp, but for a PrimeFaces text area.
	 */
	public void areaKeyUp(AjaxBehaviorEvent event) {
		
		plnDebug("areaKeyUp: " + event.getSource());

		InputTextarea source = (InputTextarea) event.getSource();
		
		plnDebug("areaKeyUp: this.name/value = " + getName() + "/" + 
				source.getValue());
		
		if (source.getValue() != null) {
			setEditValue(source.getValue() + "");
		} else {
			setEditValue(null);
		}
		
		setDirty(Dirty.EDIT);
	}
	
	public Dirty getDirty() {
		return dirty;
	}

	/**
	 * Sets which source supplies the display value: SELECT after a selection
	 * change, EDIT after a key-up in an input field.
	 * 
	 * @param dirty
	 */
	public void setDirty(Dirty dirty) {
		this.dirty = dirty;
	}
	
	/**
	 * Returns the display value according to the dirty flag: the edit value,
	 * the value of the selected item, or the value of this attribute.
	 * 
	 * @return
	 */
	public String getDisplayValue() {
		
		// EDIT returns the typed text, SELECT the value stored under the selected item's name,
		// CLEAN the value under this attribute's name; each passes through normalizeValue.
		switch (dirty) {
		case EDIT:
			return normalizeValue(getEditValue(), Dirty.EDIT);
			
		case SELECT:
			return normalizeValue(
					getCPStringValue(getSelectedItem()), 
					Dirty.SELECT);
			
		default:
			return normalizeValue(
					getCPStringValue(getName()), 
					Dirty.CLEAN);
		}
	}
	
	/**
	 * Only a null value is replaced, by the type's default from Util as a string, or null when
	 * there is none; an empty string passes through unchanged. The dirty argument is used only in
	 * the log line.
	 */
	private String normalizeValue(String value, Dirty dirty) {
		
		Object defValue = null;
		String normalized = value;
		
		if (value == null) {
			defValue = Util.getDefaultValue(getType());
			normalized = (defValue != null) ? defValue + "" : null;
		}
		
		if (normalized != null) {
			plnDebug("normalizeValue: NOT NULL (" + dirty + ") - " + getName() + "/" +
					value + "/" + normalized);
		} else {
			plnDebug("normalizeValue: NULL (" + dirty + ") - " + getName() + "/" +
					value + "/" + normalized);
		}
		
		return normalized;
	}
	
	public void setDisplayValue(String value) {}
	
	public String getTruncDisplayValue() {
		
		String mix = getDisplayValue();
		
		if (mix.length() > DISPLAY_LABEL_TRUNC) {
			mix = mix.substring(0, DISPLAY_LABEL_TRUNC) + "...";
		}
		
		return mix;
	}
	
	public void setTruncDisplayValue(String value) {}
	
	public boolean isTruncated() {
		
		String mix = getDisplayValue();
		
		// Same test as getTruncDisplayValue, so the page can tell when "..." was appended.
		return (mix.length() > DISPLAY_LABEL_TRUNC) ? 
				true : false;
	}
	
	public void setTruncated(boolean value) {}
		
	/**
	 * Messages go through Debug, which prints only when the debug init parameter is set.
	 */
	private void plnDebug(String msg) {
		Debug.println(getClass().getSimpleName(), msg);
	}



	/**
	 * Logs each read and marks a null edit value explicitly.
	 */
	public String getEditValue() {
		
		plnDebug("getEditValue(): " + getName() + "/" + 
				getType() + " /// " + 
				((editValue == null) ? " - NULL - " : editValue));
		
		return editValue;
	}

	public void setEditValue(String editValue) {
		this.editValue = editValue;
	}

	public String getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(String selectedItem) {
		this.selectedItem = selectedItem;
	}
	
	/**
	 * Exact, case-sensitive match on the type name; getType must not return null.
	 */
	public boolean isTypeObject() {
		return getType().equals("Object");
	}
	
	public void setTypeObject(boolean flag) {}
	
	public boolean isTypeString() {
		return getType().equals("String");
	}
	
	public void setTypeString(boolean flag) {}
	
	/**
	 * Tells whether the display value is null.
	 * 
	 * @return
	 */
	public boolean isNullValue() {
		
		// Null only when both the typed or looked-up value and the type default are null.
		if (getDisplayValue() != null) {
			plnDebug("isNullValue(" + getName() + "/" + dirty + "): NOT NULL");
			return false;
		} else {
			plnDebug("isNullValue(" + getName() + "/" + dirty + "): NULL");
			return true;
		}
	}
	
	public void setNullValue(boolean flag) {}
	
}
