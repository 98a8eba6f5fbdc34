package app.eldanex.gui;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Rebuilds the recent-queries drop-down every time it opens. Old items are disposed and the load
 * item is added back. Up to ten saved queries from the handler follow, and an entry that opens the
 * Query Manager is added when the shell has a connection tab.
 */
class RecentQueriesMenuListener extends MenuAdapter {
    final Menu menu;
    final Shell shell;
    final LoadQueryItem owner;

    RecentQueriesMenuListener(LoadQueryItem owner, Menu menu, Shell shell) {
        this.owner = owner;
        this.menu = menu;
        this.shell = shell;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // This runs on every showing of the menu, so clearing first keeps items from piling up.
        for (MenuItem child : this.menu.getItems()) {
            child.dispose();
        }
        this.owner.addLoadMenuItem(this.menu);
        // At most ten items are shown, the most recently changed first.
        List recentItems = this.owner.handler.getAllSorted().stream().limit(10L).toList();
        // The separator sits between the load item and the recent queries.
        MenuUtil.addSeparatorIfMissing(this.menu);
        Menu targetMenu = this.menu;
        recentItems.forEach((Consumer<app.sharing.Resource>) vm -> {
            // Each query item opens its own resource through a listener that holds both this
            // listener and that resource.
            MenuItem item = new MenuItem(targetMenu, 0);
            item.setText(vm.getName());
            item.setImage(t3.utils.gui.icons.IconRegistry2.getIcon(vm.getIcon()));
            item.addSelectionListener(new RecentQueryOpenAction(this, vm));
        });
        // The Query Manager entry is offered only when a connection tab is found for this shell.
        if (t3.utils.swt.tabs.ConnectionTab.findForShell(this.shell) != null) {
            MenuUtil.addSeparatorIfMissing(this.menu);
            t3.utils.gui.ContextMenuItem menuLoadQueryManager = new t3.utils.gui.ContextMenuItem(this.menu, 0);
            menuLoadQueryManager.setText("Open Query Manager");
            menuLoadQueryManager.setImage(t3.utils.gui.icons.IconRegistry2.getIcon(t3.utils.gui.icons.IconKey.OpenQueryManager));
            menuLoadQueryManager.addSelectionListener(new OpenQueryManagerAction(this));
        }
    }
}
