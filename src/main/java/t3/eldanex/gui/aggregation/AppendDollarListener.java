/*
 * Seeds the field combo with a "$" when its last entry is chosen.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;

class AppendDollarListener extends SelectionAdapter {
	
	final QueryBar panel;
	
	AppendDollarListener (final QueryBar panel) {
		this.panel = panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Only the last item counts; with 5 items, only index 4 triggers it. The caret then goes
		// to (1,1), just after the single "$", with nothing selected.
		if (panel.fieldCombo.getSelectionIndex() == 
				(panel.fieldCombo.getItemCount() - 1)) {
			panel.fieldCombo.setText("$"); // hack
			panel.fieldCombo.setSelection(new Point(
					panel.fieldCombo.getText().length(), panel.fieldCombo.getText().length()));
		}
	}
	
}
