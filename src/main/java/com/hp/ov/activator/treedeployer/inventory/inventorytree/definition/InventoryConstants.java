package com.hp.ov.activator.treedeployer.inventory.inventorytree.definition;

/** Tag names of the tree definitions, and the labels of the search operations. */
public interface InventoryConstants extends com.hp.ov.activator.mwfm.servlet.dtree.InventoryConstants {
    String SEARCH_NAME = "Search";
    String ADVANCEDSEARCH_NAME = "Advanced Search";
    String DEFINEDSEARCH_NAME = "Defined Search";
}
