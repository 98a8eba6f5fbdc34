/*
 * Asks the panel it holds to activate whenever a widget it listens to gains focus.
 */
package t3.eldanex.gui.storedfunctions;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusGainListener extends FocusAdapter
{
	final StoredFunctionsPanel manager;
	FocusGainListener(StoredFunctionsPanel manager) {
		this.manager = manager;
	}
	
	@Override
	public void focusGained(FocusEvent e) {
		manager.activate();
	}
}
