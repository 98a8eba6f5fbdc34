/*
 * Relays each mouse-hover position to its HoverTextView, which shows the detail popup for that
 * point.
 */
package t3.utils.plan.view;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

class HoverListener extends MouseTrackAdapter {
	final HoverTextView owner;
	
	HoverListener(HoverTextView owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void mouseHover(MouseEvent e) {
		owner.showDetailAt(e.x, e.y);
	}

}
