/*
 * An update dialog that offers to download a new version, with three buttons: download now, remind
 * on next start and remind later. It wires only the download button itself, leaving the two
 * reminder buttons to subclasses, and carries the message sink that the download listener posts
 * to.
 */
package t3.utils.gui.updatedialogs;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.messages.MessageSink;
import t3.utils.LicenseChecker;
import t3.utils.Platform;
import t3.utils.online.updates.UpdateManager;

public abstract class UpdateDownloadDialog extends UpdateDialogBase {

	/**
	 * getButton looks up ids 22 to 24 again in create and in subclasses, so any new button needs a
	 * different id.
	 */
	protected final int downloadButtonId = 22;
	protected final int remindOnNextStartButtonId = 23;
	protected final int remindLaterButtonId = 24;

	protected MessageSink settings;

//***********************************************************************************************************************

	public UpdateDownloadDialog(UpdateManager updateManager, String message, MessageSink settings) {
		super(updateManager, message);
		this.settings = settings;
	}


	@Override
	public void create() {
		super.create();

		Button downloadButton = getButton(downloadButtonId);
		downloadButton.addSelectionListener(new DownloadUpdateListener(this));
		downloadButton.setFocus();
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Windows gets the default download button first; other platforms get it last, reversing
		// the whole row.
		if (Platform.isWindows()) {
			createButton(parent, downloadButtonId, "Download now", true);
			createButton(parent, remindOnNextStartButtonId, "Remind me on next " + LicenseChecker.getName() + " start", false);
			createButton(parent, remindLaterButtonId, "Remind me later", false);
		}
		else {
			createButton(parent, remindLaterButtonId, "Remind me later", false);
			createButton(parent, remindOnNextStartButtonId, "Remind me on next " + LicenseChecker.getName() + " start", false);
			createButton(parent, downloadButtonId, "Download now", true);
		}
    }

	@Override
	protected String getTitle() {
		return "Update Available";
	}

	@Override
	protected String getDescription() {
		return "A new version of " + LicenseChecker.getName() + " is ready to be downloaded.";
	}

}
