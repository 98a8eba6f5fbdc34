/*
 * Image drawer that fills the canvas background and then draws each tile image at its offset.
 */
package t3.utils.ascii.swt;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.internal.TransparencyColorImageGcDrawer;

class AsciiBackdrop extends TransparencyColorImageGcDrawer {

	final ExplainCanvas owner;

	AsciiBackdrop(ExplainCanvas owner, Color clear) {
		super(clear);

		this.owner = owner;
	}

	@Override
	public void drawOn(GC gc, int width, int height) {
		gc.setBackground(owner.backgroundColor);
		gc.setForeground(owner.textColor);
		// The background fill comes first so that tiles land on a cleared image.
		gc.fillRectangle(0, 0, width, height);
		// Tiles are drawn in list order, so later tiles cover earlier ones where they overlap.
		for (ConnectionPanel l : (List<ConnectionPanel>) owner.tiles) {
			gc.drawImage(l.getImage(), l.getX(), l.getY());
		}
	}

}
