package t3.utils;

import java.util.List;

/**
 * Moves one item of a list next to another, as dragging rows of a table does.
 */
public final class FieldOrdering
{
	private FieldOrdering()
	{
	}

	public static <T> void moveBefore(List<T> list, T moved, T target)
	{
		move(list, moved, target, 0);
	}

	public static <T> void moveAfter(List<T> list, T moved, T target)
	{
		move(list, moved, target, 1);
	}

	private static <T> void move(List<T> list, T moved, T target, int offset)
	{
		if (moved == target || !list.contains(target) || !list.remove(moved))
		{
			return;
		}
		list.add(list.indexOf(target) + offset, moved);
	}
}
