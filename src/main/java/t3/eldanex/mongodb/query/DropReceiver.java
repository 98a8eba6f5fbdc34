package t3.eldanex.mongodb.query;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * A projection row as the place a dragged row is dropped: while a row hovers over it, the panel
 * marks it; on the drop the dragged row is handed to the consumer.
 */
class DropReceiver extends DropTargetAdapter {

	final ProjectionFieldEditor owner;
	final Consumer<ProjectionFieldEditor> onDrop;

	DropReceiver(ProjectionFieldEditor editor, Consumer<ProjectionFieldEditor> onDrop) {
		owner = editor;
		this.onDrop = onDrop;
	}

	@Override
	public void dragEnter(DropTargetEvent event) {
		// Only rows of the same panel are taken; other drags (field names) go to the name box.
		if (!(owner.panel.getDraggedEditor() instanceof ProjectionFieldEditor)) {
			event.detail = DND.DROP_NONE;
			return;
		}
		event.detail = DND.DROP_MOVE;
		owner.panel.setDropTargetEditor(owner);
		owner.panel.redraw();
	}

	@Override
	public void dragLeave(DropTargetEvent event) {
		owner.panel.setDropTargetEditor(null);
		owner.panel.redraw();
	}

	@Override
	public void drop(DropTargetEvent event) {
		if (owner.panel.getDraggedEditor() instanceof ProjectionFieldEditor dragged) {
			onDrop.accept(dragged);
		}
	}
}
