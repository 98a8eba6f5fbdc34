/*
 * Forwards a button click to the owning collection picker dialog's refresh method.
 */
package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter
{
	final CollectionPickerDialog owner;

	RefreshSelectionListener(final CollectionPickerDialog owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		owner.refresh();
	}
}
