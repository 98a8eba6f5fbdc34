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
		controller.getNavigator().findSelected().ifPresent(item -> {
			// The buttons as TreeView passes them: open-folder needs the operation's action, the
			// status log an operation of this list, cancel a running operation that can stop;
			// removing is always offered (only a finished operation is removed).
			copyButton.setEnabled(item.getAction() != null);
			editButton.setEnabled(view.canHandle(item));
			deleteButton.setEnabled(item.isAbortable() && !item.isDone());
			refreshButton.setEnabled(true);
		});
	}
}
