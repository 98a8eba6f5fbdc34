package t3.eldanex.gui.reports.ui;

import app.utils.docsview.DocsView;

/**
 * A tab showing a schema report (the analysis of one collection or view), as the main window
 * knows it: it asks the tab for its documents view, and closes the tab when the view the report
 * was made on is dropped.
 */
public interface ReportTab {

	/** The documents view the tab shows, or null when it shows none. */
	DocsView getDocsView();

	/** Whether the report was made on a view rather than a collection. */
	boolean isOnView();

	/** The name of the view the report was made on; null when it was made on a collection. */
	String getViewName();
}
