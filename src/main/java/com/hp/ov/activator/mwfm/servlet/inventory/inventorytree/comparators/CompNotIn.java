/*
 * Exclusion from a set: operator NOT IN with one placeholder per stored value, bound in array
 * order.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.comparators;

public class CompNotIn implements Comparator
{
  public static final String FRONTEND_VALUE = "NOT IN";
  private String[] values;
  
  public CompNotIn(String[] values)
  {
    this.values = values;
  }
  
  public String getComparator()
  {
    return "NOT IN";
  }
  
  /**
   * Builds the same placeholder list as the IN form: n values give n comma-separated "?" in
   * parentheses, so two values give "(?, ?)".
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
