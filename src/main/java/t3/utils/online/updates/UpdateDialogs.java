/*
 * Builds the dialogs and text that UpdateObserver shows for update events. The four update-offer
 * events map to four changelog dialogs, each given the changelog text fetched from the manager.
 * The three failure events map to plain dialogs bound to a shell. Any other event yields null,
 * which the observer's open helpers skip. The title and hint helpers accept only versions shaped
 * like major.minor.patch and return null for anything else; the hint picks its wording from the
 * patch number.
 */
package t3.utils.online.updates;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.messages.MessageSink;
import t3.utils.LicenseChecker;
import t3.utils.gui.updatedialogs.MandatoryUpdateDialog;
import t3.utils.gui.updatedialogs.NonCommercialUpdateDialog;
import t3.utils.gui.updatedialogs.ShareApiConfig;
import t3.utils.gui.updatedialogs.UpdateAvailableDialog;
import t3.utils.gui.updatedialogs.SkippableUpdateDialog;
import t3.utils.gui.updatedialogs.UpdateDialogBase;
import t3.utils.gui.updatedialogs.UpdateDownloadFailedDialog;
import t3.utils.gui.updatedialogs.UpdateServerUnreachableDialog;

public class UpdateDialogs {

    /**
     * The changelog is downloaded before the switch, so the network read happens even for an event
     * that yields null. A failed read gives the dialog an empty or partial changelog rather than
     * an error. The COMM and NON_COMM variants follow the licence type chosen by UpdateManager.
     */
    public static UpdateDialogBase createChangelogDialog(UpdateManager manager, UpdateEvent event, MessageSink messageSink) {
        String changelog = manager.downloadChangelog();
        UpdateDialogBase dialog;

        switch (event) {
            case UPDATE_SCHEDULED_COMM:
                dialog = new ShareApiConfig(manager, changelog);
                break;
            case UPDATE_SCHEDULED_NON_COMM:
                dialog = new MandatoryUpdateDialog(manager, changelog);
                break;
            case UPDATE_READY_COMM:
                dialog = new SkippableUpdateDialog(manager, changelog, messageSink);
                break;
            case UPDATE_READY_NON_COMM:
                dialog = new NonCommercialUpdateDialog(manager, changelog, messageSink);
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    /**
     * LICENSE_EXPIRED reuses UpdateAvailableDialog with the manager's available version, which is
     * "" if no update entry was found.
     */
    public static Dialog createFailureDialog(UpdateManager manager, UpdateEvent event, Shell shell) {
        Dialog dialog;

        switch (event) {
            case UPDATE_FAILED:
                dialog = new UpdateDownloadFailedDialog(shell);
                break;
            case FAILED_TO_REACH_UPDATE_SERVER:
                dialog = new UpdateServerUnreachableDialog(shell);
                break;
            case LICENSE_EXPIRED:
                dialog = new UpdateAvailableDialog(shell, manager.getAvailableVersion());
                break;
            default:
                dialog = null;
        }

        return dialog;
    }

    /**
     * Public and non-final, so other code can reassign the text that getUpdateHint returns.
     */
    public static String bugFixHint = "Click Review and update to view the details of important bug or "
    + "security fixes.";
    public static String featureHint = "Click Review and update to view the details of new features, "
    + "improvements, and security fixes.";

    /**
     * Returns null for an invalid version, so callers must check for null before using the result.
     */
    public static String getUpdateTitle(String newVersion) {
        if (isVersionInvalid(newVersion)) return null;
        return LicenseChecker.getDisplayName() + " " + newVersion + " is available";
    }

    public static String getUpdateHint(String newVersion) {
        if (isVersionInvalid(newVersion)) return null;
        // The validity check guarantees three dot-separated parts, so index 2 exists. A patch of
        // "0" counts as a feature release: "4.2.0" gives featureHint, while "4.2.3" gives
        // bugFixHint.
        return newVersion.split("\\.")[2].equals("0") ? featureHint : bugFixHint;
    }

    public static boolean isVersionInvalid(String version) {
        return version == null || version.isEmpty() || !version.matches("\\d+\\.\\d+\\.\\d+");
    }

}
