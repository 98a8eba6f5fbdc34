/*
 * Drag-source listener for one projection row. dragStart marks the panel's controller as dragging,
 * sets the drag image, records this row as the dragged editor, clears any drop target and redraws.
 * dragFinished undoes each of those steps, so the panel never keeps a stale dragged or target row.
 * The supplier is passed unchanged to DragSourceHandler.
 */
package t3.eldanex.mongodb.query;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceEvent;

import t3.utils.DragSourceHandler;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;

class FieldDragListener extends DragSourceHandler {
	
	final ProjectionFieldEditor owner;

	FieldDragListener(final ProjectionFieldEditor editor, Supplier supplier) {
		super(supplier);
		owner = editor;
	}
	
	@Override
	public void dragStart(DragSourceEvent e) {
		owner.panel.controller().setDragging(true);
		e.image = IconRegistry2.getIcon(IconKey.DragRule);
		owner.panel.setDraggedEditor(owner);
		owner.panel.setDropTargetEditor((FieldEditorBase) null);
		owner.panel.redraw();	
	}
	
	/** A dropped row carries its field name as text (rows themselves are moved by the panel). */
	@Override
	public void dragSetData(DragSourceEvent event) {
		event.data = owner.fieldCombo.getText();
	}

	/**
	 * SWT calls this when a drag ends, whether or not anything was dropped, so it is the one place
	 * the dragging flag and the row markers are reset.
	 */
	public void dragFinished(DragSourceEvent event) {
		owner.panel.controller().setDragging(false);
		owner.panel.setDraggedEditor(null);
		owner.panel.setDropTargetEditor((FieldEditorBase) null);
		owner.panel.redraw();
	}
}
