package t3.utils;

import java.io.InputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.auth.AuthManager;
import t3.common.license.LicenseEdition;
import t3.common.license.LicenseManager;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import t3.common.license.StandardLicense;
import t3.common.license.dialogs.UpgradeDialog;
import t3.common.license.standalone.LicenseDetails;
import t3.common.license.store.LicenseStore;
import t3.common.license.version.VersionInfo;
import t3.utils.connman.version.AppVersion;

/**
 * The licence the program runs under, and the checks every feature asks before it runs. The
 * licence is decided by {@link LicenseManager} when the state is refreshed (at start, after
 * sign-in, activation or a trial change) and kept until the next refresh; listeners hear of each
 * change. A feature is available only when the licence in force is valid and unlocks an edition
 * that includes it. The checks that take a shell tell the user, when the feature is not
 * available, which edition would offer it.
 *
 * The product facts (names, version, build kind) are here too, since the licence decides the
 * edition shown with them.
 */
public final class LicenseChecker {
    private static final String PRODUCT_NAME = "DataDesk";

    private static final Object LOCK = new Object();
    private static volatile LicenseEdition primary = LicenseEdition.NONE;
    private static volatile LicenseEdition secondary = LicenseEdition.NONE;
    private static volatile boolean decided;
    private static volatile long decidedAt;

    private static final Listeners CHANGE_LISTENERS = new Listeners();
    private static final List<Runnable> SHUTDOWN_ACTIONS = new CopyOnWriteArrayList<>();
    private static boolean initialized;
    private static boolean stopped;

    private LicenseChecker() {
    }

