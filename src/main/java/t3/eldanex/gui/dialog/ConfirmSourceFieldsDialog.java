/*
 * Adds a confirmation step to the source field dialog. OK is refused with a warning while no
 * source has a selected field. Otherwise the chosen context becomes the helper panel's active
 * source, and its prompt is rebuilt before the panel refreshes.
 */
package t3.eldanex.gui.dialog;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageDialogs;

class ConfirmSourceFieldsDialog extends SourceFieldsDialog {

	final t3.eldanex.gui.chat.SourceContext selected;
	final HelperPanel owner;

	ConfirmSourceFieldsDialog(HelperPanel dialog, Shell shell, t3.eldanex.gui.chat.SourceContext sourceModel,
			Consumer fieldsCallback, t3.eldanex.gui.chat.SourceContext activeGraph) {
		super(shell, sourceModel, fieldsCallback);
		this.owner = dialog;
		selected = activeGraph;
	}

	@Override
	protected void okPressed() {
		// allMatch is also true when the source list is empty, so a context without sources gets
		// the same warning.
		if (selected.getSourceInfos().stream().allMatch(info -> info.getFieldNamesBySelection(true).isEmpty())) {
			MessageDialogs.openWarning(getShell(), "No fields selected",
					"No fields are selected. Please select fields to include in the prompt.");
		} else {
			super.okPressed();

			{
				owner.activeSource = selected;
				owner.activeSource.setPromptWithSource(owner.activeSource.buildPromptWithSource());

				// Each source is stored under its connection, and an entry already kept for that
				// connection is replaced.
				owner.activeSource.getSourceInfos()
						.forEach(ai -> owner.sourcesByConnection.put(ai.getConnection(), ai));

				owner.refreshPrompt();
			}
		}
	}
}
