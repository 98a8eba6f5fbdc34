/*
 * When the copy tool item is clicked, this listener runs the widget's onActivate hook first. It
 * then hands the editor's current generated code, in whatever language is shown, to ClipboardUtil.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.ClipboardUtil;

class CopyCodeListener extends SelectionAdapter {

  final QueryCodeWidget widget;

  CopyCodeListener(final QueryCodeWidget widget) {
    this.widget = widget;
  }

  @Override
  public void widgetSelected(final SelectionEvent e) {
    widget.onActivate();
    // copy viewer content to clipboard
    ClipboardUtil.copyText(widget.editorContext.getText());
  }
}
