package t3.utils.explain.diagram2;

public abstract class DrawContext
{

	private final ResourceType mode;

	private final int originX;
	private final int originY;
	private final int width;
	private final int height;

	protected DrawContext(ResourceType mode, int originX, int originY, int width, int height)
	{
		this.mode = mode;
		this.originX = originX;
		this.originY = originY;
		this.width = width;
		this.height = height;
	}

	protected ResourceType getMode()
	{
		return mode;
	}

	protected int getOriginX()
	{
		return originX;
	}

	protected int getOriginY()
	{
		return originY;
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
	 * Viewport to screen, with x in [0, width). With originX 10 and width 100, x 5 maps to 15 and
	 * x 100 throws.
	 */
	protected int toScreenX(int x)
	{
		if (x < 0 || x >= this.width)
			throw new StageNode("x coordinate outside the viewport");
		return this.originX + x;
	}

	protected int toScreenY(int y)
	{
		if (y < 0 || y >= this.height)
			throw new StageNode("y coordinate outside the viewport");
		return this.originY + y;
	}

	/**
	 * Inverse mapping over [originX, originX + width), so screen 15 maps back to 5.
	 */
	protected int toViewportX(int x)
	{
		if (x < this.originX || x >= this.originX + this.width)
			throw new StageNode("x coordinate outside the viewport");
		return x - this.originX;
	}

	protected int toViewportY(int y)
	{
		if (y < this.originY || y >= this.originY + this.height)
			throw new StageNode("y coordinate outside the viewport");
		return y - this.originY;
	}

	public abstract DrawContext layoutNode(DiagramContext element);

}
