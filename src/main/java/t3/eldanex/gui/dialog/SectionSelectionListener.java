package t3.eldanex.gui.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * The expand button of one source section: expands the section (collapsing the others), or
 * collapses it when it is the one open.
 */
class SectionSelectionListener extends SelectionAdapter {

	final SourceFieldsDialog dialog;
	final Composite section;

	SectionSelectionListener(SourceFieldsDialog dialog, Composite section) {
		this.dialog = dialog;
		this.section = section;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.showSection(section.isVisible() ? null : section);
		dialog.refreshLayout(section);
	}
}
