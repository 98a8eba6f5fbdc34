package t3.utils.gui.updatedialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;

import t3.eldanex.gui.messages.MessageSink;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.online.updates.UpdateManager;
import t3.utils.swt.WidgetUtils;

/**
 * Offered to users without a commercial licence when an update can be downloaded. They can put
 * the update off only a few times per version; after that, downloading it is the only choice.
 */
public class NonCommercialUpdateDialog extends UpdateDownloadDialog {

    public NonCommercialUpdateDialog(UpdateManager updateManager, String message, MessageSink settings) {
        super(updateManager, message, settings);
    }

    @Override
    public void create() {
        super.create();
        Button remindOnNextStart = getButton(remindOnNextStartButtonId);
        Button remindLater = getButton(remindLaterButtonId);
        remindOnNextStart.addSelectionListener(new RemindOnNextStartListener(this));
        remindLater.addListener(SWT.Selection, event -> {
            int left = updateManager.getRemindMeLaterCount() - 1;
            MessageDialogs.showInformation(getShell(), "Remind me later",
                    "You can put this update off " + left + " more " + (left == 1 ? "time" : "times") + ".");
            updateManager.remindMeLater(false);
            setReturnCode(Dialog.OK);
            close();
        });
        if (updateManager.getRemindMeLaterCount() <= 0) {
            remindOnNextStart.setEnabled(false);
            remindLater.setEnabled(false);
        }
    }

    @Override
    protected Point getInitialSize() {
        return new Point(WidgetUtils.scaleWidth(1050), WidgetUtils.scaleHeight(550));
    }
}
