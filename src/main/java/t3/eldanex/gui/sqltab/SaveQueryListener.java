package t3.eldanex.gui.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;

/**
 * The Save button: its arrow drops down the save choices (query, query as, file, file as); the
 * button itself saves the query, or the file when saved queries are not licensed (the button then
 * reads "Save file").
 */
class SaveQueryListener extends SelectionAdapter {
    final SqlTab owner;
    final Menu menu;

    SaveQueryListener(SqlTab sqlTab, Menu menu) {
        owner = sqlTab;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (e.detail == SWT.ARROW) {
            for (MenuItem item : menu.getItems()) {
                item.dispose();
            }
            owner.addSaveQueryItem(menu);
            owner.addSaveQueryAsItem(menu);
            owner.addSaveFileItem(menu);
            owner.addSaveFileAsItem(menu);
            ToolItem button = (ToolItem) e.widget;
            Rectangle bounds = button.getBounds();
            Point below = button.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
            menu.setLocation(below);
            menu.setVisible(true);
        } else if (LicenseChecker.isEnabled(LicenseFeature.SAVED_QUERIES_AND_HISTORY)) {
            owner.saveQuery();
        } else {
            owner.saveFile();
        }
    }
}
