/*
 * Substring match: operator LIKE with definition '%'||?||'%', which wraps the bound value in
 * wildcards, so "ab" matches any text containing "ab".
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.comparators;

public class CompInMiddleString implements Comparator
{
  public static final String FRONTEND_VALUE = "%LIKE%";
  private String[] value;
  
  public CompInMiddleString(String value)
  {
    this.value = new String[] {value};
  }
  
  public String getComparator()
  {
    return "LIKE";
  }
  
  public String getCompareToDefinition()
  {
    return "'%'||?||'%'";
  }
  
  public String[] getCompareToValues()
  {
    return this.value;
  }
}
