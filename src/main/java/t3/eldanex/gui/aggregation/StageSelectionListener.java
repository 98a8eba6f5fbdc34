package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selects in the AggregationPanel the stage fixed when this listener was made, each time the
 * widget it is attached to is selected.
 */
class StageSelectionListener extends SelectionAdapter {
	
	final AggregationPanel panel;
	final PipelineStage stage;
	
	StageSelectionListener (final AggregationPanel panel,
			final PipelineStage stage) {
		this.panel = panel;
		this.stage = stage;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.selectStage(stage);
	}
	
}
