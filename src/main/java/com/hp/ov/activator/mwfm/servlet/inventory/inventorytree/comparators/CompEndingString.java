/*
 * Suffix match: operator LIKE with definition '%'||?, which puts a wildcard before the bound
 * value, so "abc" matches any text ending in "abc".
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.comparators;

public class CompEndingString implements Comparator
{
  public static final String FRONTEND_VALUE = "%LIKE";
  
  private String[] value;
  
  public CompEndingString(String value)
  {
    this.value = new String[] {value};
  }
  
  public String getComparator()
  {
    return "LIKE";
  }
  
  public String getCompareToDefinition()
  {
    return "'%'||?";
  }
  
  public String[] getCompareToValues()
  {
    return this.value;
  }
}
