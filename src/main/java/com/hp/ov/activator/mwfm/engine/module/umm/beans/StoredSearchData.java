/*
 * Serializable snapshot of an advanced search's conditions, kept as eight parallel String arrays
 * plus the view name; InventorySearch serializes it into its SEARCHDATA column.
 */
package com.hp.ov.activator.mwfm.engine.module.umm.beans;

/** What an advanced search asked: per condition, the bean, its attribute, operator and value. */
public class StoredSearchData implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Being final only fixes which arrays are held; their elements stay writable.
     */
    private final String[] allfsattributes, fsattributes, fsbeanclasses, fsbeanpositions, fsbeans, fsoperators, fstype, fsvalues;
    private final String view;

    /**
     * The arrays are kept as given, not copied, and the getters return those same arrays, so a
     * caller changing one afterwards also changes this object and what a later serialization
     * writes.
     */
    public StoredSearchData(String[] allfsattributes, String[] fsattributes, String[] fsbeanclasses, String[] fsbeanpositions,
            String[] fsbeans, String[] fsoperators, String[] fstype, String[] fsvalues, String view) {
        this.allfsattributes = allfsattributes; this.fsattributes = fsattributes; this.fsbeanclasses = fsbeanclasses;
        this.fsbeanpositions = fsbeanpositions; this.fsbeans = fsbeans; this.fsoperators = fsoperators; this.fstype = fstype;
        this.fsvalues = fsvalues; this.view = view;
    }

    public String[] getAllfsattributes() { return allfsattributes; }
    public String[] getFsattributes() { return fsattributes; }
    public String[] getFsbeanclasses() { return fsbeanclasses; }
    public String[] getFsbeanpositions() { return fsbeanpositions; }
    public String[] getFsbeans() { return fsbeans; }
    public String[] getFsoperators() { return fsoperators; }
    public String[] getFstype() { return fstype; }
    public String[] getFsvalues() { return fsvalues; }
    public String getView() { return view; }
}
