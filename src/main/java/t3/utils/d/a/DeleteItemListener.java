/*
 * Selection handler that hands the progress task it was built with to the panel's item remover.
 */
package t3.utils.d.a;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.progress.ProgressTask;

class DeleteItemListener extends SelectionAdapter
{
	final ProgressTask item;
	final TaskTreePanel model;

	DeleteItemListener(final TaskTreePanel model, final ProgressTask item)
	{
		super();
		this.model = model;
		this.item = item;
	}

	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		// This removes the bound item whatever tree row is selected when the event fires.
		model.itemRemover.remove(item);
	}

}
