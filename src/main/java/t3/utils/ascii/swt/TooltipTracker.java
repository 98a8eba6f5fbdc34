/*
 * Mouse-track listener for the diagram canvas: on hover it shows the InfoBlock text of the node
 * under the pointer as a tooltip, and on exit it clears the canvas's hover highlight.
 */
package t3.utils.ascii.swt;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.ExplainItem;
import t3.utils.explain.diagram2.InfoBlock;

class TooltipTracker extends MouseTrackAdapter {
	final Composite hostComposite;
	final ExplainCanvas hostCanvas;

	TooltipTracker(ExplainCanvas hostCanvas, Composite hostComposite) {
		super();
		this.hostCanvas = hostCanvas;
		this.hostComposite = hostComposite;
	}

	@Override
	public void mouseHover(MouseEvent evt) {
		DiagramContext context = hostCanvas.nodeAt(evt.x, evt.y);
		// Stays null unless the innermost node's own item is an InfoBlock, and a null tooltip
		// removes any earlier one.
		String tooltip = null;

		if (context != null) {
			ExplainItem item = context.getItem();

			if (item instanceof InfoBlock) {
				InfoBlock block = (InfoBlock) item;
				tooltip = block.getText();
			}
		}

		hostComposite.setToolTipText(tooltip);
		super.mouseHover(evt);
	}

	public void mouseExit(MouseEvent e) {
		hostCanvas.clearHover();
	}
}
