/*
 * Supplies each index key row's field-name text, and on every call refreshes the panel's field
 * combo so names already in the table are dropped from it.
 */
package t3.eldanex.gui.index2;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocumentField2;

class FieldNameLabelProvider extends ColumnLabelProvider {
  final IndexFieldsPanel panel;

  FieldNameLabelProvider(IndexFieldsPanel indexFieldsPanel) {
    this.panel = indexFieldsPanel;
  }

  @Override
  public String getText(Object element) {
    if (element instanceof DocumentField2) {
      DocumentField2 field = (DocumentField2) element;

      panel.refreshFieldCombo();
      return field.getName();
    }
    return StringUtils.EMPTY;
  }
}
