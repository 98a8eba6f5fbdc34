package t3.utils.export.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Opens the panel's menu below its arrow button, refilled for the current state (connect or
 * disconnect).
 */
class ComparisonSorter extends SelectionAdapter {
    final ConnectionPanel panel;
    final Menu menu;
    final ConnectionActions actions;

    ComparisonSorter(ConnectionPanel panel, Menu menu, ConnectionActions actions) {
        this.panel = panel;
        this.menu = menu;
        this.actions = actions;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        panel.fillMenu(menu, actions);
        Rectangle bounds = panel.menuButton.getBounds();
        Point location = panel.menuButton.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
        menu.setLocation(location);
        menu.setVisible(true);
    }
}
