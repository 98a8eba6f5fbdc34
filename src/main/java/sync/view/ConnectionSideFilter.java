package sync.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;

/**
 * The context menu of one side of a sync view: edits of that side's documents, and copies to the
 * other side. The items follow what the view allows each time the menu opens.
 */
class ConnectionSideFilter {

    final SyncViewContainer view;
    final DocumentPane pane;

    ConnectionSideFilter(SyncViewContainer view, DocumentPane pane) {
        this.view = view;
        this.pane = pane;
        Tree tree = pane.getTreePanel().getTree();
        Menu menu = new Menu(tree);
        menu.addMenuListener(new MenuAdapter() {
            @Override
            public void menuShown(MenuEvent e) {
                fill(menu);
            }
        });
        tree.setMenu(menu);
    }

    private void fill(Menu menu) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        view.setActivePane(pane);
        boolean editable = view.editable && view.profile != null;
        boolean copies = editable && view.controller != null;
        boolean source = pane == view.sourcePane;
        item(menu, "Refresh", true).addSelectionListener(new RefreshAllAdapter(this));
        new MenuItem(menu, SWT.SEPARATOR);
        if (source) {
            item(menu, "Copy array to target", copies).addSelectionListener(new TargetActionAdapter(this));
        } else {
            item(menu, "Copy selected to source", copies).addSelectionListener(new SelectSourceAdapter(this));
        }
        new MenuItem(menu, SWT.SEPARATOR);
        item(menu, "Change type...", editable).addSelectionListener(new ControlSelectionAdapter(this));
        item(menu, "Rename field...", editable).addSelectionListener(new OtherSelectionAdapter(this));
        item(menu, "Delete document", editable).addSelectionListener(new ExecuteSelectionAdapter(this));
    }

    private static MenuItem item(Menu menu, String text, boolean enabled) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.setEnabled(enabled);
        return item;
    }
}
