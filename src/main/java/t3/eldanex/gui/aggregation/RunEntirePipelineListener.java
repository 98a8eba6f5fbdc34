/*
 * Runs the whole pipeline from the stage context menu, reaching the AggregationPanel through the
 * menu listener's editor rather than holding the panel itself.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunEntirePipelineListener extends SelectionAdapter {

	final StageMenuListener parent;
	
	RunEntirePipelineListener (final StageMenuListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) {
		parent.editor.panel.runPipeline();
	}
	
}
