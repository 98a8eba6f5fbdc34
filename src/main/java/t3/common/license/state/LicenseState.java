package t3.common.license.state;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;

import t3.common.auth.AuthManager;
import t3.common.license.LicenseStatus;
import t3.common.license.account.AccountLicenseManager;
import t3.utils.LicenseChecker;
import t3.utils.NamedThread;

/**
 * Keeps the licence in force current during a long session: at a fixed interval the account
 * licence is asked for again and the licence decided anew, so an ending trial or an expiring
 * licence takes effect without a restart. The decision runs on the UI thread, because the
 * listeners update the window.
 */
public final class LicenseState {
    private static final LicenseState INSTANCE = new LicenseState();

    private final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor(task -> new NamedThread(task, "LicenseState"));
    private ScheduledFuture<?> schedule;

    private LicenseState() {
    }

    public static LicenseState getInstance() {
        return INSTANCE;
    }

    /**
     * Checks again every given number of seconds, replacing the previous schedule.
     */
    public synchronized void setCheckInterval(int seconds) {
        if (schedule != null) {
            schedule.cancel(false);
        }
        Display display = Display.getCurrent();
        schedule = scheduler.scheduleWithFixedDelay(() -> check(display), seconds, seconds, TimeUnit.SECONDS);
    }

    private void check(Display display) {
        AccountLicenseManager.getInstance().refresh();
        if (display != null && !display.isDisposed()) {
            display.asyncExec(LicenseChecker::refreshLicenseState);
        }
    }

    /**
     * Checks now, on the calling thread.
     */
    public void refresh() {
        AccountLicenseManager.getInstance().refresh();
        LicenseChecker.refreshLicenseState();
    }

    public LicenseStatus getStatus() {
        return LicenseChecker.getLicense().getStatus();
    }

    /**
     * Whether features that work through the signed-in account (Quick Share) are available: a
     * valid licence is in force and somebody is signed in.
     */
    public static boolean isEnabled() {
        return LicenseChecker.isLicenseValid() && AuthManager.INSTANCE.isAuthenticated();
    }
}
