package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.ToolBar;

/**
 * The Load button of a tab's toolbar. With saved queries, the arrow drops down the recent queries
 * and the button opens the query manager; without them the button loads a query file.
 */
class ConnectionHighlighter extends SelectionAdapter {
    final LoadQueryItem owner;
    final ToolBar toolBar;
    final Runnable onSelect;
    final Runnable loadAction;

    ConnectionHighlighter(LoadQueryItem owner, ToolBar toolBar, Runnable onSelect, Runnable loadAction) {
        this.owner = owner;
        this.toolBar = toolBar;
        this.onSelect = onSelect;
        this.loadAction = loadAction;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (!owner.useSavedQueries) {
            loadAction.run();
        } else if (e.detail == SWT.ARROW) {
            Rectangle bounds = owner.loadItem.getBounds();
            Point location = toolBar.toDisplay(bounds.x, bounds.y + bounds.height);
            owner.loadMenu.setLocation(location);
            owner.loadMenu.setVisible(true);
        } else {
            onSelect.run();
        }
    }
}
