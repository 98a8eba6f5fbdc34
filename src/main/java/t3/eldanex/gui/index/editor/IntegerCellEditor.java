/*
 * Edits a DocumentField2 value as text and accepts only input that parses as an int. getValue
 * shows the current value as a string, and setValue parses the input, stores it as an Integer,
 * redraws the row and then fires the onChange callback.
 */
package t3.eldanex.gui.index.editor;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.TableViewer;

import t3.utils.editing.TextEditingSupport;
import app.utils.document.DocumentField2;

public class IntegerCellEditor extends TextEditingSupport  {
  private final Consumer onChange;
  public IntegerCellEditor(TableViewer viewer, Consumer onChange) {
    super(viewer);
    this.onChange = onChange;
  }

  @Override
  protected boolean canEdit(Object element) {
    return (element instanceof DocumentField2);
  }

  @Override
  protected Object getValue(Object element) {
    if (element instanceof DocumentField2) {
      DocumentField2 field = (DocumentField2) element;
      Object v = field.getValue();
      // A field with no value opens with an empty text box.
      if(v == null) {
        return "";
      }
      return v.toString();
    }
    return "";
  }

  @Override
  protected void setValue(Object element, Object userInputValue) {
    if (element instanceof DocumentField2 && userInputValue instanceof String) {
      int value;
        try {
          // Only plain decimal integers in int range pass; for example "42" becomes 42, while
          // "4.2", "" or "3000000000" throw and leave the field unchanged with no callback fired.
          value = Integer.parseInt((String) userInputValue);
        } catch (NumberFormatException e) {
          // Not a valid integer: keep the previous value
          return;
        }

      DocumentField2 field = (DocumentField2) element;
      field.setValue(value);
      getViewer().update(element, null);

      // The callback gets null, so it works only as a signal that a value was just stored.
      onChange.accept(null);
    }
  }
}
