package t3.utils;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceAdapter;

/**
 * A drag source whose data comes from a supplier when the drop target asks for it. The format
 * identifier names what is dragged, e.g. {@link DragConstants#TREE_ITEMS}.
 */
public class DragSourceHandler extends DragSourceAdapter
{
	private final Object owner;
	private final String formatId;
	private final Supplier<?> data;

	public DragSourceHandler(Supplier<?> data)
	{
		this(null, null, data);
	}

	public DragSourceHandler(Object owner, String formatId, Supplier<?> data)
	{
		this.owner = owner;
		this.formatId = formatId;
		this.data = data;
	}

	/** The widget or view the drag starts from. */
	public Object getOwner()
	{
		return owner;
	}

	public String getFormatId()
	{
		return formatId;
	}

	/** A drag starts only when there is something to drag. */
	@Override
	public void dragStart(DragSourceEvent event)
	{
		event.doit = data.get() != null;
	}

	@Override
	public void dragSetData(DragSourceEvent event)
	{
		event.data = data.get();
	}
}
