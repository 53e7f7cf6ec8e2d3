/*
 * Filter condition contract: an operator, its placeholder text, and the values bound to those
 * placeholders in order.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.comparators;

public abstract interface Comparator
{
  public abstract String getComparator();
  
  public abstract String getCompareToDefinition();
  
  public abstract String[] getCompareToValues();
}
