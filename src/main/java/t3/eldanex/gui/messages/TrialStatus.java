package t3.eldanex.gui.messages;

import t3.utils.connman.version.AppVersion;

/**
 * What the message bar says about a running trial: its length, the days left and, for a trial
 * granted after an update, the version updated to.
 */
public final class TrialStatus {
    public final int totalDays;
    public final int daysLeft;
    public final boolean afterUpdate;
    public final AppVersion updatedVersion;

    private TrialStatus(int totalDays, int daysLeft, boolean afterUpdate, AppVersion updatedVersion) {
        this.totalDays = totalDays;
        this.daysLeft = daysLeft;
        this.afterUpdate = afterUpdate;
        this.updatedVersion = updatedVersion;
    }

    public static TrialStatus of(int totalDays, int daysLeft) {
        return new TrialStatus(totalDays, daysLeft, false, null);
    }

    public static TrialStatus ofUpdate(int totalDays, int daysLeft, AppVersion updatedVersion) {
        return new TrialStatus(totalDays, daysLeft, true, updatedVersion);
    }
}
