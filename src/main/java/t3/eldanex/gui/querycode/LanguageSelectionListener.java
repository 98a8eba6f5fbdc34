/*
 * Forwards every combo selection to onLanguageChanged, which regenerates the code, saves or
 * reverts the choice, and updates the tool items.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LanguageSelectionListener extends SelectionAdapter {

  final QueryCodeWidget widget;

  LanguageSelectionListener(final QueryCodeWidget widget) {
    this.widget = widget;
  }

  @Override
  public void widgetSelected(final SelectionEvent e) {
    widget.onLanguageChanged();
  }
}
