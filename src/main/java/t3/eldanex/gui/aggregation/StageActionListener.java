/*
 * Opens the stage fixed at construction, but only while the panel's canOpenStage allows it; the
 * stage is captured when the listener is made, not read at click time.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StageActionListener extends SelectionAdapter {
	
	final AggregationPanel panel;
	final PipelineStage stage;
	
	StageActionListener (final AggregationPanel panel,
			final PipelineStage stage) {
		this.panel = panel;
		this.stage = stage;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (panel.canOpenStage())
			panel.openStage(stage);
	}
	
}
