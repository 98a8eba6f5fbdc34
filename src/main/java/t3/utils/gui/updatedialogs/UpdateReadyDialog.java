/*
 * An update dialog for a version that is ready to install, offering to update now, on the next
 * start or later. It wires the first two buttons itself; the remind-later button gets no handler
 * here, and MandatoryUpdateDialog adds one.
 */
package t3.utils.gui.updatedialogs;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.LicenseChecker;
import t3.utils.Platform;
import t3.utils.online.updates.UpdateManager;

public abstract class UpdateReadyDialog extends UpdateDialogBase {

	/**
	 * These ids match UpdateDownloadDialog's, but the two classes are separate branches, so the
	 * ids never meet in one dialog.
	 */
	protected final int updateNowButtonId = 22;
	protected final int updateOnNextStartButtonId = 23;
	protected final int remindLaterButtonId = 24;

	//*********************************************************************************************************
	
	public UpdateReadyDialog(UpdateManager updateManager, String message) {
		super(updateManager, message);
	}

	@Override
	public void create() {
		super.create();

		Button updateNowButton = getButton(updateNowButtonId);
		updateNowButton.addSelectionListener(new ScopedPropertyStore(this));
		// Focus starts on Update now, the default button.
		updateNowButton.setFocus();

		Button updateOnNextStartButton = getButton(updateOnNextStartButtonId);
		updateOnNextStartButton.addSelectionListener(new UpdateOnNextStartListener(this));

	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Windows lists the default button first; other platforms reverse the row and put it last.
		if (Platform.isWindows()) {
			createButton(parent, updateNowButtonId, "Update now", true);
			createButton(parent, updateOnNextStartButtonId, "Update on next " + LicenseChecker.getName() + " start", false);
			createButton(parent, remindLaterButtonId, "Remind me later", false);
		}
		else {
			createButton(parent, remindLaterButtonId, "Remind me later", false);
			createButton(parent, updateOnNextStartButtonId, "Update on next " + LicenseChecker.getName() + " start", false);
			createButton(parent, updateNowButtonId, "Update now", true);
		}
    }

	@Override
	protected String getTitle() {
		return "Update Ready";
	}

	@Override
	protected String getDescription() {
		return "A new version of " + LicenseChecker.getName() + " is ready to be installed.";
	}

}
