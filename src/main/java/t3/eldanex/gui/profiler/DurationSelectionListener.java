package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.profiler.model.ProfilerSettings;

/**
 * Remembers the chosen time span for the database and reads the results again for it.
 */
class DurationSelectionListener extends SelectionAdapter {

	final ProfileResultsTab view;

	DurationSelectionListener(ProfileResultsTab view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		ProfilerSettings.setDurationFilter(view.owner.database, view.owner.durationCombo.getSelectionIndex());
		view.loadPage(0, view.pageSize);
	}
}
