package t3.eldanex.gui.messages;

import java.time.Clock;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import t3.common.license.LicenseEdition;
import t3.common.license.LicenseStatus;
import t3.common.license.standalone.LicenseDetails;
import t3.common.license.trial.TrialStatus;
import t3.common.license.trial.TrialStorage;
import t3.utils.LicenseChecker;

/**
 * Puts the licence notices in the message bar: how long a running trial lasts, and when a
 * registered licence ends or has ended. Notices that no longer apply are taken away.
 */
public class NotificationArea {
    /**
     * Expiry notices start this many days before the end (seven for monthly licences).
     */
    static final int NOTICE_DAYS = 28;
    static final int MONTHLY_NOTICE_DAYS = 7;

    private final LicenseEdition edition;
    private final LicenseDetails details;
    private final LicenseStatus status;
    private final Clock clock;

    public NotificationArea(LicenseEdition edition, LicenseDetails details, LicenseStatus status) {
        this(edition, details, status, Clock.systemDefaultZone());
    }

    NotificationArea(LicenseEdition edition, LicenseDetails details, LicenseStatus status, Clock clock) {
        this.edition = edition;
        this.details = details;
        this.status = status;
        this.clock = clock;
    }

    public void render(MessageSink sink) {
        sink.dismiss(MessageId.LICENSE_BOOSTED_BY_TRIAL);
        sink.dismiss(MessageId.TRIAL_ENDING_TODAY);
        sink.dismiss(MessageId.REGISTERED_LICENSE_EXPIRING_SOON);
        sink.dismiss(MessageId.UPDATE_PERIOD_ENDED);

        if (edition instanceof TrialStatus && status.isValid()) {
            TrialStatus trial = (TrialStatus) edition;
            // The trial ends at the start of its end date, so one day left means it ends tonight.
            int daysLeft = (int) ChronoUnit.DAYS.between(LocalDate.now(clock), trial.getEndDate());
            if (daysLeft <= 1) {
                sink.publish(LicenseMessages.trialEndingToday(false));
            } else {
                t3.eldanex.gui.messages.TrialStatus shown = trial.isExtended()
                        ? t3.eldanex.gui.messages.TrialStatus.ofUpdate(TrialStorage.TRIAL_DAYS, daysLeft, LicenseChecker.getAppVersion())
                        : t3.eldanex.gui.messages.TrialStatus.of(TrialStorage.TRIAL_DAYS, daysLeft);
                sink.publish(LicenseMessages.trialStatus(shown, LicenseChecker.getSecondaryLicense().getEdition()));
            }
        } else if (details != null) {
            if (status.isExpired()) {
                sink.publish(LicenseMessages.licenseEnded(details));
            } else {
                int days = details.getDaysUntilExpiry(clock);
                if (days <= (details.isMonthly() ? MONTHLY_NOTICE_DAYS : NOTICE_DAYS)) {
                    sink.publish(LicenseMessages.licenseExpiring(details, days));
                }
            }
        }
    }
}
