/*
 * Selection adapter that has its column menu copy the VALUE kind on every selection.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ValueMenuListener extends SelectionAdapter {

    final ColumnMenu menu;

    ValueMenuListener(final ColumnMenu menu) {
        this.menu = menu;
    }

    @Override
    public void widgetSelected(final SelectionEvent evt) {
        this.menu.copy(ValueKind.VALUE);
    }
}
