package t3.utils.explain.diagram2;

/**
 * One pass drawing a diagram onto its surface (an image, a text grid): begin prepares the
 * surface, render draws one top-level element with its children, end finishes the surface.
 */
public abstract class ResourceType extends ScopedPropertyStore
{
	/** The diagram drawn. */
	public Step getParent()
	{
		return getStep();
	}

	public void begin()
	{
		layoutChildren();
		clearCount();
	}

	public void render(DiagramContext node)
	{
		node.renderTree(place(node));
	}

	/** Called once all elements are drawn. */
	public void end()
	{
		finish();
	}

	/** Sizes the surface to the diagram. */
	public abstract void layoutChildren();

	/** Clears the surface. */
	public abstract void clearCount();

	/** Hands the finished surface to the view. */
	protected abstract void finish();

	/** The context of a top-level element, at its own position. */
	public abstract DrawContext place(DiagramContext element);
}
