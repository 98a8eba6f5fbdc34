/*
 * Selection listener holding one file path; each selection asks the FileOpener to open that path,
 * and the event is ignored.
 */
package t3.eldanex.gui.recent;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FileOpenListener extends SelectionAdapter
{
  final FileOpener opener;
  final String filePath;
  
  FileOpenListener(final FileOpener opener, final String filePath)
  {
    this.opener = opener;
    this.filePath = filePath;
  }
  
  @Override
  public void widgetSelected(final SelectionEvent se)
  {
    this.opener.openFile(this.filePath);
  }
}
