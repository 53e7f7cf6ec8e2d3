/*
 * Single-value condition whose front-end code and operator are both ">=", with one "?" placeholder
 * bound to the single stored value.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.comparators;

public class CompEqualsOrSmaller
  implements Comparator
{
  public static final String FRONTEND_VALUE = ">=";
  private String[] value;
  
  public CompEqualsOrSmaller(String value)
  {
    this.value = new String[] {value};
  }
  
  public String getComparator()
  {
    return ">=";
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
