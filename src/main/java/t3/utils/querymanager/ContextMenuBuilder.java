/*
 * Builds popup menus for a table of bookmark entries. createMenu makes a menu bound to the table
 * and registers a MenuShownListener, which fills it when shown: the full menu for exactly one
 * selected item, the reduced one otherwise. Every item forwards to the BookmarkSubTab. Edit and
 * save items are added only when the sub-tab is a BookmarkTab or SaveableSubTab, and set-default
 * only on the collection tab.
 */
package t3.utils.querymanager;

import t3.utils.saved.ui.dialogs.QueryTabKind;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;

import app.eldanex.gui.MenuUtil;
import app.utils.query.bookmark.core.BookmarkSource;
import t3.utils.QueryType;
import t3.utils.accel.ActionIds;
import t3.utils.accel.ShortcutUtils;
import t3.utils.gui.ContextMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;

/**
 * Builds a context menu on a table with multiple items selected. If a single item is selected, allow
 * all the functionalities of the context menu, otherwise disable some of those.
 */
public class ContextMenuBuilder
{
    private final BookmarkSubTab subTab;
    /**
     * Package-visible because MenuShownListener reads it to pass into addFullMenu.
     */
    final QueryTabKind tabType;
    private final Table table;
    private final QueryType queryType;

    ContextMenuBuilder(QueryTabKind tabType, BookmarkSubTab subTab, Table table)
    {
        // Each argument is checked, so a missing one fails here with NullPointerException and its
        // message, not later while building the menu.
        this.subTab = Objects.requireNonNull(subTab, "Missing sub tab");
        this.tabType = Objects.requireNonNull(tabType, "Missing parent tab");
        this.table = Objects.requireNonNull(table, "Missing table");
        this.queryType = tabType.getQueryType();
    }

    /**
     * Build context menu for a table.
     *
     * @param items the selected items
     *
     * @return the resulting context menu
     */
    public Menu createMenu(List items)
    {
        // With nothing selected, no menu is created and null is returned.
        if (items == null || items.isEmpty())
        {
            return null;
        }

        Menu menu = new Menu(table.getShell(), SWT.POP_UP);
        // Ties the menu's lifetime to the table, so disposing the table disposes the menu.
        table.addDisposeListener(event -> menu.dispose());
        table.setMenu(menu);
        menu.addMenuListener(new MenuShownListener(this, items, menu));
        // Showing the menu fires menuShown, which is where items are actually added.
        menu.setVisible(true);
        return menu;
    }

    final void addFullMenu(Menu menu, QueryTabKind tabType)
    {
        if (menu == null)
        {
            return;
        }

        // Full order: select, set default, save, edit, remove, then clear after a separator.
        addSelectItem(menu);
        addSetDefaultItem(menu, tabType);
        addSaveItem(menu);
        addEditItem(menu);
        addRemoveItem(menu);
        addClearItem(menu);
    }

    final void addReducedMenu(Menu menu)
    {
        if (menu == null)
        {
            return;
        }

        // Multiple selections only get actions that work on a set of entries: remove and clear.
        addRemoveItem(menu);
        addClearItem(menu);
    }

    private void addSelectItem(Menu menu)
    {
        // Enter is the accelerator; the action loads the selection through onLoad.
        ContextMenuItem.createActionItem("Select Item", menu, event -> subTab.onLoad())
            .setAccelerator(SWT.CR);
    }

    private void addEditItem(Menu menu)
    {
        // The future returned by editSelected is discarded here, so this path logs no edited
        // event, unlike the toolbar's edit button.
        if (this.subTab instanceof BookmarkTab)
        {
            BookmarkTab tab = (BookmarkTab) this.subTab;
            ShortcutUtils.setMenuAccelerator(
                ContextMenuItem.createActionItem(
                    String.format("Edit %s", queryType.getLabel()), menu, event -> tab.editSelected()),
                ActionIds.HISTORY_BOOKMARK_MANAGER_EDIT_BOOKMARK);
        }
    }

    private void addSetDefaultItem(Menu menu, QueryTabKind tabType)
    {
        // Any tab other than COLLECTION_TAB gets no set-default item.
        if (!QueryTabKind.COLLECTION_TAB.equals(tabType))
        {
            return;
        }

        MenuItem item =
            ContextMenuItem.createItem(String.format("Set default %s", queryType), menu,
                (Listener) event -> subTab.setDefault());
        item.setImage(IconRegistry2.getIcon(IconKey.SetDefault));
    }

    private void addRemoveItem(Menu menu)
    {
        ContextMenuItem removeSelectedItem =
            ContextMenuItem.createItem("Remove selected", menu,
                (Listener) e -> subTab.removeSelected());

        ShortcutUtils.setMenuAccelerator(removeSelectedItem, ActionIds.GENERAL_REMOVE_ITEM);
        removeSelectedItem.setImage(IconRegistry2.getIcon(IconKey.Delete));
    }

    private void addSaveItem(Menu menu)
    {
        if (this.subTab instanceof SaveableSubTab)
        {
            SaveableSubTab tab = (SaveableSubTab) this.subTab;
            MenuItem saveItem =
                ContextMenuItem.createItem(
                    String.format("Save as %s", queryType),
                    menu,
                    (Listener) e -> tab.saveAs(BookmarkSource.QUERY_HISTORY_SAVE_MENU));
            saveItem.setImage(IconRegistry2.getIcon(IconKey.Save));
        }
    }

    private void addClearItem(Menu menu)
    {
        // A separator is added only if the menu does not already end with one, keeping clear
        // visually apart.
        MenuUtil.addSeparatorIfMissing(menu);
        ContextMenuItem clearAllItem = ContextMenuItem.createActionItem(
            "Clear all", menu, event -> subTab.clearAll());
        ShortcutUtils.setMenuAccelerator(clearAllItem,
            ActionIds.HISTORY_BOOKMARK_MANAGER_CLEAR_ALL_ENTRIES);
        clearAllItem.setImage(IconRegistry2.getIcon(IconKey.BroomMultiple));
    }
}
