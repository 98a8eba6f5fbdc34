/*
 * An update-ready dialog whose remind-later option is limited by the update manager's remaining
 * count. When that count reaches zero, closing the dialog without choosing an update forces a
 * choice between updating and exiting.
 */
package t3.utils.gui.updatedialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;

import t3.utils.swt.WidgetUtils;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.online.updates.UpdateManager;

public class MandatoryUpdateDialog extends UpdateReadyDialog {

	public MandatoryUpdateDialog(UpdateManager updateManager, String message) {
		super(updateManager, message);
	}

	@Override
	public void create() {
		super.create();

		Button remindLaterButton = getButton(remindLaterButtonId);

		remindLaterButton.addSelectionListener(new RemindLaterCountListener(this));

		getShell().addListener(SWT.Close, event -> {
			// The shown button listeners set OK before they close the dialog, so this branch
			// handles other closes, such as the window's close box.
			if (getReturnCode() != Dialog.OK) {
				if (updateManager.getRemindMeLaterCount() <= 0) {
					if (MessageDialogs.askQuestion(getShell(), "Please update Acme Data Desk", "To continue using Acme Data Desk, you must update to the latest version.\n\n" +
						"Would you like to update now? (If you select \"No\" Acme Data Desk will exit)")) {
						updateManager.update();
					}
					else {
						System.exit(0);
					}
				}
				else {
					updateManager.remindMeOnNextStart(false);
				}
			}
		});

		// With no remaining count the button is disabled, so RemindLaterCountListener only runs
		// with a count of at least one.
		if (updateManager.getRemindMeLaterCount() <= 0) {
			remindLaterButton.setEnabled(false);
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(WidgetUtils.scaleWidth(710), WidgetUtils.scaleHeight(550));
	}
}
