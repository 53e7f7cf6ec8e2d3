/*
 * Decorates a displaytag table so that a row can be selected in the browser. Before the first row
 * only, startRow emits a thin heading row and a script that defines the selection variables and a
 * selectRow function. All of these are suffixed with the table id, so several tables on one page
 * do not clash. addRowId and addRowClass give each row its id and mouse handlers that call that
 * function.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.taglib.displaytag.decorator;

import org.displaytag.decorator.TableDecorator;

public class InventoryBuilderTableDecorator extends TableDecorator {

	  /**
	   * @see org.displaytag.decorator.TableDecorator#startRow()
	   */
	  public String startRow() 
	  {
		  if(this.getViewIndex() == 0) {
		    int numberOfColums = tableModel.getNumberOfColumns();
			return "<tr><td class=tableHeading height=3 colspan=" + numberOfColums + " ></td></tr>" + addSelectingRowsCode();
		  }
		return null;
	  }
	 	
	  public String addRowId()
   	  {
   		  String uniquerowid = "undefined";
   		  try {
   			  // Any row type works. If the row lacks a String getPrimaryKey or the call fails, the
   			  // id ends in "undefined"; table t1 with key 42 gives t1_42.
   			  uniquerowid = (String) getCurrentRowObject().getClass().getMethod("getPrimaryKey", (java.lang.Class[])null).invoke(getCurrentRowObject(), (java.lang.Object[])null);
   		  } catch (Exception e) {}
   		  return tableModel.getId() + "_" + uniquerowid;
   	  }
      // get the style class name of this row
	  public String addRowClass()
      {
    	StringBuffer hmtlcode = new StringBuffer();
	    // View index 0 is the first row shown, so it gets tableOddRow, and index 1 gets
	    // tableEvenRow. The script restores a deselected row by the same parity.
	    String rowstyle = this.getViewIndex() % 2 == 0 ? "tableOddRow" : "tableEvenRow";
    	// Closes a quote right after the style name, so the text is meant to sit inside a quoted
    	// attribute. The final onclick value is left open for that attribute's closing quote.
    	hmtlcode.append(rowstyle).append("\"");
        hmtlcode.append(" onmouseover=\"");
        hmtlcode.append("if (selectedRowId" + tableModel.getId() + "==null || selectedRowId" + tableModel.getId() + "!=this.id) ");
        hmtlcode.append("this.className='tableRowSelect'\"");
        hmtlcode.append( " onmouseout=\"");
        hmtlcode.append("if (selectedRowId" + tableModel.getId() + "!=this.id) ");
    	hmtlcode.append("this.className='" + rowstyle + "'\"");
    	hmtlcode.append( " onmouseup=\"");
    	hmtlcode.append("selectRow" + tableModel.getId() + "(this.id, " + this.getViewIndex() + ");");
        hmtlcode.append("\"");
        hmtlcode.append(" onclick=\"onClickedRow(this.id);");
      	return hmtlcode.toString();  	  
      }
	  
	  
	 private String addSelectingRowsCode() {
     	StringBuffer hmtlcode = new StringBuffer();
     	hmtlcode.append("<script>");
     	hmtlcode.append("var selectedRowId" + tableModel.getId() + " = null;");
     	hmtlcode.append("var selectedRowNumber" + tableModel.getId() + " = null;");
     	hmtlcode.append("function selectRow" + tableModel.getId() + "(rowId, rowNumber) {");
    	hmtlcode.append("if (selectedRowId" + tableModel.getId() + " != null && selectedRowId" + tableModel.getId() + " != rowId) {");
    	hmtlcode.append("var clss = selectedRowNumber" + tableModel.getId() + " % 2 == 0 ? 'tableOddRow' : 'tableEvenRow';");
    	hmtlcode.append("document.getElementById(selectedRowId" + tableModel.getId() + ").className = clss;");
    	hmtlcode.append("}");
    	hmtlcode.append("selectedRowId" + tableModel.getId() + "=rowId;");
    	hmtlcode.append("selectedRowNumber" + tableModel.getId() + "=eval(rowNumber);");
    	hmtlcode.append("}");
       	hmtlcode.append("</script>");
       	return hmtlcode.toString();
     }
}
