/*
 * Keeps a hover label's hovered flag in step with the mouse: enter and hover set it, and exit
 * clears it.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;

/**
 * Hover track listener.
 *
 */
class HoverTrackListener implements MouseTrackListener {
	
	final HoverLabel hoverTarget;

	/**
	 * Constructor.
	 *
	 * @param button Button.
	 */
	HoverTrackListener(HoverLabel button) {
		this.hoverTarget = button;
	}

	@Override
	public void mouseHover(MouseEvent e) {
		this.hoverTarget.hovered = true;
		// Setting the field alone does not repaint, so each change redraws the label to show the
		// new state.
		this.hoverTarget.redraw();
	}

	@Override
	public void mouseExit(MouseEvent e) {
		this.hoverTarget.hovered = false;
		this.hoverTarget.redraw();
	}

	@Override
	public void mouseEnter(MouseEvent e) {
		this.hoverTarget.hovered = true;
		this.hoverTarget.redraw();
	}

}
