/*
 * Holds one straight piece of an arrow path as mutable start and end coordinates, with tests for
 * its orientation, its direction and whether it touches an edge of the owning arrow. The owner
 * builds its segments, checks them with these tests, and then shifts the coordinates in place to
 * make room for margins.
 */
package t3.utils.explain.diagram;

/** Single horizontal or vertical segment of an arrow path.
 */
class ArrowSegment {

	final ArrowNode owner;
	public int startX, startY, endX, endY;

	public ArrowSegment(ArrowNode owner, int startX, int startY, int endX, int endY) {
		this.owner = owner;
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
	}

	public boolean isHorizontal() {
		return startY == endY;
	}

	public boolean isVertical() {
		return startX == endX;
	}

	public boolean isVerticalUp() {
		return isVertical() && startY > endY;
	}

	public boolean isVerticalDown() {
		return isVertical() && startY < endY;
	}

	public boolean isHorizontalLeft() {
		return isHorizontal() && startX > endX;
	}

	public boolean isHorizontalRight() {
		return isHorizontal() && startX < endX;
	}

	public boolean touchesTop() {
		return startY == 0 || endY == 0;
	}

	/**
	 * Compares against the owner's current height, so the answer changes once the owner is
	 * resized; the same holds for the right-edge test against its width.
	 */
	public boolean touchesBottom() {
		return startY == owner.getHeight() - 1 || endY == owner.getHeight() - 1;
	}

	public boolean touchesLeft() {
		return startX == 0 || endX == 0;
	}

	public boolean touchesRight() {
		return startX == owner.getWidth() - 1 || endX == owner.getWidth() - 1;
	}

}
