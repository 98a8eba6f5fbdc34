/*
 * On the reload button, asks the tab whether unsaved edits may be thrown away, and only then has
 * the panel load the function's body again.
 */
package t3.eldanex.gui.storedfunctions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadFunctionListener extends SelectionAdapter
{
	final FunctionTab tab;
	ReloadFunctionListener(FunctionTab tab) {
		this.tab = tab;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		if(tab.canReload()) {
			tab.owner.loadFunctionBody(tab);
		}
	}

}
