/*
 * Starts drags from the stage table, carrying the selected row's index as text and raising the
 * editor's dragging flag for as long as the drag lasts.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.widgets.Table;

class StageDragListener extends DragSourceAdapter {

	final Table table;
	final StageListEditor editor;
	
	StageDragListener (final StageListEditor editor,
			final Table table) {
		this.editor = editor;
		this.table = table;
	}
	
	@Override
	public void dragStart(final DragSourceEvent event) {
		if (Integer.valueOf(table.indexOf(
				table.getSelection()[0])) == -1) {
			event.doit = false;
		}
		else {
			editor.dragging = true; // going to drag.
			table.setFocus();
		}
	}

	public void dragSetData(DragSourceEvent event) {
		// The payload is the row index in decimal, for example "2" for the third row.
		event.data = Integer.valueOf(table.
				indexOf(table.getSelection()[0])).toString();
	}

	public void dragFinished(DragSourceEvent event) {
		editor.dragging = false; // stop the drag.
	}
	
}
