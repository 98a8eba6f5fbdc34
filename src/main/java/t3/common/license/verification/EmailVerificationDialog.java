/*
 * Dialog that asks the signed-in user to verify their email, plus static helpers that check the
 * verification status with the license server. showIfUnverified first refreshes the status and
 * opens the dialog only when the usage token is unverified. After the dialog closes, it reports
 * whether the token is now verified. While the dialog is open, it requests a verification email
 * unless a resend cooldown is running, and it schedules a Command task after 5000 ms. A static
 * 60-second resend countdown, shared across all instances, keeps the resend link disabled until it
 * runs out.
 */
package t3.common.license.verification;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.auth.AccountDetails;
import t3.common.auth.AuthManager;
import t3.common.license.account.AccountLicenseManager;
import t3.common.license.token.AccountToken;
import t3.common.license.token.VerificationStatus;
import t3.common.license.client.LicenseServerClient;
import t3.common.license.client.NotLoggedInException;
import t3.common.license.client.VerificationInfo;
import app.eldanex.gui.AppWindow;
import t3.utils.Platform;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.gui.AnimatedImageCanvas;
import t3.utils.gui.CanvasFactory;
import t3.utils.gui.CanvasImage;
import t3.utils.gui.FontCache;
import t3.utils.gui.FontKey;
import t3.utils.gui.LayoutFactory;
import t3.utils.gui.dialogs.CustomDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.notifications.DialogHelper;
import t3.utils.gui.dialogs.notifications.DialogType;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.analytics.UsageTracker;
import t3.utils.support.TechSupportUrl;
import t3.utils.gui.dialogs.notifications.DialogHelper;
import t3.utils.gui.dialogs.notifications.DialogType;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.analytics.UsageTracker;
import t3.utils.support.TechSupportUrl;

public class EmailVerificationDialog extends CustomDialog {
    /**
     * Seconds left before another resend is allowed. It is static so the cooldown carries over to
     * the next dialog instance, and CountdownTask decrements it.
     */
    static final AtomicInteger resendCountdown = new AtomicInteger();
    /**
     * Daemon timer (the true argument), shared by the countdown, ResendTimerTask and Command
     * tasks, so pending tasks do not keep the JVM running.
     */
    private static final Timer timer = new Timer(true);
    /**
     * Non-null while a countdown task is scheduled. startCountdown checks it to avoid running a
     * second countdown, and CountdownTask resets it to null when the count is used up.
     */
    static TimerTask sharedCountdownTask;

    final LicenseServerClient verifier = new LicenseServerClient();
    private final VerificationStatus verificationStatus;
    private AnimatedImageCanvas spinner;
    private final String email;
    Link resendLink;
    /**
     * Holds the most recent task from scheduleResendTimer; close cancels it so that it does not
     * run after the dialog is gone.
     */
    private TimerTask resendTimerTask;

    private final String actionText;

    public EmailVerificationDialog(final Shell shell, final VerificationStatus status, final String title, final String actionText) {
        super(shell, null, false);

        setDialogTitle(title);
        this.actionText = actionText;
        verificationStatus = status;

        final AccountDetails accountDetails = AuthManager.INSTANCE.getAccountDetails();
        // A missing account falls back to a placeholder, so the dialog text still formats.
        email = accountDetails == null ? "[unknown]" : accountDetails.getEmail();
    }

    /**
     * Contacts the server only when a usage token exists and is not already verified. If the
     * server now reports VERIFIED, the local license is refreshed, with any failure only logged,
     * and a workspace reload is queued with asyncExec. Login and network errors are logged and
     * leave the local state unchanged.
     */
    public static void checkVerificationStatus() {
        final AccountToken token = AccountLicenseManager.getInstance().getUsageToken();
        if (token == null) {
            return;
        }

        if (token.getVerificationStatus() == VerificationStatus.VERIFIED) {
            return;
        }

        try {
            final LicenseServerClient verifier = new LicenseServerClient();
            final VerificationInfo info = verifier.fetchVerificationInfo();
            if (info != null) {
                if (info.getVerificationStatus() == VerificationStatus.VERIFIED) {
                    try {
                        AccountLicenseManager.getInstance().refresh();
                    } catch (final Exception e) {
                        Logger.debug(e);
                    }
                    WidgetUtils.asyncExec(AppWindow.getInstance()::reloadWorkspace);
                }
            }
        } catch (final NotLoggedInException e) {
            Logger.warn(e);
        } catch (final IOException e) {
            Logger.warn(e, "Verification status could not be fetched");
        }

    }

