/*
 * Calls the widget's onActivate hook whenever the language combo gains focus, and does nothing
 * else.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class ComboFocusListener extends FocusAdapter {
  final QueryCodeWidget widget;

  ComboFocusListener(final QueryCodeWidget widget) {
    this.widget = widget;
  }
  @Override
  public void focusGained(final FocusEvent focusEvent) {
    widget.onActivate();
  }
}
