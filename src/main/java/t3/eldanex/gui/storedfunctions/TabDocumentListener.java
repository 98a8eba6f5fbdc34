/*
 * After each change to the editor's document, marks the tab unsaved and has the panel's saved
 * state written again; the notice sent before a change does nothing.
 */
package t3.eldanex.gui.storedfunctions;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

class TabDocumentListener implements IDocumentListener
{
	final FunctionTab tab;
	TabDocumentListener(FunctionTab tab) {
		this.tab = tab;
	}
	@Override
	public void documentAboutToBeChanged(DocumentEvent event) {
	}
	@Override
	public void documentChanged(DocumentEvent event) {
		tab.setNeedsSave(true);
		tab.updateState();
	}
}
