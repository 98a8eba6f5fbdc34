/*
 * When selected, puts the clipboard text into the owning TextInputDialog's inputText field. An
 * empty clipboard, or any exception while reading or setting the text, shows an information box
 * instead.
 */
package t3.common.license.verification;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import t3.utils.ClipboardUtil;

class PasteClipboardListener extends SelectionAdapter
{
  final Composite composite;
  final TextInputDialog clipboardHolder;

  PasteClipboardListener(TextInputDialog clipboardHolder,
                         Composite composite)
  {
    this.clipboardHolder = clipboardHolder;
    this.composite = composite;
  }

  @Override
  public void widgetSelected(final SelectionEvent e)
  {
    try
    {
      final String text = ClipboardUtil.getText();
      // A null result means the clipboard held no text, and the field is left unchanged.
      if (null == text)
      {
        MessageDialog.
          openInformation(composite.getShell(),
                          "Information",
                          "The clipboard doesn't contain any text.");
      }
      else
      {
        clipboardHolder.inputText.setText(text);
      }
    }
    catch (Exception ex)
    {
      // The exception message is appended after a blank line so that the user sees the reason.
      MessageDialog.
        openInformation(composite.getShell(),
                        "Information",
                        "Couldn't read from the clipboard:\n\n" + ex.getMessage());
    }
  }
}
