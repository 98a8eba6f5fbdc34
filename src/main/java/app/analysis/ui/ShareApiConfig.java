package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar "Save": saves the shown analysis result to a file.
 */
class ShareApiConfig extends SelectionAdapter {

	final AnalysisTab tab;

	ShareApiConfig(AnalysisTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.saveAnalysisFile();
	}
}
