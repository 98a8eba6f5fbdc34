/*
 * Image drawer that fills a fixed fillWidth by fillHeight area with fillColor and then paints its
 * DiagramNode content on top; primaryColor is passed to the SWT superclass.
 */
package t3.utils.ascii.swt;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.internal.TransparencyColorImageGcDrawer;

class ElementBackdrop extends TransparencyColorImageGcDrawer {
	final Color fillColor;
	final int fillWidth;
	final int fillHeight;
	final DiagramNode content;
	final AsciiCountPainter owner;
	ElementBackdrop(AsciiCountPainter owner, Color primaryColor, Color fillColor, int fillWidth, int fillHeight, DiagramNode content) {
		super(primaryColor);
		this.owner = owner;
		this.fillColor = fillColor;
		this.fillWidth = fillWidth;
		this.fillHeight = fillHeight;
		this.content = content;
	}

	@Override
	public void drawOn(GC gc, int width, int height) {
		gc.setBackground(fillColor);
		// The fill uses the stored size, not the width and height passed in.
		gc.fillRectangle(0, 0, fillWidth, fillHeight);
		content.paint(gc);
	}

}
