/*
 * Toggle listener that flips the owner's enabled flag, syncs the toggle widget to it, stores it as
 * the show flag in AppSettings, saves the settings and then refreshes the owner's view.
 */
package t3.eldanex.mongodb.query;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.properties.AppSettings;

class ToggleFlagListener extends SelectionAdapter {
	
	final FieldListPanel owner;
	
	ToggleFlagListener(FieldListPanel storage) {
		super();
		owner = storage;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.enabled = !owner.enabled;
		owner.toggle.setSelection(owner.enabled);
		AppSettings.instance().setShowFlag(owner.enabled);
		AppSettings.instance().save();
		owner.view.refresh();	
	}
}
