/*
 * Maps a row's change locator to its status column text: Delete and Update get their own labels,
 * and every other value shows Not Defined.
 */
package app.galtator.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class StatusLabelProvider extends ColumnLabelProvider {

    final GaltaTorTab tab;

    StatusLabelProvider(final GaltaTorTab tab) {

        this.tab = tab;
    }

    @Override
    public String getText( Object o ) {

        HistoryRow row = (HistoryRow) o;

        String label = "Not Defined";

        switch (row.item.getChangeLocator()) {

        case Delete:
            label = "Delete";
            break;

        case Update:
            label = "Update";
            break;
        default:
            break;
        }

        return label;
    }
}
