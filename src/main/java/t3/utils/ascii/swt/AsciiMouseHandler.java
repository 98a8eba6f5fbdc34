/*
 * Mouse listener that sends right clicks to the canvas context menu and left double clicks to
 * opening the hovered document, passing coordinates relative to the composite.
 */
package t3.utils.ascii.swt;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

class AsciiMouseHandler extends MouseAdapter {
	
	final Composite composite;
	final ExplainCanvas owner;
	
	AsciiMouseHandler(ExplainCanvas owner, Composite composite) {
		super();
        this.owner = owner;
        this.composite = composite;
	}
	
	public void mouseDown(MouseEvent e) {
		// In SWT, button 3 is the right mouse button.
		if (e.button == 3) {
			// right click
			Point p = composite.toControl(composite.toDisplay(e.x, e.y));
			owner.showContextMenu(p.x, p.y);
		}
	}
	
	
	@Override
	public void mouseDoubleClick(MouseEvent e) {
		// In SWT, button 1 is the left mouse button.
		if (e.button == 1) {
			// left double click
			Point p = composite.toControl(composite.toDisplay(e.x, e.y));
			owner.openHoveredDocument(p.x, p.y);
		}
	}
}
