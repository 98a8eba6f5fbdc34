package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Run button of a status panel: runs what the panel was given to run, if anything.
 */
class StatusRunListener extends SelectionAdapter {

	final StatusLabelPanel panel;

	StatusRunListener (final StatusLabelPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		if (panel.refresher != null)
			panel.refresher.run();
	}

}
