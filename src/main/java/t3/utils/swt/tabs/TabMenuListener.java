/*
 * Builds and shows a context menu for the tab under the pointer each time the folder raises this
 * event. The event position is mapped into folder coordinates to find the tab; nothing is shown if
 * there is none, it is disposed, or it has no close button. Close entries are added every time,
 * enabled from the folder's tab count and the tabs on either side. Document panels and importers
 * skip the duplicate, split, undock and move entries, and rename and colour entries depend on the
 * item and a licensed feature.
 */
package t3.utils.swt.tabs;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.eldanex.gui.document.DocumentPanel;
import t3.eldanex.gui.importer.DataImporter;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.gui.ContextMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.swt.TabColorMenu;
import t3.utils.swt.WidgetUtils;

class TabMenuListener implements Listener {
    final ConnectionTab tab;
    final ClientHandle folder;

    TabMenuListener(ConnectionTab content, ClientHandle tf) {
        tab = content;
        folder = tf;
    }

    @Override
    public void handleEvent(Event e) {
        // check where cursor was at click-time (for displaying popup menu)
        Point p = e.display.map(null, folder, new Point(e.x, e.y));

        // findTabAt gets the event position after Display.map converts it from display coordinates
        // to the folder's.
        AppTabItem item = folder.findTabAt(p);
        if (item == null || item.isDisposed()) {
            return;
        }

        // Tabs without a close button get no menu at all, not just a menu lacking the close
        // entries.
        if (item == null || !item.getShowClose()) {
            return;
        }

        // A new pop-up menu is made for each event, owned by the clicked tab's shell.
        Menu menu = new Menu(item.getFolder().getShell(), SWT.POP_UP);

        ContextMenuItem closeMenu = new ContextMenuItem(menu, SWT.PUSH);
        closeMenu.setText("&Close Tab");
        closeMenu.configure();
        // Each entry's listener is built from this listener and the clicked item, not from
        // whichever tab is selected.
        closeMenu.addSelectionListener(new StageNode(this, item));

        ContextMenuItem closeOthersMenu = new ContextMenuItem(menu, SWT.PUSH);
        closeOthersMenu.setText("Close &Other Tabs");
        closeOthersMenu.configure();
        closeOthersMenu.addSelectionListener(new CloseOtherTabsListener(this, item));

        // Close Other Tabs is enabled only when the clicked tab's folder holds at least two tabs.
        closeOthersMenu.setEnabled(item.getFolder().getItemCount() > 1);

        ContextMenuItem closeLeftTabsMenu = new ContextMenuItem(menu, SWT.PUSH);
        closeLeftTabsMenu.setText("Close Tabs to the &Left");
        closeLeftTabsMenu.configure();
        closeLeftTabsMenu.addSelectionListener(new ExportSink(this, item));

        // The left and right entries are each enabled only when HelpUtils finds at least one tab
        // on that side of the clicked one.
        List tabs = t3.utils.HelpUtils.tabsToLeft(item);
        closeLeftTabsMenu.setEnabled(!tabs.isEmpty());

        ContextMenuItem closeRightTabsMenu = new ContextMenuItem(menu, SWT.PUSH);
        closeRightTabsMenu.setText("Close Tabs to the &Right");
        closeRightTabsMenu.configure();
        closeRightTabsMenu.addSelectionListener(new ShareApiConfig(this, item));

        tabs = t3.utils.HelpUtils.tabsToRight(item);
        closeRightTabsMenu.setEnabled(!tabs.isEmpty());

        ContextMenuItem closeAllTabsMenu = new ContextMenuItem(menu, SWT.PUSH);
        closeAllTabsMenu.setText("Close &All Tabs");
        closeAllTabsMenu.configure();
        closeAllTabsMenu.addSelectionListener(new CloseAllTabsListener(this));
        // Needs two or more tabs in the folder, so a lone tab is closed only through Close Tab.
        closeAllTabsMenu.setEnabled(folder.getItemCount() > 1);

        // The entries between the two separators below are built only for content that is neither
        // a document panel nor an importer.
        if (!(item.getContent() instanceof DocumentPanel) &&
            !(item.getContent() instanceof DataImporter))
        {
            new MenuItem(menu, SWT.SEPARATOR);

            // Duplicate appears only when the content reports isDuplicable.
            if (item.getContent().isDuplicable()) {
                ContextMenuItem duplicateMenu = new ContextMenuItem(menu, SWT.PUSH);
                duplicateMenu.setText("&Duplicate Tab");
                duplicateMenu.configure();
                duplicateMenu.addSelectionListener(new DuplicateTabListener(this, item));
            }

            // The split entries set their own image instead of calling configure, and each is
            // disabled when the folder holds fewer than two tabs.
            MenuItem splitHorizMenu = new ContextMenuItem(menu, SWT.PUSH);
            splitHorizMenu.setText("Split &Vertically");
            splitHorizMenu.setImage(IconRegistry2.getIcon(IconKey.SplitHorizontally));
            splitHorizMenu.addSelectionListener(new ByteLengthWeigher(this, item));

            if (folder.getItemCount() < 2) {
                splitHorizMenu.setEnabled(false);
            }

            MenuItem splitVertMenu = new ContextMenuItem(menu, SWT.PUSH);
            splitVertMenu.setText("Split &Horizontally");
            splitVertMenu.setImage(IconRegistry2.getIcon(IconKey.SplitVertically));
            splitVertMenu.addSelectionListener(new ScopedPropertyStore(this, item));

            if (folder.getItemCount() < 2) {
                splitVertMenu.setEnabled(false);
            }

            ContextMenuItem undockMenu = new ContextMenuItem(menu, SWT.PUSH);
            undockMenu.setText("Undock");
            undockMenu.configure();
            undockMenu.addSelectionListener(new InMemoryStorage(this, item));
            // Undock is enabled when the connection tab holds more than one tab or reports
            // canUndock.
            undockMenu.setEnabled(tab.getTabCount() > 1 ||
                                 tab.canUndock());

            new MenuItem(menu, SWT.SEPARATOR);

            MenuItem moveFront = new ContextMenuItem(menu, SWT.PUSH);
            moveFront.setText("&Move Tab to the Front");
            moveFront.setImage(IconRegistry2.getIcon(IconKey.Blank));
            moveFront.addSelectionListener(new MoveToFrontListener(this, item));
            // Move to Front is enabled whatever the tab's position.
            moveFront.setEnabled(true);

            new MenuItem(menu, SWT.SEPARATOR);
        }

        // Rename is added only for items that report isRenamable, and its listener also receives
        // the menu.
        if (item.isRenamable()) {
            MenuItem renameMenu = new ContextMenuItem(menu, SWT.PUSH);
            renameMenu.setText("Re&name Tab...");
            renameMenu.setImage(IconRegistry2.getIcon(IconKey.Blank));
            renameMenu.addSelectionListener(new RenameTabListener(this, menu, item));
        }

        // Colour entries need the TAB_COLORING feature and, like the section above, are left out
        // for document panels and importers.
        if (LicenseChecker.isEnabled(LicenseFeature.TAB_COLORING) &&
           !(item.getContent() instanceof DocumentPanel) &&
           !(item.getContent() instanceof DataImporter))
        {
            // colour menu
            TabColorMenu.addColorItems(menu, (Consumer<Color>) color -> {
                    // The licence is checked again when a colour is picked, this time against the
                    // folder's shell; if that check fails the colour is not applied.
                    if (!LicenseChecker.isEnabledFor(item.getFolder().getShell(), LicenseFeature.TAB_COLORING)) {
                        return;
                    }
                    item.setTabColor(color);
                }, () -> {
                        // The second callback gives the folder's foreground when
                        // WidgetUtils.hasTabColors is false for the folder, and null otherwise.
                        if (!WidgetUtils.hasTabColors(item.getFolder())) {
                            return item.getFolder().getForeground(); // default color
                        }
                        else  return null;
                    }
            );
        }

        // The menu is shown only after every entry and its enabled state are set.
        WidgetUtils.showPopupMenu(menu);
    }
}
