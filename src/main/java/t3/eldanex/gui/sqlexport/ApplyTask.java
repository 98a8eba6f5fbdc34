package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The preview's refresh button: rebuilds the statement preview now, from the first document,
 * whether or not auto-update is on.
 */
class ApplyTask extends SelectionAdapter
{
	final ActionDialog owner;

	ApplyTask(final ActionDialog owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		owner.requestUpdate(true);
	}
}
