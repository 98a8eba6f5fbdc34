package t3.utils.querymanager;

import java.util.List;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Appends the context menu items based on the number of selected items.
 */
class MenuShownListener extends MenuAdapter
{
    /**
     * Selection is captured when the menu is built and is not read again when the menu is shown.
     */
    final List items;
    final Menu menu;
    final ContextMenuBuilder builder;

    MenuShownListener(ContextMenuBuilder builder, List items, Menu menu)
    {
        this.builder = builder;
        this.items = items;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent event)
    {
        // Exactly one item gets the full menu. Several items get only the remove and clear
        // entries.
        if (items.size() == 1)
        {
            // Show full menu if only one item is selected
            builder.addFullMenu(menu, builder.tabType);
        }
        else
        {
            // Show reduced menu if multiple items are selected
            builder.addReducedMenu(menu);
        }
    }
}
