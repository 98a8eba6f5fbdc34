package app.compare.sync.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.ActiveTab;

class ResultsTabFocusListener extends FocusAdapter
{
	final ComparisonView view;

	ResultsTabFocusListener( ComparisonView view )
	{
		this.view = view;
	}

	/**
	 * Records the results tab as active whenever it gains focus.
	 */
	@Override
	public void focusGained( FocusEvent e )
	{
		view.activeTab = ActiveTab.RESULTS_TAB;
	}
}
