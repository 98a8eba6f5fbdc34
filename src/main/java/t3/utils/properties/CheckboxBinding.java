/*
 * Copies a button's selection state into the store as a boolean under a fixed key each time the
 * button is selected.
 */
package t3.utils.properties;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class CheckboxBinding extends SelectionAdapter {
  final String key;
  final Button button;
  final PropertyStore store;

  CheckboxBinding(PropertyStore store, String key, Button button) {
    this.store = store;
    this.key = key;
    this.button = button;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    store.putBoolean(key, button.getSelection());
  }
}
