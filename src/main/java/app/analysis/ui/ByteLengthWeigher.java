package app.analysis.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Refreshes the tab and the main tool bar when the source picker line gains focus, as the
 * other parts of the analysis tab do.
 */
class ByteLengthWeigher extends FocusAdapter {

	final AnalysisTab tab;

	ByteLengthWeigher(AnalysisTab tab) {
		this.tab = tab;
	}

	@Override
	public void focusGained(FocusEvent e) {
		tab.refreshOwner();
	}
}
