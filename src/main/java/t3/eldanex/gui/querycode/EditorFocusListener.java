/*
 * Calls the widget's onActivate hook when its editor gains focus. Only the refreshing constructor
 * registers this listener.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class EditorFocusListener extends FocusAdapter {
  final QueryCodeWidget widget;

  EditorFocusListener(final QueryCodeWidget widget) {
    this.widget = widget;

  }
  @Override
  public void focusGained(final FocusEvent focusEvent) {
    widget.onActivate();
  }
}
