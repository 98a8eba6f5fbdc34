package app.analysis.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Refreshes the tab and the main tool bar when the tab gains focus, so the actions follow the
 * analysis tab's source.
 */
class ConnectionPanel extends FocusAdapter {

	final AnalysisTab tab;

	ConnectionPanel(AnalysisTab tab) {
		this.tab = tab;
	}

	@Override
	public void focusGained(FocusEvent e) {
		tab.refreshOwner();
	}
}
