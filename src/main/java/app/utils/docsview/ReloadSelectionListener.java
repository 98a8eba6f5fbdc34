/*
 * Click handler that first refreshes the editor's content and then calls reload with true, in that
 * order on every click.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter {

   public void widgetSelected(SelectionEvent event) {
      owner.refreshContent();
      owner.reload(true);
   }

   ReloadSelectionListener(DocumentsEditor owner) {
      this.owner = owner;
   }

   final DocumentsEditor owner;
}
