/*
 * Re-fits the owning feature tour to its content each time the listened control is resized.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class HeaderResizeListener extends ControlAdapter {
	final FeatureTour owner;

	HeaderResizeListener(FeatureTour owner) {
		this.owner = owner;
	}

	@Override
	public void controlResized(ControlEvent e) {
		owner.resizeToContent();
	}
}
