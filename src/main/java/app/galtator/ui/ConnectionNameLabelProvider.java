/*
 * Supplies a table column's text: the row's total length, formatted by
 * BinaryTypeNames.formatLength.
 */
package app.galtator.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.BinaryTypeNames;

class ConnectionNameLabelProvider extends ColumnLabelProvider {

    final GaltaTorTab tab;

    ConnectionNameLabelProvider(final GaltaTorTab tab) {

        this.tab = tab;
    }

    @Override
    public String getText( Object o ) {

        // Assumes every element is a HistoryRow; any other object throws ClassCastException.
        return BinaryTypeNames.formatLength(((HistoryRow) o).item.getTotalLength());
    }
}
