/*
 * Selection handler that forwards whatever the controller currently reports as selected to its
 * data context.
 */
package t3.utils.d.a;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;

/** Sends the selected item to the DataContext */
class ItemActionListener extends SelectionAdapter
{
	final TreeView view;
	final AppWindow controller;

	ItemActionListener(final TreeView owner, final AppWindow controller)
	{
		super();
		this.view = owner;
		this.controller = controller;
	}

	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		// The selection is read from the controller when the event fires, not from the event, and
		// an empty Optional makes this a no-op.
		controller.findSelection().ifPresent(i -> controller.getDataContext().select(i));
	}
}
