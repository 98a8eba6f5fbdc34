/*
 * Selection handler that has the owning menu builder's app window cut the selected tree nodes.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CutNodesAction extends SelectionAdapter {
	final MainMenuBuilder owner;
	CutNodesAction(MainMenuBuilder owner){this.owner=owner;}
	@Override public void widgetSelected(SelectionEvent e) { owner.appWindow.cutSelectedNodes(); }
}
