/*
 * ConnectionTreeView subclass that passes its constructor arguments to the base unchanged and
 * keeps a reference to its selection dialog.
 */
package t3.eldanex.gui.intellishell2;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.ConnectionTreeView;
import app.utils.connman.Connection2;

class ConnTreeViewer extends ConnectionTreeView {
    final ConnTreeSelectionDialog owner;

    ConnTreeViewer(ConnTreeSelectionDialog connectiontreeselectiondialog, Composite composite, boolean flag, int i, Consumer consumer, Connection2 connection2) {
        super(composite, flag, i, consumer, connection2);
        owner = connectiontreeselectiondialog;
    }

    @Override
    public void onSelectionChanged() {
        // Only delegates to the base, so selection handling comes from ConnectionTreeView and the
        // consumer passed in.
        super.onSelectionChanged();
    }
}
