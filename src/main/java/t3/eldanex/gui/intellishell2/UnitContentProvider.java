/*
 * Feeds a tree viewer a flat list of units: the input must be a List, its items become the root
 * elements, and no element has children or a parent.
 */
package t3.eldanex.gui.intellishell2;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

class UnitContentProvider implements ITreeContentProvider {
   final IntelliShellPanel owner;

   UnitContentProvider(IntelliShellPanel owner) {
      this.owner = owner;
   }

   public Object[] getElements(Object inputElement) {
      // Any input other than a List fails here with a ClassCastException.
      List input = (List)inputElement;
      return input.toArray();
   }

   public Object[] getChildren(Object parentElement) {
      return new Object[0];
   }

   public Object getParent(Object element) {
      return null;
   }

   public boolean hasChildren(Object element) {
      return false;
   }
}
