/*
 * Supplies table rows by copying the viewer's input, which must be a List, into an array in list
 * order.
 */
package app.galtator.ui;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

class HistoryContentProvider implements IStructuredContentProvider {

    final GaltaTorTab tab;

    HistoryContentProvider(final GaltaTorTab tab) {

        this.tab = tab;
    }

    @Override
    public Object[] getElements( Object inputElement ) {

        return ((List<?>) inputElement).toArray();
    }
}
