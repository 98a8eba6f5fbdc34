package t3.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves several items of a list next to another item, keeping their order, as dragging a
 * selection does.
 */
public final class ListEditor
{
	private ListEditor()
	{
	}

	public static <T> void moveBefore(List<T> list, List<T> moved, T target)
	{
		move(list, moved, target, 0);
	}

	public static <T> void moveAfter(List<T> list, List<T> moved, T target)
	{
		move(list, moved, target, 1);
	}

	/**
	 * Nothing moves when the target is one of the moved items or not in the list.
	 */
	private static <T> void move(List<T> list, List<T> moved, T target, int offset)
	{
		if (moved.contains(target) || !list.contains(target))
		{
			return;
		}
		List<T> present = new ArrayList<>(moved);
		present.retainAll(list);
		list.removeAll(present);
		list.addAll(list.indexOf(target) + offset, present);
	}
}
