/*
 * A download dialog with an extra button for skipping the offered version. It also attaches its
 * own handlers to the two reminder buttons inherited from UpdateDownloadDialog.
 */
package t3.utils.gui.updatedialogs;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.messages.MessageSink;
import t3.utils.Platform;
import t3.utils.swt.WidgetUtils;
import t3.utils.online.updates.UpdateManager;

public class SkippableUpdateDialog extends UpdateDownloadDialog {

	/**
	 * This id is kept apart from the inherited ids 22 to 24, since getButton looks buttons up by
	 * id.
	 */
	private final int skipButtonId = 25;

	public SkippableUpdateDialog(UpdateManager updateManager, String message, MessageSink settings) {
		super(updateManager, message, settings);
	}

	@Override
	public void create() {
		super.create();
		Button remindOnNextStartButton = getButton(remindOnNextStartButtonId);
		Button remindLaterButton = getButton(remindLaterButtonId);

		getButton(skipButtonId).addSelectionListener(new Command(this));

		remindOnNextStartButton.addSelectionListener(new RemindOnNextStartFromUpdateListener(this));
		remindLaterButton.addSelectionListener(new RemindLaterFromUpdateListener(this));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// On Windows the skip button follows the inherited buttons; elsewhere it comes first,
		// matching the parent's reversed order in which the default button is placed last.
		if (Platform.isWindows()) {
			super.createButtonsForButtonBar(parent);
			createButton(parent, skipButtonId, "Skip this version", false);
		}
		else {
			createButton(parent, skipButtonId, "Skip this version", false);
			super.createButtonsForButtonBar(parent);
		}
    }


	@Override
	protected Point getInitialSize() {
		return new Point(WidgetUtils.scaleWidth(1050), WidgetUtils.scaleHeight(550));
	}
}
