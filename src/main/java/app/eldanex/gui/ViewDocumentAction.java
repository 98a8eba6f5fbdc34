/*
 * Selection handler that prepares the tab's selection, sets the tab scope to top level, and opens
 * the selected document, or shows an info message when no document is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.TabScope;
import t3.utils.gui.dialogs.MessageDialogs;

class ViewDocumentAction extends SelectionAdapter {
	final ViewTab owner;
	ViewDocumentAction(ViewTab owner){this.owner=owner;}
	@Override public void widgetSelected(SelectionEvent e) {
		owner.prepareSelection();

		// The scope is set before the check, so it stays TOP_LEVEL_TAB even when no document is
		// opened.
		owner.tabScope = TabScope.TOP_LEVEL_TAB;
		if(!owner.getSelection().hasSelectedDocument()) {
			MessageDialogs.info(owner.getShell(), "View", "Please select the specific document to view.");
			return;
		}

		owner.openSelectedDocument();
	}
}
