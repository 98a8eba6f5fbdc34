/*
 * On each selection change, copies the table selection into the parent sorter's model and then
 * refreshes the parent's state.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IndexSelectionListener extends SelectionAdapter {

	final ComparisonSorter parent;

	IndexSelectionListener(ComparisonSorter parent) {
		this.parent = parent;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		parent.model.updateSelection(parent.table.getSelection());
		parent.refreshState();
	}
}
