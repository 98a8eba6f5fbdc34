package t3.eldanex.gui.tour;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Runs the activation window's callback when the user clicks it.
 */
class TutorialMouseListener extends MouseAdapter {
	final ActivationWindow owner;

	TutorialMouseListener(ActivationWindow owner) {
		this.owner = owner;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		owner.onActivate.run();
	}
}
