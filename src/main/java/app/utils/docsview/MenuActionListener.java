/*
 * Selection adapter that calls performAction on the column menu it was created for whenever the
 * widget is selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MenuActionListener extends SelectionAdapter {

    final ColumnMenu menu;

    MenuActionListener(final ColumnMenu menu) {
        this.menu = menu;
    }

    @Override
    public void widgetSelected(final SelectionEvent evt) {
        this.menu.performAction();
    }
}
