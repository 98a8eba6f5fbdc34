/*
 * Menu handler that switches the JSON view to the simple multiline format when its item is
 * checked, re-renders the current documents and saves the choice in the application settings.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.properties.AppSettings;
import dbtool.utils.export.ExportFormat;

class JsonViewSelectionListener extends SelectionAdapter {

   @Override
   public void widgetSelected(final SelectionEvent event) {
      // The format items act as a radio group: the other four are unchecked by hand, so only this
      // one stays selected.
      if (owner.simpleMultilineFormatItem.getSelection()) {
         owner.shellFormatItem.setSelection(Boolean.FALSE);
         owner.shellMultilineFormatItem.setSelection(Boolean.FALSE);
         owner.simpleMultilineFormatItem.setSelection(Boolean.TRUE);
         owner.simpleFormatItem.setSelection(Boolean.FALSE);
         owner.strictFormatItem.setSelection(Boolean.FALSE);
         owner.viewContainer.getJsonView().setFormat(ExportFormat.JSON_SIMPLE_MULTILINE);
         owner.viewContainer.getJsonView().showDocuments(owner.viewContainer.getDocuments(), true);
         AppSettings.getInstance().setJsonFormat(ExportFormat.JSON_SIMPLE_MULTILINE);
         AppSettings.getInstance().save();
      }
   }

   JsonViewSelectionListener(final DocumentsEditor owner) {
      this.owner = owner;
   }

   final DocumentsEditor owner;
}
