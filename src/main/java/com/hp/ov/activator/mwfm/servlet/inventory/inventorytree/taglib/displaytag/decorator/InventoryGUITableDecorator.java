/*
 * Makes the rows of a displaytag table selectable in the browser. Only before the first row,
 * startRow adds a thin heading row and a script holding the selected row id, its index and a
 * selectRow function. Each of these is named with the table id as a suffix, so two tables on one
 * page keep separate selections. Each row then gets an id from addRowId and, from addRowClass,
 * handlers that call selectRow and so depend on that script.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.taglib.displaytag.decorator;

import org.displaytag.decorator.TableDecorator;

public class InventoryGUITableDecorator extends TableDecorator {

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
   			  // If the row object has no String getPrimaryKey or the call fails, the suffix stays
   			  // "undefined"; table t1 with key 42 gives t1_42.
   			  uniquerowid = (String) getCurrentRowObject().getClass().getMethod("getPrimaryKey", (java.lang.Class[])null).invoke(getCurrentRowObject(), (java.lang.Object[])null);
   		  } catch (Exception e) {}
   		  return tableModel.getId() + "_" + uniquerowid;
   	  }
      // get the style class name of this row
	  public String addRowClass()
      {
    	StringBuffer hmtlcode = new StringBuffer();
	    // An even view index gives tableOddRow, so the first row shown (index 0) is styled odd.
	    // selectRow uses the same rule when it restores a row.
	    String rowstyle = this.getViewIndex() % 2 == 0 ? "tableOddRow" : "tableEvenRow";
    	// The quote after the style name closes the surrounding quoted attribute. Unlike in a
    	// fragment that leaves its last value open, the onclick value is closed here too.
    	hmtlcode.append(rowstyle).append("\"");
        hmtlcode.append(" onmouseover=\"");
        // The highlight is skipped on the selected row, and the mouseout handler restores only
        // unselected rows, so the selected row keeps its highlight.
        hmtlcode.append("if (selectedRowId" + tableModel.getId() + "==null || selectedRowId" + tableModel.getId() + "!=this.id) ");
        hmtlcode.append("this.className='tableRowSelect'\"");
        hmtlcode.append( " onmouseout=\"");
        
        
        hmtlcode.append("if (selectedRowId" + tableModel.getId() + "!=this.id) ");
    	hmtlcode.append("this.className='" + rowstyle + "'\"");
        hmtlcode.append( " onmouseup=\"");
    	hmtlcode.append("selectRow" + tableModel.getId() + "(this.id, " + this.getViewIndex() + ");");
        hmtlcode.append("\"");
        hmtlcode.append(" onclick=\"onClickedRow(this.id);\"");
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
