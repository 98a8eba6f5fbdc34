package t3.eldanex.gui.intellishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;

/**
 * The save drop-down item: its arrow opens the save menu under the item; the item itself saves
 * the script, or the file where saved scripts are not licensed (the item then reads "Save file").
 */
class SaveSelectionListener extends SelectionAdapter {

    final IntelliShellPane owner;
    final Menu menu;

    SaveSelectionListener(IntelliShellPane pane, Menu menu) {
        owner = pane;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (event.detail == SWT.ARROW) {
            ToolItem item = (ToolItem) event.widget;
            Rectangle bounds = item.getBounds();
            Point location = item.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
            menu.setLocation(location);
            menu.setVisible(true);
        } else if (LicenseChecker.isFeatureEnabled(LicenseFeature.SAVED_QUERIES_AND_HISTORY)) {
            owner.saveScript();
        } else {
            owner.saveFile();
        }
    }
}
