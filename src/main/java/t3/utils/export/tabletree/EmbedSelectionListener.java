/*
 * Copies the embed checkbox state of an ExportOptionsComposite into its current options object
 * whenever the box is toggled, then runs the panel's change listener.
 */
package t3.utils.export.tabletree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EmbedSelectionListener extends SelectionAdapter {
  final ExportOptionsComposite panel;
  
  EmbedSelectionListener(ExportOptionsComposite panel) {
    this.panel = panel;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    panel.getOptions().setEmbedDocuments(panel.embedCheckbox.getSelection());
    panel.changeListener.run();
  }
}
