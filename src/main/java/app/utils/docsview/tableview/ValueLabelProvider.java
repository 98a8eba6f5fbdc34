package app.utils.docsview.tableview;

import org.eclipse.swt.graphics.Color;

import app.utils.docsview.DocsTreeView;
import t3.utils.EvaluationContext;
import t3.utils.gui.colorpresets.ColorScheme;
import t3.utils.properties.AppSettings;
import t3.utils.table.LabelProvider2;

/**
 * The cell text of a table view column: the row's value in the column as the view's format
 * shows it, or the column's own text (a row number, an index) where the row has no value there.
 */
final class ValueLabelProvider implements LabelProvider2 {

    private final DocField column;
    private final EvaluationContext formatter;
    /** The colours of the field types, as the preferences had them when the column was made. */
    private final ColorScheme colors = AppSettings.getInstance().getColorScheme(AppSettings.TABLE_VIEW_COLORS,
            ColorScheme.defaultFieldTypeColors());

    ValueLabelProvider(DocField column, EvaluationContext formatter) {
        this.column = column;
        this.formatter = formatter;
    }

    @Override
    public String getText(Object element) {
        TableRow row = (TableRow) element;
        return column.getField(row).map(formatter::getDisplayValue).orElse(column.getDisplayText(row));
    }

    @Override
    public Color getForeground(Object element) {
        return column.getField((TableRow) element).map(field -> DocsTreeView.colorOf(colors, field.getType())).orElse(null);
    }

    /** The whole value, for cells too narrow to show it. */
    @Override
    public String getToolTipText(Object element) {
        return column.getField((TableRow) element).map(formatter::getTextValue).orElse(null);
    }
}
