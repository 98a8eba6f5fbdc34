/*
 * A drag source that first does the base start handling and then calls dragSetData right away, so
 * the data from the converter is set as soon as the drag begins.
 */
package app.compare.sync.ui;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceEvent;

import t3.utils.DragSourceBase;

class ResultDragSource extends DragSourceBase {
	final ByteLengthWeigher owner;

	ResultDragSource(ByteLengthWeigher owner, String formatId, Supplier converter) {
		super(formatId, converter);
		this.owner = owner;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		super.dragStart(event);
		this.dragSetData(event);
	}
}