    /**
     * Reads the build information (a build without it does not start) and arranges for the
     * shutdown actions to run when the JVM exits, unless stopServices ran them before.
     */
    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        VersionInfo.current();
        ShutdownActions.register(LicenseChecker::stopServices);
        initialized = true;
    }

    // ----- the licence in force

    /**
     * Decides the licence again and tells the listeners when it changed.
     */
    public static void refreshLicenseState() {
        LicenseManager manager = new LicenseManager();
        LicenseEdition newPrimary;
        LicenseEdition newSecondary;
        if (FeatureFlags.ROBO.isEnabled()) {
            newPrimary = LicenseStore.getInstance().getLicense();
            newSecondary = newPrimary;
        } else {
            newPrimary = manager.getEffectiveLicense();
            newSecondary = manager.getAccountBasedLicense();
        }
        boolean changed;
        synchronized (LOCK) {
            changed = !decided || !sameLicense(primary, newPrimary) || !sameLicense(secondary, newSecondary);
            primary = newPrimary;
            secondary = newSecondary;
            decided = true;
            decidedAt = System.currentTimeMillis();
        }
        Logger.info("License in force: {} ({})", newPrimary.getName(), newPrimary.getStatus());
        if (changed) {
            CHANGE_LISTENERS.fire();
        }
    }

    private static boolean sameLicense(LicenseEdition a, LicenseEdition b) {
        return a.getClass() == b.getClass() && a.getEditions().equals(b.getEditions())
                && a.getStatus().getStatusCode() == b.getStatus().getStatusCode();
    }

    public static void refreshLicense() {
        refreshLicenseState();
    }

    public static void reloadLicense() {
        refreshLicenseState();
    }

    private static LicenseEdition current() {
        if (!decided) {
            refreshLicenseState();
        }
        return primary;
    }

    public static LicenseEdition getLicense() {
        return current();
    }

    public static LicenseEdition getLicenseEdition() {
        return current();
    }

    public static LicenseEdition getLicenseType() {
        return current();
    }

    public static LicenseEdition getCurrentEdition() {
        return current();
    }

    public static LicenseEdition getPrimaryLicense() {
        return current();
    }

    /**
     * The licence that comes from signing in (or a stored key, or the free licence), which the
     * window falls back to when it does not use the licence in force.
     */
    public static LicenseEdition getSecondaryLicense() {
        current();
        return secondary;
    }

    /**
     * @return the registered licence when one is in force, else null
     */
    public static LicenseDetails getLicenseDetails() {
        LicenseEdition license = current();
        return license instanceof LicenseDetails ? (LicenseDetails) license : null;
    }

    public static LicenseInfo getLicenseInfo() {
        LicenseEdition license = current();
        return new LicenseInfo(license, decidedAt);
    }

    public static LicenseMode getLicenseMode() {
        return FeatureFlags.ROBO.isEnabled() ? LicenseMode.COMMUNITY : LicenseMode.STANDARD;
    }

    /**
     * A licence is loaded once the state has been decided and something other than "no licence"
     * is in force.
     */
    public static boolean isLicenseLoaded() {
        return decided && !primary.isNone();
    }

    public static boolean isLicenseValid() {
        return current().getStatus().isValid();
    }

    public static boolean hasValidLicense() {
        return new LicenseManager().hasValidLicense();
    }

    public static Listeners getChangeListeners() {
        return CHANGE_LISTENERS;
    }

    public static Listeners getLicenseNotifier() {
        return CHANGE_LISTENERS;
    }

    /**
     * A licence key found at start-up for the community variant is too old for this version
     * when the server says the registered licence needs a newer one.
     */
    public static boolean requiresNewerVersion() {
        LicenseEdition stored = new LicenseManager().getStandaloneLicense();
        return stored instanceof LicenseDetails && ((LicenseDetails) stored).requiresNewerVersion();
    }

    // ----- trials

    public static boolean canInstallInitialTrial() {
        return new LicenseManager().canInstallInitialTrial();
    }

    public static boolean canInstallReactivatedTrial() {
        return new LicenseManager().canInstallReactivatedTrial();
    }

    public static boolean installInitialTrial() {
        return new LicenseManager().installInitialTrial();
    }

    public static boolean installReactivatedTrial() {
        return new LicenseManager().installReactivatedTrial();
    }

    public static boolean isTrialActive() {
        return new LicenseManager().isTrialActive();
    }

    public static void setTrialActive(boolean active) {
        new LicenseManager().setEnabled(active);
    }

    // ----- features

    /**
     * Whether the licence in force includes the feature; tells the user nothing.
     */
    public static boolean hasFeature(LicenseFeature feature) {
        LicenseEdition license = current();
        return feature != null && license.getStatus().isValid() && feature.isIncludedIn(license.getEditions());
    }

    public static boolean isEnabled(LicenseFeature feature) {
        return hasFeature(feature);
    }

    public static boolean isAvailable(LicenseFeature feature) {
        return hasFeature(feature);
    }

    public static boolean isFeatureAvailable(LicenseFeature feature) {
        return hasFeature(feature);
    }

    public static boolean isFeatureEnabled(LicenseFeature feature) {
        return hasFeature(feature);
    }

    public static boolean isAllowed(LicenseFeature feature) {
        return hasFeature(feature);
    }

    /**
     * Whether the feature belongs in the menus of this product variant at all: the community
     * variant only shows what its licence can ever include.
     */
    public static boolean isFeatureVisible(LicenseFeature feature) {
        return !FeatureFlags.ROBO.isEnabled() || feature.minimumEnablingEdition() == Edition.ROBO;
    }

    /**
     * Whether the licence in force includes the feature; when it does not, the user is shown
     * which editions offer it (on the shell's display, from any thread).
     */
    public static boolean checkFeature(Shell shell, LicenseFeature feature) {
        if (hasFeature(feature)) {
            return true;
        }
        Logger.info("Feature {} is not included in the license in force", feature);
        if (shell != null && !shell.isDisposed()) {
            shell.getDisplay().syncExec(() -> {
                if (!shell.isDisposed()) {
                    new UpgradeDialog(shell).open();
                }
            });
        }
        return false;
    }

    public static boolean checkEnabled(Shell shell, LicenseFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean checkLicense(Shell shell, LicenseFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean check(Shell shell, LicenseFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean checkAccess(Shell shell, LicenseFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean ensureAvailable(Shell shell, LicenseFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean isAllowed(Shell shell, LicenseFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean isAvailable(Shell shell, LicenseFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean isEnabled(Shell shell, LicenseFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean isEnabledFor(Shell shell, LicenseFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean isFeatureAllowed(Shell shell, LicenseFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean isFeatureAvailable(Shell shell, LicenseFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean isFeatureEnabled(Shell shell, LicenseFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean isFeatureLicensed(Shell shell, LicenseFeature feature) {
        return checkFeature(shell, feature);
    }

    public static boolean isLicensed(Shell shell, LicenseFeature feature) {
        return checkFeature(shell, feature);
    }

    // ----- product facts

    public static String getProductName() {
        return PRODUCT_NAME;
    }

    public static String getAppName() {
        return PRODUCT_NAME;
    }

    public static String getApplicationName() {
        return PRODUCT_NAME;
    }

    public static String getName() {
        return PRODUCT_NAME;
    }

    public static String getDisplayName() {
        return PRODUCT_NAME;
    }

    /**
     * The product with the edition in force, such as "DataDesk Pro".
     */
    public static String getFullName() {
        return current().getEdition().getFullAppName();
    }

    public static String getEditionName() {
        return current().getEdition().displayString();
    }

    public static VersionInfo getVersionInfo() {
        return VersionInfo.current();
    }

    public static VersionInfo getBuildInfo() {
        return VersionInfo.current();
    }

    public static VersionInfo getProduct() {
        return VersionInfo.current();
    }

    public static AppVersion getAppVersion() {
        return VersionInfo.current().getAppVersion();
    }

    public static AppVersion getVersion() {
        return VersionInfo.current().getAppVersion();
    }

    public static boolean isDebugBuild() {
        return VersionInfo.current().isDebug();
    }

    public static boolean isDevelopmentVersion() {
        return VersionInfo.current().isDevelopmentVersion();
    }

    public static boolean isDevelopmentBuild() {
        return isDevelopmentVersion();
    }

    public static boolean isDevMode() {
        return isDevelopmentVersion();
    }

    public static LoginSettings getLoginSettings() {
        return new LoginSettings();
    }

    /**
     * Adds the application icons, smallest first, for windows to pick from.
     */
    public static void addApplicationImages(List<Image> images) {
        Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
        for (int size : new int[]{16, 32, 48, 128}) {
            try (InputStream in = LicenseChecker.class.getResourceAsStream("app-icon-" + size + ".png")) {
                if (in != null) {
                    images.add(new Image(display, in));
                }
            } catch (Exception e) {
                Logger.warn(e, "Could not load the {} pixel application icon", size);
            }
        }
    }

    public static void loadWindowImages(List images) {
        List<Image> loaded = new ArrayList<>();
        addApplicationImages(loaded);
        images.addAll(loaded);
    }

    // ----- shutdown

    public static void addShutdownAction(Runnable action) {
        SHUTDOWN_ACTIONS.add(action);
    }

    public static void addShutdownHook(Runnable action) {
        addShutdownAction(action);
    }

    public static void onShutdown(Runnable action) {
        addShutdownAction(action);
    }

    public static void register(Runnable action) {
        addShutdownAction(action);
    }

    /**
     * Runs the shutdown actions once, in the order they were added; a failing action is logged
     * and the others still run.
     */
    public static void stopServices() {
        synchronized (LicenseChecker.class) {
            if (stopped) {
                return;
            }
            stopped = true;
        }
        for (Runnable action : SHUTDOWN_ACTIONS) {
            try {
                action.run();
            } catch (Exception e) {
                Logger.error(e, "Shutdown action failed");
            }
        }
    }

    // ----- instance view

    public static Current getInstance() {
        return Current.INSTANCE;
    }

    public static Current instance() {
        return Current.INSTANCE;
    }

    /**
     * The licence in force as the features that ask about editions see it.
     */
    public static final class Current {
        static final Current INSTANCE = new Current();

        private Current() {
        }

        public String getVersion() {
            return VersionInfo.current().getVersion();
        }

        public String getAppVersion() {
            return VersionInfo.current().getVersion();
        }

        public Edition getEdition() {
            return current().getEdition();
        }

        public LicenseEdition getLicense() {
            return current();
        }

        /**
         * A licence that was bought or assigned, or the trial, is in force and valid.
         */
        public boolean isLicensed() {
            LicenseEdition license = current();
            return license.getStatus().isValid() && (license instanceof StandardLicense || license.isTrial());
        }

        public boolean isFreeEdition() {
            return current().getEdition() == Edition.FREE;
        }

        public boolean isLicenseExpired() {
            return current().getStatus().isExpired();
        }

        /**
         * Without a valid licence the program only shows data, it does not change it.
         */
        public boolean isReadOnlyMode() {
            return !isLicenseValid();
        }

        /**
         * Demo builds, made for showing the product, keep no history.
         */
        public boolean isDemo() {
            return VersionInfo.current().isDemo();
        }

        /**
         * Administrator policies are honoured for the Ultimate edition only.
         */
        public boolean allowsPolicies() {
            LicenseEdition license = current();
            return license.getStatus().isValid() && license.isEnterprise();
        }

        /**
         * Whether the export wizard has sources the licence does not include yet.
         */
        public boolean hasMoreSources() {
            for (LicenseFeature feature : new LicenseFeature[]{LicenseFeature.EXPORT_ENTIRE_COLLECTION,
                    LicenseFeature.EXPORT_FIND_QUERY, LicenseFeature.EXPORT_AGGREGATION_QUERY,
                    LicenseFeature.EXPORT_CURRENT_CURSOR, LicenseFeature.EXPORT_SELECTED_DOCUMENTS}) {
                if (!hasFeature(feature)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Applies a licence key the administrator provided (community variant); only a key the
         * licence server accepts changes the licence.
         */
        public void applyLicenseKey(String key) {
            if (LicenseStore.getInstance().applyKey(key)) {
                refreshLicenseState();
            } else {
                Logger.warn("The provided license key was not accepted");
            }
        }

        /**
         * Operating system and architecture, as the folders of bundled tools are named.
         */
        public String platformId() {
            String os = Platform.isWindows() ? "windows" : Platform.isMac() ? "macos" : "linux";
            return os + "-" + (Platform.isAarch64() ? "arm64" : "x64");
        }
    }

    /**
     * The licence in force with the time it was decided.
     */
    public static final class LicenseInfo {
        private final LicenseEdition license;
        private final long timestamp;

        LicenseInfo(LicenseEdition license, long timestamp) {
            this.license = license;
            this.timestamp = timestamp;
        }

        public LicenseStatus getStatus() {
            return license.getStatus();
        }

        public Edition getProductInfo() {
            return license.getEdition();
        }

        /**
         * Milliseconds since the epoch.
         */
        public long getTimestamp() {
            return timestamp;
        }

        public <R> R accept(LicenseVisitor visitor) {
            return license.accept(visitor);
        }
    }

    /**
     * Which licence the main window relies on.
     */
    public enum LicenseMode {
        STANDARD(true, true),
        COMMUNITY(true, false);

        private final boolean licenseRequired;
        private final boolean primary;

        LicenseMode(boolean licenseRequired, boolean primary) {
            this.licenseRequired = licenseRequired;
            this.primary = primary;
        }

        public boolean isLicenseRequired() {
            return licenseRequired;
        }

        public boolean usesPrimaryLicense() {
            return primary;
        }
    }

    /**
     * Whether the licence in force needs the user to be signed in, and when they last did.
     */
    public static final class LoginSettings {

        public boolean isLoginRequired() {
            return current().isSignedIn();
        }

        public Instant getLastLoginTime() {
            return AuthManager.INSTANCE.getLastLoginTime();
        }
    }

    /**
     * Code to run when the licence in force changes; it runs on the thread that refreshed the
     * licence.
     */
    public static final class Listeners {
        private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

        public void addListener(Runnable listener) {
            listeners.add(listener);
        }

        void fire() {
            for (Runnable listener : listeners) {
                try {
                    listener.run();
                } catch (Exception e) {
                    Logger.error(e, "License change listener failed");
                }
            }
        }
    }
}
