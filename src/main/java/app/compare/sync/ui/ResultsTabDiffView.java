package app.compare.sync.ui;

import org.eclipse.swt.widgets.Composite;

import t3.compare.sync.view.DiffView;
import app.utils.connman.Connection2;
import t3.utils.gui.ActiveTab;

/**
 * A diff view that marks the results tab as active when it is activated.
 */
class ResultsTabDiffView extends DiffView
{
	final ComparisonView view;

	/**
	 * The view is passed in twice: once to the superclass and once kept here for setting the tab.
	 */
	ResultsTabDiffView(
		ComparisonView view,
		Connection2 sourceConnection,
		Connection2 targetConnection,
		Composite composite,
		ComparisonView comparisonView)
	{
		super( sourceConnection, targetConnection, composite, comparisonView );
		this.view = view;
	}

	@Override
	public void activateResultsTab()
	{
		view.activeTab = ActiveTab.RESULTS_TAB;
	}
}
