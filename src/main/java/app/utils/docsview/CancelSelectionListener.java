/*
 * Selection handler that forwards each click to the document editor's cancelOperation, stopping
 * whatever operation that editor is running.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelSelectionListener extends SelectionAdapter {

   public void widgetSelected(final SelectionEvent event) {
      panel.cancelOperation();
   }

   CancelSelectionListener(final DocumentsTab tab, final DocumentEditor panel) {
      this.tab = tab;
      this.panel = panel;
   }

   final DocumentsTab tab;
   final DocumentEditor panel;
}
