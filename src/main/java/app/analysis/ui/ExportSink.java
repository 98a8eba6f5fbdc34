package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar "Open": picks a saved analysis result and shows it.
 */
class ExportSink extends SelectionAdapter {

	final AnalysisTab tab;

	ExportSink(AnalysisTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.chooseAnalysisFile();
	}
}
