package t3.eldanex.mongodb.query;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Label;

/** The drag handle of a projection row shows the move cursor while the button is held on it. */
class LabelMouseListener extends MouseAdapter {

	final ProjectionFieldEditor owner;
	final Label handle;

	LabelMouseListener(ProjectionFieldEditor editor, Label handle) {
		owner = editor;
		this.handle = handle;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		handle.setCursor(owner.getDisplay().getSystemCursor(SWT.CURSOR_SIZEALL));
	}

	@Override
	public void mouseUp(MouseEvent e) {
		handle.setCursor(null);
	}
}
