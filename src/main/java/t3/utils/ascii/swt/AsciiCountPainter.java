package t3.utils.ascii.swt;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import t3.utils.plan.view.DiagramContext;
import t3.utils.plan.view.DrawContext;
import t3.utils.plan.view.Painter;

public class AsciiCountPainter extends Painter {

	public AsciiCountPainter() {
	}

	@Override
	public void layoutChildren() {
		// The canvas is sized to the whole root pane before children are laid out.
		AsciiRootPane rootPane = (AsciiRootPane) getParent().getRootPane();
		getCanvas().setSize(rootPane.getWidth(), rootPane.getHeight());
	}

	public void drawCount(DiagramNode node, Point offset) {
		int width = node.getWidth();
		int height = node.getHeight();

		Color clear = node.getBackground();
		// The image is sized to the node, and the same colour is passed for both clear colours.
		Image countImage = new Image(node.getDisplay(), new CountDrawer(this, clear, clear, width, height, node), width, height);

		getCanvas().drawImage(countImage, offset.x, offset.y);
	}

	@Override
	public void clearCount() {
		getCanvas().clear();
	}

	private AsciiCanvas getCanvas() {
		return ((AsciiCanvas) getParent().getCanvasHost());
	}

	public AsciiPlacement offsetBy(DiagramContext offset) {
		// Unlike AsciiPlacement.offsetBy, this places the offset absolutely.
		return new AsciiPlacement(this, offset.getLeft(), offset.getTop(), offset.getWidth(), offset.getHeight());
	}

	@Override
	public DrawContext place(DiagramContext offset) {
		return offsetBy(offset);
	}
}
