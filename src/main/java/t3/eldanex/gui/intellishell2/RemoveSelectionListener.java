/*
 * Removes the panel's selected units when the "Remove selected units" menu item is chosen,
 * reaching the panel through the menu listener that created it.
 */
package t3.eldanex.gui.intellishell2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSelectionListener extends SelectionAdapter {
   final UnitMenuListener parent;

   RemoveSelectionListener(UnitMenuListener parent) {
      this.parent = parent;
   }

   public void widgetSelected(SelectionEvent e) {
      this.parent.owner.removeSelectedUnits();
   }
}
