package app.analysis.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Refreshes the tab and the main tool bar when the tab's tool bar gains focus, so the actions follow the
 * analysis tab's source.
 */
class ToolbarFocusListener extends FocusAdapter {

	final AnalysisTab tab;

	ToolbarFocusListener(AnalysisTab tab) {
		this.tab = tab;
	}

	@Override
	public void focusGained(FocusEvent e) {
		tab.refreshOwner();
	}
}
