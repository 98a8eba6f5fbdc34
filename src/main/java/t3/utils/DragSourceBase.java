package t3.utils;

import java.util.function.Supplier;

/**
 * A drag source of a view; see {@link DragSourceHandler}.
 */
public class DragSourceBase extends DragSourceHandler
{
	public DragSourceBase(String formatId, Supplier<?> data)
	{
		super(null, formatId, data);
	}
}
