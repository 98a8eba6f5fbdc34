/*
 * Lets a table cell edit the name of a DocumentField2 row. getValue feeds the current name to the
 * inherited text editor, and setValue writes the edited text back and redraws that row.
 */
package t3.eldanex.gui.index.editor;

import org.eclipse.jface.viewers.TableViewer;

import t3.utils.editing.TextEditingSupport;
import app.utils.document.DocumentField2;

public class IndexNameCellEditor extends TextEditingSupport  {

	public IndexNameCellEditor(TableViewer viewer) {
		super(viewer) ;
	}

	
    
	  @Override
	  protected boolean canEdit(Object element) {
	    return (element instanceof DocumentField2);
	  }
	  
	  @Override
	  protected Object getValue(Object element) {
	    if(element instanceof DocumentField2) {
	      DocumentField2 indexField = (DocumentField2) element;
	      return indexField.getName();
	    }
	    // Rows of any other type show empty text, though canEdit never opens an editor on them.
	    return "";
	  }

	  @Override
	  protected void setValue(Object element, Object userInputValue) {
	    if (element instanceof DocumentField2) {
	      DocumentField2 indexField = (DocumentField2) element;
	      // String.valueOf turns a null input into the text "null" instead of throwing.
	      indexField.setName(String.valueOf(userInputValue));
	      getViewer().update(element, null);
	    }
	  }
			    


}
