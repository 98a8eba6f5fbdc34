/*
 * Draw context that tracks a rectangle relative to its parent placement and paints nodes through
 * an AsciiCountPainter.
 */
package t3.utils.ascii.swt;

import org.eclipse.swt.graphics.Point;

import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.DrawContext;
import t3.utils.explain.diagram2.ResourceType;

public class AsciiPlacement extends DrawContext {

	public AsciiPlacement(AsciiCountPainter painter, int x, int y, int w, int h) {
		super(painter, x, y, w, h);
	}

	protected AsciiCountPainter getPainter() {
		// The base painter is always the AsciiCountPainter passed to the constructor.
		return (AsciiCountPainter) super.getBasePainter();
	}

	public Point paintInto(DiagramNode employer) {
		// The absolute position of this placement's origin sets where the tile is drawn, and it is
		// also returned.
		Point offset = new Point(absoluteX(0), absoluteY(0));
		getPainter().drawCount(employer, offset);
		return offset;
	}

	public AsciiPlacement offsetBy(DiagramContext offset) {
		// Left and top add to this placement's own, while width and height come from the offset;
		// e.g. (10,5) plus (3,2) gives (13,7).
		return new AsciiPlacement(getPainter(), getLeft() + offset.getLeft(), getTop() + offset.getTop(), offset.getWidth(), offset.getHeight());
	}

	@Override
	public DrawContext place(DiagramContext offset) {
		return offsetBy(offset);
	}

	@Override
	protected ResourceType getBasePainter() {
		return getPainter();
	}
}
