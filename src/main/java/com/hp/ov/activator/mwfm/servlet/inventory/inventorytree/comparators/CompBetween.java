/*
 * Two-bound range condition: operator BETWEEN with definition "? AND ?", whose two placeholders
 * take the stored values in order, min first.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.comparators;

public class CompBetween implements Comparator
{
  public static final String FRONTEND_VALUE = "BETWEEN";
  
  private String[] values;
  
  public CompBetween(String min, String max)
  {
    this.values = new String[] {min, max};
  }
  
  /**
   * Keeps the caller's array as given, with no check that it holds two values.
   */
  public CompBetween(String[] values)
  {
    this.values = values;
  }
  
  public String getComparator()
  {
    return "BETWEEN";
  }
  
  public String getCompareToDefinition()
  {
    return "? AND ?";
  }
  
  public String[] getCompareToValues()
  {
    return this.values;
  }
}
