/*
 * Click handler that asks the documents editor to refresh its documents; it keeps no state of its
 * own beyond the editor.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {

   public void widgetSelected(final SelectionEvent event) {
      owner.refreshDocuments();
   }

   RefreshSelectionListener(final DocumentsEditor owner) {
      this.owner = owner;
   }

   final DocumentsEditor owner;
}
