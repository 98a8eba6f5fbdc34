/*
 * Adapts SWT selection to an ActionHandler: every widgetSelected call runs handleSelection, while
 * default selection keeps SelectionAdapter's empty behaviour.
 */
package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Notifies the handler whenever a {@code SelectionEvent} arrives.
 */
class ActionSelectionListener extends SelectionAdapter {

	final ActionHandler handler;
	
	ActionSelectionListener(ActionHandler handler) {
		this.handler = handler;
	}
	
	@Override public void widgetSelected(SelectionEvent e) {
		handler.handleSelection();
	}
}
