package t3.eldanex.mongodb.query;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.mongodb.query.state.ProjectionStateMember;
import org.eclipse.swt.SWT;

/**
 * The field name box of a projection row takes a field name dropped on it (dragged from the field
 * list): the box is tinted while the name hovers over it and takes the name on the drop. A dragged
 * row is left to the row's own drop handling.
 */
class FieldDropListener extends DropTargetAdapter {

	final ProjectionFieldEditor owner;
	final Color background;
	final Color foreground;
	final ProjectionStateMember projection;

	FieldDropListener(ProjectionFieldEditor editor, Color background, Color foreground,
			ProjectionStateMember projection) {
		owner = editor;
		this.background = background;
		this.foreground = foreground;
		this.projection = projection;
	}

	@Override
	public void dragEnter(DropTargetEvent event) {
		if (owner.panel.getDraggedEditor() != null) {
			event.detail = DND.DROP_NONE;
			return;
		}
		event.detail = DND.DROP_COPY;
		owner.fieldCombo.setBackground(owner.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
	}

	@Override
	public void dragLeave(DropTargetEvent event) {
		restoreColors();
	}

	@Override
	public void drop(DropTargetEvent event) {
		restoreColors();
		if (owner.panel.getDraggedEditor() == null && event.data instanceof String name && !name.isBlank()) {
			owner.setFieldName(name.trim());
			owner.panel.controller().updateQuery();
		}
	}

	private void restoreColors() {
		if (!owner.fieldCombo.isDisposed()) {
			owner.fieldCombo.setBackground(background);
			owner.fieldCombo.setForeground(foreground);
		}
	}
}
