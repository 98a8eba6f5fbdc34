/*
 * Shows a row's record count with US digit grouping whatever the default locale, so 1234567
 * becomes 1,234,567.
 */
package app.galtator.ui;

import java.text.NumberFormat;
import java.util.Locale;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class RowCountLabelProvider extends ColumnLabelProvider {

    final GaltaTorTab tab;

    RowCountLabelProvider(final GaltaTorTab tab) {

        this.tab = tab;
    }

    @Override
    public String getText( Object o ) {

        final long value = ((HistoryRow) o).item.getCount();

        return NumberFormat.getNumberInstance(Locale.US).format(value);
    }
}
