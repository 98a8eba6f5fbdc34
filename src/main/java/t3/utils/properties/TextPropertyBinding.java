/*
 * Writes the text field's full current contents to the store under a fixed key on every
 * modification, so each edit stores a value.
 */
package t3.utils.properties;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

class TextPropertyBinding implements ModifyListener {
  final String key;
  final Text text;
  final PropertyStore store;

  TextPropertyBinding(PropertyStore store, String key, Text text) {
    this.store = store;
    this.key = key;
    this.text = text;
  }

  @Override
  public void modifyText(ModifyEvent e) {
    store.put(key, text.getText());
  }
}
