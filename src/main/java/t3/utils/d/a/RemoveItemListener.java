/*
 * Toolbar remove action: it asks the controller's navigator for its selected item and removes it
 * from the data model when the item allows removal. It then turns off the four toolbar buttons it
 * was given.
 */
package t3.utils.d.a;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;

class RemoveItemListener extends SelectionAdapter
{
	final AppWindow controller;
	final TreeView view;
	final ToolItem deleteButton;
	final ToolItem editButton;
	final ToolItem copyButton;
	final ToolItem refreshButton;

	/**
	 * The order here is view, controller, then delete, edit, copy, refresh, unlike
	 * ToolbarStateUpdater's, so wiring code must follow each signature.
	 */
	RemoveItemListener(final TreeView view, final AppWindow controller, final ToolItem deleteButton, final ToolItem editButton,
			final ToolItem copyButton, final ToolItem refreshButton)
	{
		super();
		this.view = view;
		this.controller = controller;
		this.deleteButton = deleteButton;
		this.editButton = editButton;
		this.copyButton = copyButton;
		this.refreshButton = refreshButton;
	}

	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		// Acts only when the navigator has a selection and that operation has finished; otherwise
		// nothing changes.
		controller.getNavigator().findSelected().ifPresent(item -> {
			if(item.isRemovable())
			{
				controller.getDataModel().remove(item);
				// The buttons are disabled only after remove returns; if remove throws, they keep
				// their state.
				disableButtons();
			}
		});
	}

	private void disableButtons()
	{
		deleteButton.setEnabled(false);
		editButton.setEnabled(false);
		copyButton.setEnabled(false);
		refreshButton.setEnabled(false);
	}
}
