/*
 * Forwards SelectionEvent.text to the TextTarget each time the widget is selected, without
 * checking it first.
 */
package t3.common.license.verification;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TextSelectionListener extends SelectionAdapter
{
  final TextTarget target;


  TextSelectionListener(TextTarget target)
  {
    this.target = target;
  }

  @Override
  public void widgetSelected(final SelectionEvent e)
  {
    target.handleText(e.text);
  }
}
