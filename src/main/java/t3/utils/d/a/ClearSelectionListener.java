/*
 * Selection handler that resets the view through its focus listener and then clears the
 * controller's data model.
 */
package t3.utils.d.a;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;

class ClearSelectionListener extends SelectionAdapter
{
	final TreeView view;
	final AppWindow controller;

	ClearSelectionListener(final TreeView view, final AppWindow controller)
	{
		super();
		this.view = view;
		this.controller = controller;
	}

	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		// This passes null as the event, so whatever focus listener the view holds must not read
		// its event argument.
		view.focusListener.focusGained(null);
		controller.getDataModel().clear();
	}
}
