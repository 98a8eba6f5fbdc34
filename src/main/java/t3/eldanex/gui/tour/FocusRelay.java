/*
 * Runs the owning activation window's onActivate callback each time the listened control gains
 * focus.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusRelay extends FocusAdapter {
	final ActivationWindow owner;

	FocusRelay(ActivationWindow owner) {
		this.owner = owner;
	}
	@Override
	public void focusGained(FocusEvent e) {
		// relay focus to parent activation window
		owner.onActivate.run();
	}
}
