/*
 * On each click, reloads the results view from its first page, provided the query profiler license
 * feature is present.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.LicenseCheck;
import t3.utils.LicenseFeature;

/**
 * Button listener.
 *
 */
class RunQueryListener extends SelectionAdapter {
	
	final ProfilerResultsView resultsView;

	/**
	 * Constructor.
	 *
	 * @param view View.
	 */
	RunQueryListener(ProfilerResultsView view) {
		this.resultsView = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (!LicenseCheck.hasFeature(this.resultsView.host.getShell(), LicenseFeature.QUERY_PROFILER))
			return;
		// Page 0 with the view's own page size restarts paging rather than continuing from the
		// current page.
		this.resultsView.loadPage(0, this.resultsView.pageSize);
	}

}
