package t3.utils.explain.diagram2;

/**
 * Where one element is drawn: its rectangle in diagram coordinates and the pass drawing it.
 * Elements draw in their own coordinates, which absoluteX/absoluteY turn into the diagram's.
 */
public abstract class DrawContext
{
	private final ResourceType painter;
	private final int left;
	private final int top;
	private final int width;
	private final int height;

	protected DrawContext(ResourceType painter, int left, int top, int width, int height)
	{
		this.painter = painter;
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	protected ResourceType getBasePainter()
	{
		return painter;
	}

	public int getLeft()
	{
		return left;
	}

	public int getTop()
	{
		return top;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	/**
	 * Element to diagram, with x in [0, width). With left 10 and width 100, x 5 maps to 15 and
	 * x 100 throws.
	 */
	protected int absoluteX(int x)
	{
		if (x < 0 || x >= this.width)
			throw new IllegalArgumentException("x coordinate outside the viewport");
		return this.left + x;
	}

	protected int absoluteY(int y)
	{
		if (y < 0 || y >= this.height)
			throw new IllegalArgumentException("y coordinate outside the viewport");
		return this.top + y;
	}

	/**
	 * Inverse mapping over [left, left + width), so diagram 15 maps back to 5.
	 */
	protected int relativeX(int x)
	{
		if (x < this.left || x >= this.left + this.width)
			throw new IllegalArgumentException("x coordinate outside the viewport");
		return x - this.left;
	}

	protected int relativeY(int y)
	{
		if (y < this.top || y >= this.top + this.height)
			throw new IllegalArgumentException("y coordinate outside the viewport");
		return y - this.top;
	}

	/** The context of a child element, placed at its position within this one. */
	public abstract DrawContext place(DiagramContext element);
}
