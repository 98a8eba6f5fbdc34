/*
 * Focus handler that tells the controller the view's shell has an empty tab selected each time the
 * view gains focus.
 */
package t3.utils.d.a;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.eldanex.gui.AppWindow;

class FocusRefreshListener extends FocusAdapter
{
	final TreeView view;
	final AppWindow controller;

	FocusRefreshListener(final TreeView owner, final AppWindow controller)
	{
		super();
		this.view = owner;
		this.controller = controller;
	}

	/**
	 * This reads nothing from the event, so calling it directly with null works.
	 */
	@Override
	public void focusGained(final FocusEvent e)
	{
		// Regaining focus leaves the shell's toolbar with no tab actions.
		controller.onEmptyTabSelected(view.getShell());
	}
}
