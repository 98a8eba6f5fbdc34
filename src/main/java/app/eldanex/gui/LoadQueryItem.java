/*
 * Puts a load button on a tool bar. Its shape depends on the saved-queries license feature: with
 * the feature on it is a drop-down labelled with the query name, otherwise a plain Load file push
 * button. The shorter constructors only fill in defaults and delegate to the six-argument one. A
 * pop-up menu is attached to the bar and disposed when the button is disposed, and it gets a
 * recent-queries listener when the feature is on. addLoadMenuItem adds a Load file entry to a
 * menu, but only when a load action exists.
 */
package app.eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.recent.ResourceRegistry;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.accel.ActionIds;
import t3.utils.accel.ShortcutUtils;
import t3.utils.gui.ContextMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.swt.WidgetUtils;

public class LoadQueryItem {

    /**
     * Read once per instance at construction; the button style, text, icon and tooltip all follow
     * this value.
     */
    final boolean useSavedQueries = LicenseChecker.isEnabled(LicenseFeature.SAVED_QUERIES_AND_HISTORY);
    ToolItem loadItem;
    ResourceRegistry handler;
    Consumer onLoad;
    Menu loadMenu;
    private Runnable loadAction;

    
    
    public ToolItem getLoadItem() {
        return loadItem;
    }

    /**
     * Passes a null load action, so when the feature is off this constructor creates no button at
     * all.
     */
    public LoadQueryItem(ToolBar bar, ResourceRegistry handler, Runnable onSelect, Consumer onLoad) {
        this(bar, handler, onSelect, null, onLoad,"query");
    }

    public LoadQueryItem(ToolBar bar, ResourceRegistry handler, Runnable onSelect, Runnable loadAction, Consumer onLoad) {
        this(bar, handler, onSelect, loadAction, onLoad,"query");
    }
    
    public LoadQueryItem(ToolBar bar, ResourceRegistry handler, Runnable onSelect, Runnable loadAction, Consumer onLoad, String queryName) {
        // When the feature is off and there is no file action, nothing is created and loadItem
        // stays null, so getLoadItem returns null and setEnabled does nothing.
        if (!useSavedQueries && loadAction == null) {
            return; // no action to load
        }

        // Must be created before createLoadMenu, which registers a dispose listener on this item
        // and would throw NullPointerException if it were still null.
        loadItem = new ToolItem(bar, useSavedQueries ? SWT.DROP_DOWN : SWT.PUSH);
        this.handler = handler;
        this.loadAction = loadAction;
        this.onLoad = onLoad;
        loadMenu = createLoadMenu(bar);
        // With the default queryName "query" the label reads "Load query"; without the feature the
        // label does not depend on queryName.
        loadItem.setText(useSavedQueries?String.format("Load %s",queryName):"Load file");
        loadItem.setImage(IconRegistry2.getIcon(useSavedQueries ? IconKey.Open : IconKey.OpenFile));
        loadItem.addSelectionListener(new ConnectionHighlighter(this, bar, onSelect, loadAction));

        if (useSavedQueries) {
            ShortcutUtils.setToolTip(loadItem, "Open saved query manager", ActionIds.MAIN_MENU_QUERY_LOAD_QUERY);
        } else {
            ShortcutUtils.setToolTip(loadItem, "Open file", ActionIds.MAIN_MENU_FILE_OPEN_FILE);
        }
        WidgetUtils.addSpacer(bar, 4);
    }

    private Menu createLoadMenu(ToolBar bar) {
        Shell shell = bar.getShell();
        Menu menu = new Menu(shell, SWT.POP_UP);
        WidgetUtils.attachMenu(bar, menu);
        loadItem.addDisposeListener(e -> menu.dispose());
        if (LicenseChecker.isEnabled(LicenseFeature.SAVED_QUERIES_AND_HISTORY)) {
            menu.addMenuListener(new RecentQueriesMenuListener(this,menu, shell));
        }
        return menu;
    }

    /**
     * Returns without adding anything when there is no load action; otherwise adds an entry that
     * runs the action and shows the open-file accelerator.
     */
    final void addLoadMenuItem(Menu menu) {
        if (loadAction == null) {
            return;
        }
        ContextMenuItem item = new ContextMenuItem(menu, SWT.NONE);
        item.setText("&Load file");
        item.setImage(IconRegistry2.getIcon(IconKey.OpenFile));
        item.addListener(SWT.Selection, e -> loadAction.run());
        ShortcutUtils.setMenuAccelerator(item, ActionIds.MAIN_MENU_FILE_OPEN_FILE);
    }

    public void setEnabled(boolean flag) {
        if (loadItem != null) {
            loadItem.setEnabled(flag);
        }
    }
}