    /**
     * Returns false when there is no token and true at once when the token is already verified.
     * Otherwise it opens the dialog and returns whether the token read after open() returns is
     * verified, showing a success message in that case.
     */
    public static boolean showIfUnverified(final Shell activeShell, final String title, final String actionText, final String dialogOrigin) {
        checkVerificationStatus();

        // Read again after checkVerificationStatus, since that call may have refreshed the token.
        final AccountToken safeUse = AccountLicenseManager.getInstance().getUsageToken();
        if (safeUse == null) {
            return false;
        }
        if (safeUse.getVerificationStatus() == VerificationStatus.VERIFIED) {
            return true;
        }

        new EmailVerificationDialog(activeShell, safeUse.getVerificationStatus(), title, actionText).open();

        UsageTracker.INSTANCE.logEmailVerificationBannerOpened(dialogOrigin);

        // verify now that the dialog is closed
        final AccountToken liveAccountToken = AccountLicenseManager.getInstance().getUsageToken();
        if (liveAccountToken == null) {
            Logger.warn("Usage token became null after waiting for email verification, exiting.");
            return false;
        }
        final boolean verified = liveAccountToken.getVerificationStatus() == VerificationStatus.VERIFIED;

        if (verified) {
            showSuccessMessage(activeShell);
        }
        return verified;
    }

    private static void showSuccessMessage(final Shell composite) {
        DialogHelper.INSTANCE.show(composite, DialogType.SUCCESS, "Your email address has been successfully verified. You can now use all the features provided by Team Sharing.");
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite composite = (Composite) super.createDialogArea(parent);

        // Two columns, with the icon on the left and the text on the right; the spacer row and the
        // link composites added later fill further cells of this grid.
        composite.setLayout(LayoutBuilder.create().margins(25, 25, 25, 25).spacing(15, 0).columns(2).build());
        composite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        {
            final Composite leftPart = new Composite(composite, SWT.NONE);
            leftPart.setLayout(LayoutBuilder.create().build());
            leftPart.setLayoutData(GridDataBuilder.create().build());
            final Label iconLabel = new Label(leftPart, SWT.NONE);
            iconLabel.setImage(IconRegistry2.getIcon(IconKey.EmailVerificationWaiting));
        }

        {
            final Composite rightPart = new Composite(composite, SWT.NONE);

            rightPart.setLayout(LayoutBuilder.create().spacing(0, 10).build());
            rightPart.setLayoutData(GridDataBuilder.create().grab(true, false).build());

            final String heading = "Please verify your email address";
            addHeading(rightPart, heading);

            // add the text label
            {
                final Label label = new Label(rightPart, SWT.NONE);

                // NEEDS_REVERIFICATION changes the verb to re-verify; the format takes the verb,
                // actionText and email in that order.
                final String text = String.format("For your security, we need to %s your email address before you\ncan %s.\n\nTo continue, please click on the link we sent to\n%s.\n\nYou can complete this step now, or close this dialog and try again at\na later time.\n",
                        verificationStatus == VerificationStatus.NEEDS_REVERIFICATION ? "re-verify" : "verify",
                        actionText
                        , email);
                label.setText(text);
            }

            WidgetUtils.addSpacer(rightPart);

            {
                final Composite spacePart = new Composite(rightPart, SWT.NONE);
                spacePart.setLayout(LayoutFactory.gridLayout(2));

                {
                    spinner = CanvasFactory.createAnimatedCanvas(spacePart, SWT.NONE, CanvasImage.Spinner16x16);
                    spinner.showIdle();

                    final String spinnerText = "Waiting for the process to complete. After successful\nverification, this dialog will automatically close.";

                    final Label spinnerLabel = new Label(spacePart, SWT.NONE);
                    spinnerLabel.setText(spinnerText);
                }
            }

            WidgetUtils.addSpacer(rightPart);

            {
                // Added to the outer two-column composite rather than rightPart, and spans both
                // columns as a full-width row above the links.
                final Composite spacePart = new Composite(composite, SWT.NONE);
                spacePart.setLayout(LayoutFactory.gridLayout(1));
                spacePart.setLayoutData(GridDataBuilder.create().span(2, 1).grab(true, true).build());
            }

        }

        {
            // links
            final Composite differentEmailPart = new Composite(composite, SWT.NONE);
            differentEmailPart.setLayout(LayoutFactory.gridLayout(1));
            differentEmailPart.setLayoutData(GridDataBuilder.create().build());

            final String linkText1 = "Resend verification email";
            // A resend forces a new email (true) and restarts the cooldown. A missing login is
            // only logged, while an I/O failure is shown to the user in an error dialog.
            resendLink = addLink(composite, IconKey.Redo, linkText1, () -> {
                try {
                    verifier.requestVerificationEmail(true);
                    // Set before scheduleResend, so the label first shows 60 and the shared
                    // countdown starts from there.
                    resendCountdown.set(60);
                    scheduleResend();
                    MessageDialogs.showInfo(getShell(), "Verification email sent", "A verification email has been sent to " + email + ".\nPlease click the link in the email to verify your account.");
                } catch (final NotLoggedInException e1) {
                    Logger.warn(e1);
                } catch (final IOException e1) {
                    MessageDialogs.showError(getShell(), "Error requesting verification email", "Acme Workbench could not request a verification email.", e1);
                }
            });

        }

        {
            final Composite differentEmailPart = new Composite(composite, SWT.NONE);
            differentEmailPart.setLayout(LayoutFactory.gridLayout(1));
            differentEmailPart.setLayoutData(GridDataBuilder.create().build());

            final String linkText = "Contact support";
            addLink(composite, IconKey.Help, linkText, () -> Program.launch(TechSupportUrl.create().source("email-verification-dialog").medium("link").content("contact-support").toUrl()));
        }

        // When this dialog opens while a cooldown from an earlier dialog is still running, the
        // resend link starts out disabled and shows the remaining seconds.
        if (resendCountdown.get() > 0) {
            scheduleResend();
        }

        // Must run after the widgets are created, because it starts the spinner.
        requestVerificationIfNeeded();

        return composite;
    }

