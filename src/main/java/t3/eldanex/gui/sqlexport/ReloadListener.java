package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards any selection to the owner's onUpdate. The event itself is not read.
 */
class ReloadListener extends SelectionAdapter
{
	/**
	 * I need to call a method on the parent
	 */
	final UpdateCallback owner;

	ReloadListener(final UpdateCallback owner)
	{
		super();
		this.owner = owner;
	}

	/**
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(final SelectionEvent event)
	{
		this.owner.onUpdate();
	}
}
