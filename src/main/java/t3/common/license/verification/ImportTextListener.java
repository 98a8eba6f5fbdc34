/*
 * Selection handler that reads text from the clipboard through a ClipboardImportSource for the
 * active shell and copies it into the given text field; a null read leaves the field unchanged.
 */
package t3.common.license.verification;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

import dbtool.utils.export.ClipboardImportSource;

class ImportTextListener extends SelectionAdapter
{
  final Text text;
  final TextInputDialog holder;

  ImportTextListener(TextInputDialog holder, Text text)
  {
    this.holder = holder;
    this.text = text;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    ClipboardImportSource source = ClipboardImportSource.fromActiveShell();
    String value = source.readClipboardText();
    if (null != value)
    {
      text.setText(value);
    }
  }
}
