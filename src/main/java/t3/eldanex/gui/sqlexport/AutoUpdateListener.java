package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;

/**
 * The auto-update toggle of the statement preview: the item's icon follows its state, and the
 * preview is told the new state (turning it on rebuilds at once).
 */
class AutoUpdateListener extends SelectionAdapter
{
	final ActionDialog owner;

	final ToolItem item;

	AutoUpdateListener(final ActionDialog owner, final ToolItem item)
	{
		super();
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		final boolean value = item.getSelection();
		item.setImage(IconRegistry2.getIcon(value ? IconKey.LinkToggled : IconKey.LinkBlue));
		owner.setAutoUpdate(value);
	}
}
