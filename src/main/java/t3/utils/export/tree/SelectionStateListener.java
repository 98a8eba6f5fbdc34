package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Responds to a {@code SelectionEvent} of the panel's selection
 * button by transferring the selection into the underlying model.
 *
 */
class SelectionStateListener extends SelectionAdapter {
	
	/**
	 * The {@link ExportPanel} that instantiated this listener.
	 */
	final ExportPanel panel;
	
	/**
	 * Instantiates a new listener for the given panel.
	 * 
	 * @param panel	the {@link ExportPanel} that instantiated
	 *              this listener.
	 */
	SelectionStateListener(ExportPanel panel) {
		this.panel = panel;
	}

	/**
	 * Transfers the panel's selection state into the underlying model.
	 * 
	 * @param e	the selection event.
	 */
	@Override public void widgetSelected(SelectionEvent e) {
		// The button state is read when the event fires, so the model holds the state after the
		// click. No other option is touched.
		panel.options.selected = panel.selectedButton.getSelection();
	}
}
