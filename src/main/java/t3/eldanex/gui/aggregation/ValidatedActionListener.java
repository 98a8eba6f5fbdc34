/*
 * Pastes an aggregate query into the panel from the stage menu, but only when the panel's
 * canPasteQuery check passes.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ValidatedActionListener extends SelectionAdapter {
	
	final StageMenuListener parent;
	
	ValidatedActionListener (final StageMenuListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (parent.editor.panel.canPasteQuery())
			parent.editor.panel.pasteQuery
			();
	}
	
}
