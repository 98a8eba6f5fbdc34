/*
 * Checkbox handler that copies the checkbox's current selection into the panel's optionToggle, so
 * the option follows each click.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ToggleSelectionListener extends SelectionAdapter {

   public void widgetSelected(final SelectionEvent event) {
      owner.optionToggle.setSelected(checkbox.getSelection());
   }

   ToggleSelectionListener(final ConnectionPanel owner, final Button checkbox) {
      this.owner = owner;
      this.checkbox = checkbox;
   }

   final Button checkbox;
   final ConnectionPanel owner;
}
