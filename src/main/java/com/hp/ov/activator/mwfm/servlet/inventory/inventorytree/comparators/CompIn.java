/*
 * Set-membership condition: operator IN with one placeholder per stored value, bound in array
 * order.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.comparators;

public class CompIn implements Comparator
{
  public static final String FRONTEND_VALUE = "IN";
  
  private String[] values;
  
  public CompIn(String[] values)
  {
    this.values = values;
  }
  
  public String getComparator()
  {
    return "IN";
  }
  
  /**
   * Emits one "?, " for each value except the last, then "?)"; three values give "(?, ?, ?)" and
   * one value gives "(?)".
   */
  public String getCompareToDefinition()
  {
    String result = "(";
    for (int i = 0; i < this.values.length - 1; i++) {
      result = result + "?, ";
    }
    result = result + "?)";
    return result;
  }
  
  public String[] getCompareToValues()
  {
    return this.values;
  }
}
