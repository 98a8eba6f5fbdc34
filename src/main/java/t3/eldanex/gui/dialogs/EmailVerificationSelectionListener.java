/*
 * Handles the refresh action of the resources pane: it logs the click, refreshes the email
 * verification status and, when the email is unverified, shows a one-time notice with a link to
 * verify. Resources are reloaded afterwards in every case.
 */
package t3.eldanex.gui.dialogs;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;

import t3.common.client.connection.ConnectionPanel;
import t3.common.license.verification.EmailVerificationDialog;
import t3.utils.gui.dialogs.ContentMessageDialog;
import t3.utils.properties.AppSettings;
import t3.utils.analytics.UsageTracker;

class EmailVerificationSelectionListener extends SelectionAdapter {

    final MyResourcesPane owner;


    EmailVerificationSelectionListener(final MyResourcesPane owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        UsageTracker.INSTANCE.logRefreshServerResourcesClicked();
        EmailVerificationDialog.checkVerificationStatus();
        // The preference value 1 records that the notice was already shown, so it appears at most
        // once until that preference changes.
        if (!ConnectionPanel.isEmailVerified() && AppSettings.getInstance()
                                                .getPreferences()
                                                .getInt("refreshEmailNotVerified") != 1) {
            // The link's listener needs the dialog that is still being constructed, so an
            // AtomicReference is passed into the content builder and filled by set once the
            // constructor returns.
            AtomicReference dialogRef = new AtomicReference();
            dialogRef.set(new ContentMessageDialog(
                    this.owner.getShell(),
                    "Email not verified",
                    null,
                    null,
                    4,
                    new String[]{IDialogConstants.OK_LABEL},
                    0, (Function<Composite, Control>) (composite) -> {
                Link link = new Link(composite, 64);
                link.setText("You can currently only see your local resources. To create and receive shared folders, please <a>verify your email here</a>, or through the Preferences.");

                link.addSelectionListener(new CloseDialogSelectionListener(this, dialogRef));
                return link;
            }
            ));
            ((Dialog)dialogRef.get()).open();
            // The flag is set after open, so a failure while opening leaves the notice eligible to
            // show again.
            AppSettings.getInstance()
                       .getPreferences()
                       .setInt("refreshEmailNotVerified", 1);
        }

        // Runs whether or not the notice was shown.
        this.owner.reloadResources();
    }
}
