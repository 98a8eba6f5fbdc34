/*
 * Click handler that reloads the dialog's page holding the current offset. Integer division rounds
 * the offset down to a page start, so offset 59 with pageSize 25 loads from 50.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PageSelectionListener extends SelectionAdapter {

   public void widgetSelected(SelectionEvent event) {
      final int curOffset = owner.pager.getOffset();
      owner.loadPage(Math.max(0, curOffset / owner.pageSize * owner.pageSize),
            owner.pageSize);
   }

   PageSelectionListener(final DialogPanel owner) {
      this.owner = owner;
   }

   final DialogPanel owner;
}
