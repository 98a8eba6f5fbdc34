/*
 * Turns UpdateEvent notifications from UpdateManager into UI: a dismissible notification that
 * opens a changelog dialog for update offers, a question box after a manual download, information
 * or failure dialogs, and a tab message while a download is running. Each event is handled through
 * the display's syncExec, so the widget work runs on the UI thread whichever thread called
 * notifyObservers. Dialogs come from UpdateDialogs, and the user's answers go back to the manager
 * as update, scheduleUpdate or skipThisVersion calls.
 */
package t3.utils.online.updates;

import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import org.eclipse.jface.dialogs.Dialog;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.messages.LicenseMessages;
import t3.utils.LicenseChecker;
import t3.utils.ManagedComponent;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.dialogs.notifications.DialogHelper;
import t3.utils.gui.dialogs.notifications.DialogType;
import t3.utils.gui.dialogs.notifications.NotificationMessage;
import t3.utils.gui.updatedialogs.UpdateDialogBase;

public class UpdateObserver implements Observer, ManagedComponent {

    private final AppWindow appWindow;

    public UpdateObserver(AppWindow appWindow) {
        this.appWindow = appWindow;
    }

    @Override
    public void update(Observable o, Object updateEvent) {
        // Anything that is not an UpdateEvent is ignored, as are events from any Observable that
        // is not an UpdateManager.
        if (!(updateEvent instanceof UpdateEvent)) {
            return;
        }

        final UpdateEvent event = (UpdateEvent)updateEvent;

        if (o instanceof UpdateManager) {
            final UpdateManager manager = (UpdateManager) o;

            // syncExec blocks the notifying thread until the handler finishes, including while a
            // modal dialog stays open.
            AppWindow.getShell().getDisplay().syncExec(() -> {
                switch (event) {
                    case UPDATE_SCHEDULED_COMM:
                    case UPDATE_SCHEDULED_NON_COMM:
                    case UPDATE_READY_COMM:
                    case UPDATE_READY_NON_COMM:
                        // update or download and update
                        this.handleUpdate(manager, event);
                        break;
                    case ALREADY_DOWNLOADING_UPDATE:
                        this.handleAlreadyDownloadingUpdate();
                        break;
                    case UPDATE_DOWNLOADED:
                        this.handleUpdateDownloaded(manager);
                        break;
                    case ALREADY_UP_TO_DATE:
                        this.handleAlreadyUpToDate();
                        break;
                    case UPDATE_FAILED:
                    case FAILED_TO_REACH_UPDATE_SERVER:
                    case LICENSE_EXPIRED:
                        this.handleFailure(manager, event);
                        break;
                    default:
                }
            });
        }
    }

    /**
     * The version is checked again here, and a null title or hint stops the offer instead of
     * showing an empty notification.
     */
    private void handleUpdate(UpdateManager manager, UpdateEvent event) {
        String newVersion = manager.getAvailableVersion();
        if (UpdateDialogs.isVersionInvalid(newVersion)) return;

        String title = UpdateDialogs.getUpdateTitle(newVersion);
        String hint = UpdateDialogs.getUpdateHint(newVersion);
        if (title == null || hint == null) return; // should never happen

        NotificationMessage message = new NotificationMessage(DialogType.APP_UPDATE, title, hint, "Review and update",
                () -> openUpdateDialog(UpdateDialogs.createChangelogDialog(manager, event, this.appWindow.getTabs())));
        message.setDismissible(true);

        // Each offer gets a fresh random id. skipThisVersion is handed to DialogHelper as the
        // callback that goes with this message.
        DialogHelper.INSTANCE.show(message, UUID.randomUUID(), manager::skipThisVersion);
    }

    private void handleFailure(UpdateManager manager, UpdateEvent event) {
        // For the three failure events there is a dialog; any other event gives null, which
        // openDialog ignores.
        openDialog(UpdateDialogs.createFailureDialog(manager, event, AppWindow.getShell()));
    }

    private void handleUpdateDownloaded(UpdateManager manager) {
        if (MessageBoxes.openQuestion(AppWindow.getShell(), "Update ready", "The update has been successfully downloaded.\n\n"
                + "Would you like to install it now? This will cause " + LicenseChecker.getDisplayName() + " to restart.\n\n"
                + "(If you select \"No\", the update will automatically be installed when you next start " + LicenseChecker.getDisplayName() + ".)")) {
            // Yes installs at once, which closes the application window. No stores the choice, so
            // the next startup check downloads and installs the update.
            manager.update();
        } else {
            manager.scheduleUpdate();
        }
    }

    private void handleAlreadyUpToDate() {
        MessageBoxes.openInformation(AppWindow.getShell(), "Already up to date", LicenseChecker.getDisplayName() + " is already up to date.");
    }

    private void handleAlreadyDownloadingUpdate() {
        // Shown as a tab message rather than a modal box, so a repeated manual check does not
        // interrupt the user.
        this.appWindow.getTabs().publish(LicenseMessages.updateAlreadyDownloading());
    }

    private void openUpdateDialog(UpdateDialogBase dialog) {
        // A null dialog comes from an event that UpdateDialogs does not map, and it is silently
        // skipped.
        if (dialog != null) dialog.open();
    }

    private void openDialog(Dialog dialog) {
        if (dialog != null) dialog.open();
    }
}
