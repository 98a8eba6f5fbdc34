/*
 * Adds a color-picking item to a connection tree's context menu and applies the picked color to
 * the selected connection nodes. addColorMenu adds nothing when the coloring feature is
 * unavailable or the set is empty. Otherwise it gives ColorMenuHelper a pick callback that runs
 * applyColor and a supplier that computes the default color. applyColor checks the license again,
 * logs usage, recolors the nodes, then redraws every view that shows them.
 */
package app.eldanex.gui;

import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Menu;

import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.widgets.ColorMenuHelper;
import t3.utils.analytics.UsageTracker;
import t3.utils.tree.ConnectionNode2;

public class ConnectionColorMenu {

    private final AppWindow appWindow = AppWindow.getInstance();

    ConnectionColorMenu() {
    }

    public static ConnectionColorMenu getInstance() {
        return ColorMenuHolder.instance;
    }

    void addColorMenu(Menu menu, Set cjs, Object[] selectedNavItems) {
        if (!LicenseChecker.isAvailable(LicenseFeature.CONNECTION_COLORING))
            return;

        if (cjs.isEmpty())
            return;

        ColorMenuHelper.addColorItem(menu,
                (Color color) -> {
                    applyColor(menu, selectedNavItems, color);
                },
                () -> defaultColor(selectedNavItems),
                "Same as parent"
        );
    }

    /**
     * With exactly one selected item, the color comes from the tree wrapper's first selection
     * data, not from selectedNavItems itself. With zero or several items, or a node without a
     * color, it falls back to the tree's foreground.
     */
    private Color defaultColor(Object[] selectedNavItems) {
        Color color = null;
        if (selectedNavItems.length == 1) {
            ConnectionNode2 item = (ConnectionNode2) appWindow.getTreeWrapper().getSelectionData()[0];
            color = item.getColor();
        }
        if (color == null) {
            color = appWindow.getTreeWrapper().getTree().getForeground();
        }
        return color;
    }

    private void applyColor(Menu menu, Object[] selectedNavItems, Color color) {
        // Unlike the isAvailable check in addColorMenu, this check receives the menu's shell; a
        // false result leaves every node unchanged and logs nothing.
        if (!LicenseChecker.ensureAvailable(menu.getShell(), LicenseFeature.CONNECTION_COLORING))
            return;

        UsageTracker.INSTANCE.logColorCodeConnection();

        for (Object obj : selectedNavItems) {
            // Each selected object must be a ConnectionNode2, or the cast throws after the earlier
            // nodes are already recolored.
            ConnectionNode2 item = (ConnectionNode2) obj;
            item.setColor(color);
        }
        // Tree, editors and navigator are all refreshed so the new color shows everywhere.
        appWindow.getTreeWrapper().getViewer().refresh();
        appWindow.resetEditors();
        appWindow.getNavigator().redraw();
    }
}
