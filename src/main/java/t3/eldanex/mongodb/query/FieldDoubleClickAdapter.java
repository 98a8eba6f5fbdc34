/*
 * Mouse listener that opens the owning FieldListPanel's editor on a double click, leaving every
 * other mouse event to MouseAdapter's empty defaults.
 */
package t3.eldanex.mongodb.query;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class FieldDoubleClickAdapter extends MouseAdapter {
	
	final FieldListPanel owner;

	FieldDoubleClickAdapter(FieldListPanel panel) {
		super();
		owner = panel;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		owner.editor.openEditor();
	}
	
}
