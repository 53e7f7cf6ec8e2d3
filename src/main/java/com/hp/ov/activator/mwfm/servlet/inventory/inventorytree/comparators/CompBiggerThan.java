/*
 * Single-value condition giving the operator "<" and one "?" placeholder, bound to the one stored
 * value; the front-end code and the operator are the same symbol.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.comparators;

public class CompBiggerThan implements Comparator
{
  public static final String FRONTEND_VALUE = "<";
  private String[] value;
  
  public CompBiggerThan(String value)
  {
    this.value = new String[] {value};
  }
  
  public String getComparator()
  {
    return "<";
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
