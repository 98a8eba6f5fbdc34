package t3.utils.swt.tabs;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Tab menu action: asks for a new title and tells the tab's content it was renamed.
 */
class RenameTabListener extends SelectionAdapter {
    final TabMenuListener menuListener;
    final Menu menu;
    final AppTabItem tab;

    RenameTabListener(TabMenuListener menuListener, Menu menu, AppTabItem tab) {
        this.menuListener = menuListener;
        this.menu = menu;
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        InputDialog dialog = new InputDialog(tab.getParent().getShell(), "Rename Tab", "New name of the tab:",
                tab.getLabel(), text -> text.isBlank() ? "The name must not be empty." : null);
        if (dialog.open() == Window.OK) {
            tab.setText(dialog.getValue().trim());
            tab.fire(AppTabItem.RENAME_EVENT);
        }
    }
}
