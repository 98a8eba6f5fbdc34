package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar "Run analysis": starts an analysis of the tab's source with the setup page's options
 * and shows the progress page until the result arrives.
 */
class ComparisonSorter extends SelectionAdapter {

	final AnalysisTab tab;

	ComparisonSorter(AnalysisTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.findSettings().ifPresent(source -> {
			final SetupPage setup = tab.mainPanel;
			tab.progressPanel.cancelButton.setEnabled(true);
			tab.progressPanel.setProgress(0);
			tab.progressPanel.setStatusText("Starting analysis ...");
			tab.showProgressPage();
			tab.controller.runAnalysis(tab, tab.getShell(), source, setup.getQuery(), setup.getSort(),
					setup.getMode(), setup.getLimit(), setup.isFlatArrays());
		});
	}
}
