package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The preview's "previous document" button: shows the INSERT statements of the document before
 * the current one (the index is clamped by the preview).
 */
class CommandTask extends SelectionAdapter
{
	final ActionDialog owner;

	CommandTask(final ActionDialog owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		owner.setCurrentIndex(owner.currentIndex - 1);
	}
}
