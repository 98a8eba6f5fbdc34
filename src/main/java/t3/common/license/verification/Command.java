package t3.common.license.verification;

import java.io.IOException;
import java.util.TimerTask;

import org.pmw.tinylog.Logger;

import t3.common.license.account.AccountLicenseManager;
import t3.common.license.client.NotLoggedInException;
import t3.common.license.client.VerificationInfo;
import t3.common.license.token.VerificationStatus;
import t3.utils.swt.WidgetUtils;

/**
 * One poll of the verification status while the dialog is open: once the licence server reports
 * the address verified, the account licence is refreshed and the dialog closes; otherwise the
 * next poll is scheduled.
 */
class Command extends TimerTask {
    /**
     * Milliseconds between polls.
     */
    static final long POLL_INTERVAL = 5000;

    private final EmailVerificationDialog dialog;

    Command(EmailVerificationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        boolean verified = false;
        try {
            VerificationInfo info = dialog.verifier.fetchVerificationInfo();
            verified = info != null && info.getVerificationStatus() == VerificationStatus.VERIFIED;
        } catch (NotLoggedInException | IOException e) {
            Logger.warn("Verification status could not be fetched: {}", e.getMessage());
        }
        if (verified) {
            AccountLicenseManager.getInstance().refresh();
            WidgetUtils.runOnUiThread(() -> {
                if (dialog.getShell() != null && !dialog.getShell().isDisposed()) {
                    dialog.close();
                }
            });
        } else {
            WidgetUtils.runOnUiThread(() -> {
                if (dialog.getShell() != null && !dialog.getShell().isDisposed()) {
                    dialog.scheduleResendTimer(POLL_INTERVAL);
                }
            });
        }
    }
}
