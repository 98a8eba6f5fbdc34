package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stage context menu action: adds a new, empty stage at the end of the pipeline and opens it.
 */
class RemoveValueTask extends SelectionAdapter {

	final StageMenuListener parent;

	RemoveValueTask (final StageMenuListener parent) {
		this.parent = parent;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		parent.editor.panel.addNewStage(true);
	}

}
