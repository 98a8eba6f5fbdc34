/*
 * Reorders index fields in IndexFieldsPanel by drag and drop. drop records the row under the
 * pointer and the pointer's position relative to it, then the JFace drop calls performDrop.
 * performDrop reads the dragged row index from the payload and moves that field before or after
 * the target in a list rebuilt from the table rows. It then reloads the viewer and saves the new
 * order into the dialog's model.
 */
package t3.eldanex.gui.index2;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.FieldOrdering;
import app.utils.document.FieldDescriptor;

class IndexRowDropAdapter extends ViewerDropAdapter {

	/**
	 * Set in drop and read by the following performDrop.
	 */
	private FieldDescriptor target;
	private int location;

	final IndexFieldsPanel parent;
	final IndexDialogContext dialog;

	IndexRowDropAdapter(IndexFieldsPanel parent, Viewer viewer, IndexDialogContext commitCallback) {
		super(viewer);
		this.target = null;
		this.location = -1;
		this.parent = parent;
		this.dialog = commitCallback;
	}

	@Override
	public void drop(DropTargetEvent event) {

		// Captured here because performDrop receives only the payload, not the event.
		Object target = determineTarget(event);
		if (target instanceof FieldDescriptor) {
			FieldDescriptor field = (FieldDescriptor) target;
			int location = determineLocation(event);

			// update drop location
			this.location = location;
			this.target = field;
		}

		// do the drop
		super.drop(event);
	}

	@Override
	public boolean performDrop(Object data) {

		if (this.target == null) {
			return false;
		}

		if (!(data instanceof String)) {
			return false;
		}

		String text = (String) data;
		// LOCATION_NONE gives no position relative to a row, so there is nothing to place the
		// field against.
		if (this.location == LOCATION_NONE) {
			return false;
		}

		if (text.startsWith(IndexRowDragSource.SHUFFLE_PREFIX)) {

			int index;
			try {
				// A payload of "$3T_shuffle$2" gives row index 2; any other suffix fails to parse
				// and the drop is refused.
				index = Integer.parseInt(text.substring(IndexRowDragSource.SHUFFLE_PREFIX.length()));
			}
			catch (NumberFormatException e) {
				return false;
			}

			List<FieldDescriptor> fields = new ArrayList<>();
			for (TableItem item2 : parent.table.getItems()) {
				fields.add((FieldDescriptor) item2.getData());
			}

			// The index comes from the drag payload and is refused when outside the table rows; the
			// dragged field is then found by comparing column 0 text with the field name.
			if (index < 0 || index >= parent.table.getItemCount()) {
				return false;
			}
			TableItem item = parent.table.getItem(index);
			FieldDescriptor draggedField = null;
			// findFirst returns the first field in table order whose name matches, so with
			// duplicate names the earliest row wins.
			Optional<FieldDescriptor> match = fields.stream().filter(f -> item.getText(0).equals(f.getName())).findFirst();
			if (match.isPresent()) {
				draggedField = match.get();
			}

			FieldDescriptor targetField = null;
			match = fields.stream().filter(f -> this.target.getName().equals(f.getName())).findFirst();
			if (match.isPresent()) {
				targetField = match.get();
			}
			if (draggedField == null || targetField == null) {
				return false;
			}

			// Dropping onto a row counts as dropping after it.
			if (this.location == LOCATION_AFTER || this.location == LOCATION_ON) {
				FieldOrdering.moveAfter(fields, draggedField, targetField);

			}
			else if (this.location == LOCATION_BEFORE) {
				FieldOrdering.moveBefore(fields, draggedField, targetField);
			}

			// The viewer is reloaded from the reordered list before saving, so the table and the
			// model hold the same order.
			parent.tableViewer.setInput(fields);
			parent.tableViewer.refresh();

			// commit delta
			parent.saveFields(dialog.getModel());

			return true;
		}

		return false;
	}

	@Override
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		// Accepts any drop over a row, whatever the operation or transfer type; the payload checks
		// happen in performDrop.
		return target != null;
	}
}
