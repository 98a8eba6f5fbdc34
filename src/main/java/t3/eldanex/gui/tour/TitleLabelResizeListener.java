package t3.eldanex.gui.tour;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/**
 * Refits the tour whenever its title changes size, as a longer title wraps onto more lines.
 */
class TitleLabelResizeListener extends ControlAdapter {
	final FeatureTour owner;

	TitleLabelResizeListener(FeatureTour owner) {
		this.owner = owner;
	}

	@Override
	public void controlResized(ControlEvent e) {
		owner.resizeToContent();
	}
}
