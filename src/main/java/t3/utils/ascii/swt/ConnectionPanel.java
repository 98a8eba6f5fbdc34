package t3.utils.ascii.swt;

import org.eclipse.swt.graphics.Image;

/**
 * One drawn element of a diagram as an image, with where it goes on the canvas image.
 */
class ConnectionPanel {

	private final Image image;
	private final int x;
	private final int y;

	ConnectionPanel(Image image, int x, int y) {
		this.image = image;
		this.x = x;
		this.y = y;
	}

	Image getImage() {
		return image;
	}

	int getX() {
		return x;
	}

	int getY() {
		return y;
	}
}
