/*
 * Single-value condition whose front-end code and operator are both ">", with one "?" placeholder
 * bound to the single stored value.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.comparators;

public class CompSmallerThan implements Comparator
{
  public static final String FRONTEND_VALUE = ">";
  private String[] value;
  
  public CompSmallerThan(String value)
  {
    this.value = new String[] {value};
  }
  
  public String getComparator()
  {
    return ">";
  }
  
  public String getCompareToDefinition()
  {
    return "?";
  }
  
  public String[] getCompareToValues()
  {
    return this.value;
  }
}
