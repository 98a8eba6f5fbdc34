package t3.core.model.actions;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.sharing.Folder;
import app.sharing.cache.SharedFolderCache;
import app.utils.gui.dialogs.TextInputDialog;
import t3.k.sharing.TeamSharingApi;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Creates a new team-shared folder: asks for its name, has the team-sharing service create it,
 * and reloads the shared folders so it shows in My Resources. Needs the Team Sharing licence
 * feature.
 */
public class ExportSink {

    /**
     * @param source where the user asked for it, for the log
     */
    public void open(String source) {
        Shell shell = AppWindow.getShell();
        if (!LicenseChecker.isAllowed(shell, LicenseFeature.TEAM_SHARING)) {
            return;
        }
        TextInputDialog dialog = new TextInputDialog(shell, "New shared folder", "Name of the new shared folder:", "",
                value -> value == null || value.isBlank() ? "Please enter a name." : null, true);
        if (dialog.open() != Window.OK) {
            return;
        }
        Logger.info("Creating shared folder from {}", source);
        // The failure is reported once, below, with the cause the handler noted.
        StringBuilder cause = new StringBuilder();
        Folder folder = TeamSharingApi.createFolder(dialog.getValue(), e -> {
            Logger.warn("Shared folder not created: {}", e);
            cause.append("\n\n").append(((Throwable) e).getMessage());
        });
        if (folder == null) {
            MessageDialogs.showError(shell, "Creating shared folder failed",
                    "The shared folder \"" + dialog.getValue() + "\" could not be created." + cause);
            return;
        }
        SharedFolderCache.INSTANCE.setCacheOutdated();
        SharedFolderCache.INSTANCE.getSharedFolders();
    }
}
