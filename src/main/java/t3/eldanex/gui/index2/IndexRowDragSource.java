/*
 * Starts a row drag in IndexFieldsPanel by putting the selected row index, after SHUFFLE_PREFIX,
 * into the text payload that IndexRowDropAdapter parses.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

class IndexRowDragSource extends DragSourceAdapter {

	static final String SHUFFLE_PREFIX = "$3T_shuffle$";

	final IndexFieldsPanel parent;

	IndexRowDragSource(IndexFieldsPanel parent) {
		this.parent = parent;
	}

	@Override
	public void dragSetData(DragSourceEvent event) {

		// With no selection this yields "-1", which the drop side rejects as out of range.
		String index = String.valueOf(parent.table.getSelectionIndex());

		if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
			event.data = SHUFFLE_PREFIX + index;
		}
	}
}
