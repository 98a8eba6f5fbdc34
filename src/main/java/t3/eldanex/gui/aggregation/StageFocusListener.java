/*
 * Tells the AggregationPanel whenever the stage table gains focus; losing focus is not handled.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class StageFocusListener extends FocusAdapter {

	final StageListEditor editor;
	
	StageFocusListener (final StageListEditor editor) {
		this.editor = editor;
	}
	
	@Override
	public void focusGained(FocusEvent e) {
		editor.panel.stageTableFocused();
	}
	
}
