/*
 * Builds a branch definition in one constructor call that stores every argument in the matching
 * inherited field, as given, with no checks, copies or defaults.
 */
package com.hp.ov.activator.treedeployer.inventory.inventorytree.definition;

import java.util.List;

/** The definition of a branch of a tree. */
public class DefNode extends Branch {
    /**
     * Many neighbouring parameters share a type, such as defName, bundleDefName, branchType and
     * description, so swapped arguments still compile. A null advancedSearch later reads as true.
     */
    public DefNode(List parentBundles, String bundle, String branchName, String bundleName, String definedSearch,
            Boolean advancedSearch, Boolean expandOnLoad, String defName, String bundleDefName, String branchType,
            String description, String[] children, Operation[] operations, Operation[] defOperations, Image[] images,
            Image reservedImage, String className, ShowField[] showFields, int level, int scroll, FindBy[] findByMethods,
            String type, boolean pooleable, Condition[] conditions, Font[] fonts, ParentFindBy parentFindBy) {
        this.parentBundles = parentBundles; this.bundle = bundle; this.branchName = branchName; this.bundleName = bundleName;
        this.definedSearch = definedSearch; this.advancedSearch = advancedSearch; this.expandOnLoad = expandOnLoad;
        this.defName = defName; this.bundleDefName = bundleDefName; this.branchType = branchType; this.description = description;
        this.children = children; this.operations = operations; this.defOperations = defOperations; this.images = images;
        this.reservedImage = reservedImage; this.className = className; this.showFields = showFields; this.level = level;
        // level and scroll are stored unchecked, so any int is accepted.
        this.scroll = scroll; this.findByMethods = findByMethods; this.type = type; this.pooleable = pooleable;
        // The last parameter, parentFindBy, fills the field parentFindByMethod.
        this.conditions = conditions; this.fonts = fonts; this.parentFindByMethod = parentFindBy;
    }
}
