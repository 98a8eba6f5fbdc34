package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The preview's "next document" button: shows the INSERT statements of the document after the
 * current one (the index is clamped by the preview).
 */
class BinaryLoadTask extends SelectionAdapter
{
	final ActionDialog owner;

	BinaryLoadTask(final ActionDialog owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		owner.setCurrentIndex(owner.currentIndex + 1);
	}
}
