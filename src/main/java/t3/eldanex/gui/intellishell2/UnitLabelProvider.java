/*
 * Cell label provider for the unit viewer whose update leaves every cell unchanged.
 */
package t3.eldanex.gui.intellishell2;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;

class UnitLabelProvider extends CellLabelProvider {
   final IntelliShellPanel owner;

   UnitLabelProvider(IntelliShellPanel owner) {
      this.owner = owner;
   }

   /**
    * Empty, so this provider sets neither text nor image on any cell.
    */
   public void update(ViewerCell cell) {}
}
