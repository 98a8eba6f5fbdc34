package app.analysis.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Refreshes the analysis tab owning the DocumentWriter when focus is gained
 */
class FocusGainedAdapter extends FocusAdapter {

	final DocumentWriter writer;

	FocusGainedAdapter(DocumentWriter resultViewer) {
		this.writer = resultViewer;
	}

	@Override
	public void focusGained(FocusEvent l) {
		// Any focus on the result page refreshes the owning tab and its controller.
		writer.tab.refreshOwner();
	}
}
