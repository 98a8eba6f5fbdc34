package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stage context menu action: copies the whole aggregate query, as shell code, to the clipboard.
 */
class AddElementCallback extends SelectionAdapter {

	final StageMenuListener parent;

	AddElementCallback (final StageMenuListener parent) {
		this.parent = parent;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		parent.editor.panel.copyQuery();
	}

}