    /**
     * A countdown of 0 shows the plain link text, while 42 gives "Resend verification email (42)".
     * The link's grandparent is laid out again because the changed text width affects the outer
     * grid.
     */
    final void updateResendLabel(final int countdown) {
        resendLink.setText(String.format("<a>Resend verification email%s</a>", countdown != 0 ? " (" + countdown + ")" : ""));
        resendLink.getParent().getParent().layout(true, true);
    }

    // the countdown is shared by all dialog instances
    private static void startCountdown() {
        // Only one CountdownTask runs at a time, so opening several dialogs does not make the
        // countdown fall faster.
        if (sharedCountdownTask != null) {
            return;
        }
        sharedCountdownTask = new CountdownTask();
        // The first tick comes after one second and then one each second, so 60 ticks take the
        // countdown from 60 to 0.
        timer.schedule(sharedCountdownTask, 1000, 1000);
    }

    /**
     * Shows the current count, disables the link and makes sure the shared countdown is running,
     * then schedules a ResendTimerTask for this dialog at one-second intervals.
     */
    private void scheduleResend() {
        updateResendLabel(resendCountdown.get());
        resendLink.setEnabled(false);
        startCountdown();
        timer.schedule(new ResendTimerTask(this), 1000, 1000);
    }

    private void addHeading(final Composite c, final String headingText2) {
        final Composite composite = new Composite(c, SWT.NONE);
        composite.setLayout(LayoutBuilder.create().margins(0, 0, 0, 15).build());
        composite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        final Label h = new Label(composite, SWT.NONE);
        final Font titleFont = getTitleFont();
        h.setFont(titleFont);
        h.setText(headingText2);
    }

    /**
     * Wraps the link in its own composite with an optional icon column; a null icon gives a
     * single-column layout. The runnable is attached through a RunnableSelectionListener.
     */
    private Link addLink(final Composite c, final IconKey icon, final String linkText, final Runnable runnable) {
        final boolean showImage = icon != null;

        final Composite composite = new Composite(c, SWT.NONE);
        composite.setLayout(LayoutFactory.gridLayout(showImage ? 2 : 1));

        if (showImage) {
            final Label imgLabel = new Label(composite, SWT.NONE);
            imgLabel.setImage(IconRegistry2.getIcon(icon));
        }

        final Link link = new Link(composite, SWT.NONE);
        link.setText("<a>" + linkText + "</a>");
        link.addSelectionListener(new RunnableSelectionListener(this, runnable));
        if (Platform.isMac()) {
            if (!ThemeManager.INSTANCE.isDark()) {
                link.setBackground(link.getBackground());
            }
        }
        return link;
    }

    private Font getTitleFont() {
        return FontCache.getFont(FontKey.IN_APP_REGISTRATION_DIALOG_TITLE_FONT, WidgetUtils.getDisplay());
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected void buttonPressed(final int buttonId) {
        if (buttonId == IDialogConstants.CLOSE_ID) {
            close();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    /**
     * The isDisposed check avoids calling stop on a disposed widget. Cancelling resendTimerTask
     * keeps a pending Command from running after close.
     */
    @Override
    public boolean close() {
        if (!spinner.isDisposed()) {
            spinner.stop();
        }
        if (resendTimerTask != null) {
            resendTimerTask.cancel();
        }
        return super.close();
    }

    /**
     * The first email is sent without forcing (false), and only when no resend cooldown is
     * running. A Command task is then scheduled 5000 ms later in either case.
     */
    private void requestVerificationIfNeeded() {
        spinner.start();

        if (resendCountdown.get() <= 0) {
            try {
                verifier.requestVerificationEmail(false);
            } catch (final NotLoggedInException e) {
                Logger.warn(e);
            } catch (final IOException e) {
                Logger.warn(e, "Verification could not be requested");
            }
        }
        scheduleResendTimer(5000);
    }

    /**
     * Replaces resendTimerTask with a new Command for this dialog and schedules it once after
     * delay milliseconds; the field keeps only the newest task, and that is the one close cancels.
     */
    final void scheduleResendTimer(final long delay) {
        resendTimerTask = new Command(this);
        timer.schedule(resendTimerTask, delay);
    }
}
