package t3.utils.d.a;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.utils.swt.WidgetUtils;

class ToolbarStateUpdater extends SelectionAdapter
{
	final TreeView view;
	final AppWindow controller;
	final ToolItem copyButton;
	final ToolItem editButton;
	final ToolItem deleteButton;
	final ToolItem refreshButton;

	ToolbarStateUpdater(final TreeView view, final ToolItem copyButton, final ToolItem editButton, final ToolItem deleteButton,
			final ToolItem refreshButton, final AppWindow controller)
	{
		super();
		this.view = view;
		this.copyButton = copyButton;
		this.editButton = editButton;
		this.deleteButton = deleteButton;
		this.refreshButton = refreshButton;
		this.controller = controller;
	}

	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		// Skips the update once any button is disposed, since setEnabled on a disposed widget
		// throws.
		if(WidgetUtils.anyDisposed(copyButton, editButton, deleteButton, refreshButton)) return;

		// With no selection the buttons keep their previous state.
		controller.findSelection().ifPresent(item -> {
			// Copy needs a source; edit follows the view's rule; delete is barred for system
			// items; refresh is always allowed.
			copyButton.setEnabled(item.getSource() != null);
			editButton.setEnabled(view.canEdit(item));
			deleteButton.setEnabled(!item.isSystem());
			refreshButton.setEnabled(true);
		});
	}
}
