/*
 * When clicked, this listener runs the widget's onActivate hook. It then opens the query in
 * IntelliShell while MongoDB Shell is selected, whatever the query type.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IntelliShellListener extends SelectionAdapter {

  final QueryCodeWidget widget;

  IntelliShellListener(final QueryCodeWidget widget) {
    this.widget = widget;
  }

  @Override
  public void widgetSelected(final SelectionEvent e) {
    widget.onActivate();

    if (!widget.isMongoShellSelected()) {
      return;
    }

    widget.openInIntelliShell();
  }
}
