package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the checkbox state into the dialog and refreshes the preview.
 */
class ToggleSelectionListener extends SelectionAdapter
{
  final IndexDialog panel;
  
  ToggleSelectionListener(final IndexDialog panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void widgetSelected(final SelectionEvent event)
  {
    this.panel.indexModel.setBackground(this.panel.backgroundButton.getSelection());
    if (!this.panel.initializing)
    {
      // Once enabled, the apply button stays enabled; a dialog still being built leaves it unchanged.
      this.panel.applyButton.setEnabled(this.panel.applyButton.getEnabled() || this.panel.isModified());
    }
    this.panel.updateApplyButton();
  }
}
