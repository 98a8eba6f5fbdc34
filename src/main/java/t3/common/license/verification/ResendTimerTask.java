package t3.common.license.verification;

import java.util.TimerTask;

import t3.utils.swt.WidgetUtils;

/**
 * Shows the remaining resend lockout on one dialog's link each second, and enables the link again
 * once the shared countdown has run out.
 */
class ResendTimerTask extends TimerTask {
    private final EmailVerificationDialog dialog;

    ResendTimerTask(EmailVerificationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        int countdown = Math.max(0, EmailVerificationDialog.resendCountdown.get());
        if (countdown == 0) {
            cancel();
        }
        WidgetUtils.runOnUiThread(() -> {
            if (dialog.resendLink == null || dialog.resendLink.isDisposed()) {
                cancel();
                return;
            }
            dialog.updateResendLabel(countdown);
            if (countdown == 0) {
                dialog.resendLink.setEnabled(true);
            }
        });
    }
}
