/*
 * Click handler that reloads the page holding the pager's current offset. Integer division rounds
 * the offset down to a multiple of pageSize, so offset 45 with size 20 loads from 40.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NextPageSelectionListener extends SelectionAdapter {

   public void widgetSelected(SelectionEvent event) {
      final int curOffset = owner.pager.getOffset();
      owner.loadPage(Math.max(0, curOffset / owner.pageSize * owner.pageSize),
            owner.pageSize);
   }

   NextPageSelectionListener(final ColumnMenu owner) {
      this.owner = owner;
   }

   final ColumnMenu owner;
}
