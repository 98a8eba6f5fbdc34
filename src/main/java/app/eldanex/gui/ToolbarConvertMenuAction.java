/*
 * Shows a pop-up menu under the convert toolbar item with two migration choices, SQLTOMONGO and
 * MONGOTOSQL, each wired to its own listener. The menu usually opens below the item. On macOS,
 * when the item sits near the shell's right edge, the menu is anchored to the right end of the
 * toolbar instead.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

class ToolbarConvertMenuAction extends SelectionAdapter {
    final ToolItem toolItem;
    final ToolBar toolBar;

    ToolbarConvertMenuAction(ToolItem toolItem, ToolBar toolBar) {
        this.toolItem = toolItem;
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // A disabled item opens no menu.
        if (!toolItem.getEnabled()) {
            return;
        }
        // For the menu, style 8 is SWT.POP_UP; for the menu items below, 8 is SWT.PUSH.
        Menu menu = new Menu(AppWindow.getShell(), 8);
        MenuItem sqlToMongoItem = new t3.utils.gui.ContextMenuItem(menu, 8);
        sqlToMongoItem.setText(t3.utils.MigrationType.SQLTOMONGO.getName());
        sqlToMongoItem.setToolTipText(t3.utils.MigrationType.SQLTOMONGO.getToolTipText());
        sqlToMongoItem.addSelectionListener(new SqlToMongoMenuAction(this));
        MenuItem mongoToSqlItem = new t3.utils.gui.ContextMenuItem(menu, 8);
        mongoToSqlItem.setText(t3.utils.MigrationType.MONGOTOSQL.getName());
        mongoToSqlItem.setToolTipText(t3.utils.MigrationType.MONGOTOSQL.getToolTipText());
        mongoToSqlItem.addSelectionListener(new MongoToSqlMenuAction(this));
        // The macOS branch applies when the item's right edge plus 25 scaled pixels goes past the
        // shell width, and then the menu is anchored to the toolbar's right.
        if (t3.utils.Platform.isMac() && toolItem.getBounds().x + toolItem.getBounds().width + t3.utils.swt.WidgetUtils.scale(25) > AppWindow.getShell().getBounds().width) {
            GC gc = new GC(GlobalToolBarManager.appWindow.getStatusLabel());
            int x2 = gc.stringExtent(t3.utils.MigrationType.SQLTOMONGO.getName()).x;
            Rectangle bounds = toolBar.getBounds();
            // x is the toolbar's right edge minus 40 pixels and minus the width of the SQLTOMONGO
            // name, measured in the status label's font; for a toolbar at x 0 that is 600 wide and
            // a name 120 wide, x is 440.
            Point point = new Point(bounds.x + bounds.width - x2 - 40, bounds.height);
            // The graphics context is freed right after measuring, before the menu is shown.
            gc.dispose();
            Point position = toolBar.toDisplay(point);
            menu.setLocation(position.x, position.y);
            menu.setVisible(true);
        } else {
            Rectangle rect = toolItem.getBounds();
            // Otherwise the menu's top-left corner is the item's left edge at the item's height
            // plus the global offset, converted to screen coordinates.
            Point pt = new Point(rect.x, rect.height + GlobalToolBarManager.menuYOffset);
            Point position = toolBar.toDisplay(pt);
            menu.setLocation(position.x, position.y);
            menu.setVisible(true);
        }
    }
}
