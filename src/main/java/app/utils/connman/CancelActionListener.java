package app.utils.connman;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The progress panel's Cancel button once a cancel action is set: runs the action with the
 * selection event, then removes the panel.
 */
class CancelActionListener extends SelectionAdapter {

	final ProgressBarPanel panel;
	final Consumer action;

	CancelActionListener(final ProgressBarPanel panel, final Consumer action) {
		this.panel = panel;
		this.action = action;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void widgetSelected(final SelectionEvent e) {
		action.accept(e);
		panel.disposeAndNotify();
	}
}
