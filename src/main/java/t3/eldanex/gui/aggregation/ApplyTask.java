package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Refresh button of the results view: runs the pipeline again.
 */
class ApplyTask extends SelectionAdapter {

	final AggregationToolbarPanel panel;

	ApplyTask (final AggregationToolbarPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		panel.rerun();
	}

}
