/*
 * Prefix match: operator LIKE with definition ?||'%', which appends a wildcard to the bound value,
 * so "ab" matches any text starting with "ab".
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.comparators;

public class CompStartingString implements Comparator
{
  public static final String FRONTEND_VALUE = "LIKE%";
  private String[] value;
  
  public CompStartingString(String value)
  {
    this.value = new String[] {value};
  }
  
  public String getComparator()
  {
    return "LIKE";
  }
  
  public String getCompareToDefinition()
  {
    return "?||'%'";
  }
  
  public String[] getCompareToValues()
  {
    return this.value;
  }
}
