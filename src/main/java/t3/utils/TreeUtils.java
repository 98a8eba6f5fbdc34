package t3.utils;

import java.util.Objects;

import org.eclipse.swt.widgets.TreeItem;

/**
 * Look-ups in SWT trees.
 */
public final class TreeUtils
{
	private TreeUtils()
	{
	}

	/**
	 * The first item, depth first, whose data equals the object; null when there is none.
	 */
	public static TreeItem findItem(TreeItem[] items, Object data)
	{
		for (TreeItem item : items)
		{
			if (Objects.equals(item.getData(), data))
			{
				return item;
			}
			TreeItem found = findItem(item.getItems(), data);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}
}
