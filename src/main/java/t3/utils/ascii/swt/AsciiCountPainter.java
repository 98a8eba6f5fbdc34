/*
 * Painter that draws diagram nodes as image tiles on the owning ExplainCanvas. layoutChildren
 * sizes the canvas image from the root pane, drawCount renders one node into a tile at an absolute
 * offset, and finish composes the tiles; clearCount empties the image. place hands out
 * AsciiPlacement contexts that carry a node's bounds down to drawing.
 */
package t3.utils.ascii.swt;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.DrawContext;
import t3.utils.explain.diagram2.ResourceType;

public class AsciiCountPainter extends ResourceType {

	public AsciiCountPainter() {
	}

	@Override
	public void layoutChildren() {
		// The parent's rendered nodes must be an AsciiRootPane, or the cast throws.
		AsciiRootPane rootPane = (AsciiRootPane) getParent().getRenderedNodes();
		getCanvas().setImageSize(rootPane.getMaxWidth(), rootPane.getMaxHeight());
	}

	public void drawCount(DiagramNode node, Point offset) {
		int width = node.getWidth();
		int height = node.getHeight();

		Color clear = node.getBackground();
		// The tile image matches the node's size and is drawn by ElementBackdrop with the node's
		// background color.
		Image countImage = new Image(node.getDisplay(), new ElementBackdrop(this, clear, clear, width, height, node), width, height);

		getCanvas().addTile(countImage, offset.x, offset.y);
	}

	@Override
	public void clearCount() {
		getCanvas().clearImage();
	}

	/** Composes the drawn tiles into the canvas image and shows it. */
	@Override
	protected void finish() {
		getCanvas().renderImage();
	}

	private ExplainCanvas getCanvas() {
		// The parent's renderer must be an ExplainCanvas.
		return ((ExplainCanvas) getParent().getRenderer());
	}

	public AsciiPlacement offsetBy(DiagramContext offset) {
		return new AsciiPlacement(this, offset.getLeft(), offset.getTop(), offset.getWidth(), offset.getHeight());
	}

	@Override
	public DrawContext place(DiagramContext offset) {
		return offsetBy(offset);
	}
}
