package t3.utils.explain.diagram2;

/**
 * Builds the top-level elements of a diagram from the diagram's plan into its group: the result
 * box, the arrow into it and the plan's layout.
 */
public abstract class Section extends ScopedPropertyStore
{
	/** The diagram built. */
	public Step getParent()
	{
		return getStep();
	}

	/** Fills the group with the elements of the diagram's current plan. */
	public void attach(DiagramGroup group)
	{
		buildInto(group);
	}

	protected abstract void buildInto(DiagramGroup group);
}
