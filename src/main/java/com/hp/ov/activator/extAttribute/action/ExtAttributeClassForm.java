/*
 * Struts form bean that carries a name and a description, each with a paired "___hide" value,
 * between the request and the action. Struts calls reset before populating it and validate
 * afterwards, and validate only checks name.
 */
package com.hp.ov.activator.extAttribute.action;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

public class ExtAttributeClassForm extends ActionForm implements ExtAttributeClassConstants{
    
    private static final long serialVersionUID = 1707953324184322353L;

    public String name = null;
    public String name___hide = null;

    public String description = null;
    public String description___hide = null;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName___hide() {
        return this.name___hide;
    }

    public void setName___hide(String name___hide) {
        this.name___hide = name___hide;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription___hide() {
        return this.description___hide;
    }

    public void setDescription___hide(String description___hide) {
        this.description___hide = description___hide;
    }

    /**
     * Clears all four fields to null so that values from an earlier request don't carry over into
     * this one. Any field the request doesn't submit therefore stays null.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {

        super.reset(mapping, request);
        
        this.name = null;
        this.name___hide = null;
        this.description = null;
        this.description___hide = null;
    }
    
    /**
     * Returns an empty ActionErrors when name passes. A null or "" name gives name.error.empty,
     * and a 21-character name gives name.error.tooLong. A name of only spaces counts as non-empty
     * and passes. Description and the ___hide fields are never checked.
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {

        ActionErrors message = new ActionErrors();
        
        // Name must be non-null, non-empty and at most 20 characters.
        if (this.name==null || this.name.equals("")) {
            message.add("name", new ActionMessage("name.error.empty"));
        } else if (this.name.length()>20) {
            message.add("name", new ActionMessage("name.error.tooLong"));
        }
        
        return message;
    }
}
