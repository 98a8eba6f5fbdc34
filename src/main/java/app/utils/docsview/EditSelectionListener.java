/*
 * Toolbar handler that refreshes the view and then opens the selected document for editing. It
 * stops first if an operation is blocking changes, or if no single document is selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.a.MessageDialogs;

class EditSelectionListener extends SelectionAdapter {

   @Override
   public void widgetSelected(final SelectionEvent event) {
      owner.refreshContent();
      final FilterQuery query = owner.getQuery();
      if (owner.isOperationBlocked("document modification")) {
         return;
      }
      // Without edit JSON in the current query there is nothing to edit, so the user is told to
      // pick a specific document.
      if (!query.hasEditJson()) {
         MessageDialogs.showMessage(
               owner.getShell(),
               "Edit", "Please select the specific document to edit.");
         return;
      }
      owner.editDocument();
   }

   EditSelectionListener(final EditableView owner) {
      this.owner = owner;
   }

   final EditableView owner;
}
