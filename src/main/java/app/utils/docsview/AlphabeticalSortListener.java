/*
 * Menu handler that switches the active tree or table view to alphabetical ordering when its menu
 * item becomes checked.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.ContextMenuItem;

class AlphabeticalSortListener extends SelectionAdapter {

   public void widgetSelected(SelectionEvent event) {
      final ContextMenuItem menuItem = (ContextMenuItem) event.getSource();
      // It acts only on the checked state, so unchecking the item leaves the current sort mode
      // unchanged.
      if (menuItem.getSelection()) {
         if (owner.isTreeView())
            owner.viewContainer.getTreeView().setViewType(SortMode.Alphabetical);
         if (owner.isTableView())
            owner.viewContainer.getTableView().setViewType(SortMode.Alphabetical);
      }
   }

   AlphabeticalSortListener(final DocumentsEditor owner) {
      this.owner = owner;
   }

   final DocumentsEditor owner;
}
