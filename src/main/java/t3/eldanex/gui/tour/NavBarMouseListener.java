package t3.eldanex.gui.tour;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Handles clicks on the tour's navigation bar, using the x bounds the paint listener stored: Back
 * and Next on the middle steps, Next (or the final label) on the welcome and final screens, and
 * "Learn more" on the final screen.
 */
class NavBarMouseListener extends MouseAdapter {
	final FeatureTour owner;

	NavBarMouseListener(FeatureTour owner) {
		this.owner = owner;
	}

	@Override
	public void mouseUp(MouseEvent e) {
		if (owner.hasBackButton()) {
			if (e.x >= 0 && e.x <= owner.backWidth)
				owner.previousStep();
			else if (e.x >= owner.nextX && e.x <= owner.nextX + owner.nextWidth)
				owner.nextStep();
		} else if (e.x >= 0 && e.x <= owner.nextWidth) {
			owner.nextStep();
		} else if (owner.isLastStep() && e.x > owner.learnMoreX && e.x < owner.learnMoreX + owner.learnMoreWidth) {
			owner.onFinish.run();
		}
	}
}
