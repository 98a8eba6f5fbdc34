package t3.eldanex.gui.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.InfoDialog;

/**
 * The "Review prompt data" link: shows the source text the prompt would carry with the fields
 * selected so far, before the user confirms them.
 */
class StageNode extends SelectionAdapter {

	final SourceFieldsDialog dialog;

	StageNode(SourceFieldsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		new InfoDialog(dialog.getShell(), "Prompt Data", dialog.sourceModel.buildPromptWithSource().strip()).open();
	}
}
