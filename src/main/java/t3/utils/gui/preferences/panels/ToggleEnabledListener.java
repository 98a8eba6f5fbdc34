/*
 * Enables the owning SettingsPanel's dependent control while its checkbox is checked and disables
 * it otherwise, rechecking on each selection.
 */
package t3.utils.gui.preferences.panels;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleEnabledListener extends SelectionAdapter {

                    /* (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
      owner.dependentControl.setEnabled(owner.checkbox.getSelection());
    }
    /**
     * The panel whose checkbox and dependent control are read; fixed at construction.
     */
    final SettingsPanel owner;
	ToggleEnabledListener(SettingsPanel owner) {
		super();
		this.owner = owner;
	}
  }
