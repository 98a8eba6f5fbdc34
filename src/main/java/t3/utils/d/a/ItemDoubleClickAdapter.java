/*
 * Double-click handler that opens the panel's selected task when there is one and the panel says
 * it can be opened.
 */
package t3.utils.d.a;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

import t3.utils.progress.ProgressTask;

class ItemDoubleClickAdapter extends MouseAdapter
{
	final TaskTreePanel model;

	ItemDoubleClickAdapter(final TaskTreePanel model)
	{
		super();
		this.model = model;
	}

	@Override
	public void mouseDoubleClick(final MouseEvent e)
	{
		final ProgressTask item = model.getSelected();
		// The null check runs first, so canOpen and open never receive a missing selection.
		if(item != null && model.canOpen(item)) model.open(item);
	}
}
