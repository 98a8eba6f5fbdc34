/*
 * Rebuilds the unit context menu each time it opens, so its items reflect the panel viewer's
 * current selection. Each opening disposes the old items and adds two items, "Edit selected units"
 * and "Remove selected units", which are both disabled when nothing is selected. The remove item's
 * shortcut comes from the shared action id, so it matches the global remove binding.
 */
package t3.eldanex.gui.intellishell2;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.accel.ActionIds;
import t3.utils.accel.ShortcutUtils;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;

class UnitMenuListener extends MenuAdapter {
   final Menu menu;
   final IntelliShellPanel owner;

   UnitMenuListener(IntelliShellPanel owner, Menu menu) {
      this.owner = owner;
      this.menu = menu;
   }

   @Override
   public void menuShown(MenuEvent e) {
      // Old items are disposed first; without this, every opening would append another pair of
      // items.
      MenuItem[] mis = this.menu.getItems();
      for (MenuItem mi : mis)
         mi.dispose();
      boolean emptySelection = this.owner.viewer.getStructuredSelection().isEmpty();
      // Style 8 is SWT.PUSH, a plain clickable item.
      MenuItem openProcessEditor = new MenuItem(this.menu, 8);
      openProcessEditor.setText("Edit selected units");
      openProcessEditor.setAccelerator(13);
      openProcessEditor.setImage(IconRegistry2.getIcon(IconKey.Edit));
      openProcessEditor.addSelectionListener(new OpenConnectionListener(this));
      openProcessEditor.setEnabled(!emptySelection);
      MenuItem delete = new MenuItem(this.menu, 8);
      delete.setText("Remove selected units");
      delete.addSelectionListener(new RemoveSelectionListener(this));
      ShortcutUtils.setMenuAccelerator(delete, ActionIds.GENERAL_REMOVE_ITEM);
      delete.setImage(IconRegistry2.getIcon(IconKey.Delete));
      delete.setEnabled(!emptySelection);
   }
}
