package t3.utils.gui.updatedialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

import t3.utils.Platform;
import t3.utils.LicenseChecker;
import t3.utils.online.updates.UpdateManager;
import t3.utils.swt.WidgetUtils;

/**
 * Offered to licensed users once an update has been downloaded: install it now, be reminded
 * later, or skip this version.
 */
public class ShareApiConfig extends UpdateDialogBase {
    private static final int INSTALL_NOW_ID = 22;
    private static final int REMIND_LATER_ID = 24;
    private static final int SKIP_ID = 25;

    public ShareApiConfig(UpdateManager updateManager, String message) {
        super(updateManager, message);
    }

    @Override
    public void create() {
        super.create();
        getButton(INSTALL_NOW_ID).addListener(SWT.Selection, event -> {
            updateManager.update();
            setReturnCode(Dialog.OK);
            close();
        });
        getButton(REMIND_LATER_ID).addSelectionListener(new RemindLaterListener(this));
        getButton(SKIP_ID).addSelectionListener(new SkipVersionListener(this));
        getButton(INSTALL_NOW_ID).setFocus();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Off Windows the order is reversed so the default action ends up last on the right.
        if (Platform.isWindows()) {
            createButton(parent, INSTALL_NOW_ID, "Install now", true);
            createButton(parent, REMIND_LATER_ID, "Remind me later", false);
            createButton(parent, SKIP_ID, "Skip this version", false);
        } else {
            createButton(parent, SKIP_ID, "Skip this version", false);
            createButton(parent, REMIND_LATER_ID, "Remind me later", false);
            createButton(parent, INSTALL_NOW_ID, "Install now", true);
        }
    }

    @Override
    protected String getTitle() {
        return "Update Downloaded";
    }

    @Override
    protected String getDescription() {
        return "A new version of " + LicenseChecker.getName() + " has been downloaded and is ready to be installed.";
    }

    @Override
    protected Point getInitialSize() {
        return new Point(WidgetUtils.scaleWidth(710), WidgetUtils.scaleHeight(550));
    }
}
