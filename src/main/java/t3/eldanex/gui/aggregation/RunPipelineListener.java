/*
 * Runs the AggregationPanel's pipeline on each selection, holding the panel directly rather than
 * going through a menu listener.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunPipelineListener extends SelectionAdapter {
	
	final AggregationPanel panel;
	
	RunPipelineListener (final AggregationPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.runPipeline();
	}
	
}
