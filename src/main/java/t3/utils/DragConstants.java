package t3.utils;

/**
 * Identifiers of what is dragged within the application, so drop targets know what they get.
 */
public final class DragConstants
{
	/** Items of the connection tree. */
	public static final String TREE_ITEMS = "eldanex.tree-items";

	private DragConstants()
	{
	}
}
