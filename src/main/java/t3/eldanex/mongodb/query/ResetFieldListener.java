/*
 * Reset-button listener: it resets the panel, relayouts its container, refreshes the projection
 * through the panel's editor, and then focuses the field editor asynchronously so focus lands
 * after the relayout.
 */
package t3.eldanex.mongodb.query;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetFieldListener extends SelectionAdapter {
	final ProjectionPanel owner;

	ResetFieldListener(ProjectionPanel panel) {
		super();
		owner = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.reset();
		owner.container.layout(true);
		owner.editor.refreshProjection();
		owner.getDisplay().asyncExec(() -> {
			owner.fieldEditor.focusEditor();
		});
	}
}
