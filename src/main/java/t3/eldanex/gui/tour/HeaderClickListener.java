/*
 * Treats a mouse release as a close request only inside the owner's close box.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

import t3.utils.swt.WidgetUtils;

class HeaderClickListener extends MouseAdapter {
	final FeatureTour owner;

	HeaderClickListener(FeatureTour owner) {
		this.owner = owner;
	}

	@Override
	public void mouseUp(MouseEvent e) {
		int deltaY = WidgetUtils.scaledY(10);

		// The box runs from closeX and a scaled 10-pixel top offset; its bounds are inclusive, and
		// any point outside returns.
		if (e.x < owner.closeX || e.x > owner.closeX + FeatureTour.CLOSE_WIDTH || e.y < deltaY
				|| e.y > deltaY + FeatureTour.CLOSE_HEIGHT)
			return;

		owner.onClose.run();
	}
}
