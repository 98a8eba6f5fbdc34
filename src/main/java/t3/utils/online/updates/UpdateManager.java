/*
 * Checks an install4j update server for a newer release, records the user's update choices in the
 * "Updates" property scope, downloads the update and tells observers the result through
 * UpdateEvent values. checkForUpdates is the quiet startup path: it honours the stored skip,
 * remind-later and update-on-next-startup choices and may start a download itself.
 * performManualUpdateCheck reports every outcome, errors included, to observers. Both checks store
 * the fetched descriptor entry in a shared field that downloadUpdates, skipThisVersion and
 * getAvailableVersion read later, so a check has to run first. The isDownloadingUpdate flag is set
 * when a download starts and cleared on its completion, cancel or error path.
 */
package t3.utils.online.updates;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Observable;
import java.util.Scanner;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import t3.common.license.standalone.LicenseDetails;
import app.eldanex.gui.AppWindow;
import t3.utils.LicenseChecker;
import t3.utils.ManagedComponent;
import t3.utils.install4j.Callback;
import t3.utils.install4j.Install4jHelper;
import t3.utils.install4j.UpdateDescriptorEntry;
import t3.utils.install4j.UserCanceledException;
import t3.utils.platform.Platform;
import t3.utils.properties.AppSettings;
import t3.utils.properties.DefaultStoreHolder;
import t3.utils.properties.ManagedPropertyStore;
import t3.utils.analytics.UsageTracker;
import t3.utils.swt.WidgetUtils;

public class UpdateManager extends Observable implements ManagedComponent {

    /**
     * Created eagerly when the class loads, so the property store and the URLs are read at that
     * point. The public constructor can still create further, separate instances.
     */
    private final static UpdateManager INSTANCE = new UpdateManager();
    /**
     * Passed as the installer id to Install4jHelper.launchApplication for the startup and
     * automatic downloads.
     */
    public final static String BACKGROUND_DOWNLOADER_ID = "743";

    private String updatesUrl;
    private String changelogUrl;
    /**
     * Stays empty unless both URLs are overridden by JVM options; addUrlArgument adds it to the
     * download arguments only when it is non-empty.
     */
    private String urlArgument = "";
    private ManagedPropertyStore propertyStore;
    /**
     * Null until a check finds a usable update, and reset to null when a later check finds none.
     * downloadUpdates and skipThisVersion dereference it without a null check.
     */
    private UpdateDescriptorEntry updateDescriptorEntry;
    private UpdateLicenseChecker licenseChecker;

    /**
     * Volatile because download callbacks may clear it on a thread other than the one that set it.
     * performManualUpdateCheck reads it to refuse a second download.
     */
    private volatile boolean isDownloadingUpdate = false;


    /**
     * initialize runs before the entry is set to null, so the URLs and the licence checker are
     * ready before any check method runs.
     */
    public UpdateManager() {
        this.propertyStore = DefaultStoreHolder.getDefault().scoped("Updates");
        this.initialize();
        this.updateDescriptorEntry = null;
    }

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    private void initialize() {
        try {
            // An IOException from either lookup is only logged. A URL left null makes both check
            // methods stop at their null check.
            this.updatesUrl = Install4jHelper.getCompilerVariable("sys.updatesUrl");
            this.changelogUrl = Install4jHelper.getCompilerVariable("changelog_url");

            // take the target server from the JVM options if both URLs are given there
            String dynamicUpdateUrl = this.getUrlFromJVMOptions("-DupdateUrl");
            String dynamicLogUrl = this.getUrlFromJVMOptions("-DchangeLogUrl");
            // Overrides apply only in pairs. For example, "-DupdateUrl=X" together with
            // "-DchangeLogUrl=Y" sets both URLs and makes urlArgument "-VupdatesUrl=X", while a
            // single option changes nothing.
            if (!dynamicUpdateUrl.isEmpty() && !dynamicLogUrl.isEmpty()) {

                this.updatesUrl = dynamicUpdateUrl;
                this.changelogUrl = dynamicLogUrl;
                this.urlArgument = "-VupdatesUrl=".concat(this.updatesUrl);
            }

            // The licence checker gets the final URL, so a JVM override also changes which server
            // it checks.
            this.licenseChecker = new UpdateLicenseChecker(updatesUrl);
        } catch (IOException exc) {
            Logger.error(exc.getMessage());
        }
    }

    /**
     * Reports nothing when it finds no update, an unreachable server or a skipped version; only an
     * offer or a download reaches observers.
     */
    public void checkForUpdates() {
        // Development and test runs never contact the update server from this path.
        if (Boolean.TRUE.equals(Platform.isDevelopmentMode())
            || Boolean.TRUE.equals(Platform.isTestMode())) return;

        if (this.propertyStore == null) {
            Logger.error("UpdateManager: Property store wasn't initialized properly.");
            return;
        }

        if (this.updatesUrl == null || this.changelogUrl == null) {
            Logger.error("UpdateManager: Install4j compiler variables weren't initialized properly. Please rebuild.");
            return;
        }

        if (!this.licenseChecker.isUpdateAllowed()) {
            return;
        }

        // Boolean.valueOf returns false for a missing (null) property, so a store with no saved
        // choices means no choices were made.
        boolean wantsUpdate = Boolean.valueOf(this.propertyStore.get("updateOnNextStartup"));
        boolean remindMe = Boolean.valueOf(this.propertyStore.get("remindMeLater"));
        boolean skipVersion = Boolean.valueOf(this.propertyStore.get("skipThisVersion"));
        String skippedVersion = this.propertyStore.get("skippedVersion");

        // If remindMeOn is missing or not a number, parseLong throws NumberFormatException and the
        // value stays 0. That is the 1970 epoch, which is always in the past, so it never delays
        // the check.
        long remindMeOnMillis = 0;
        LocalDateTime remindMeOnTime;
        LocalDateTime currentTime = LocalDateTime.now();
        try {
            remindMeOnMillis = Long.parseLong(this.propertyStore.get("remindMeOn"));
        } catch (NumberFormatException exc) {
            // empty catch block
        }
        // remindMeLater saves local wall-clock time converted with ZoneOffset.UTC, and the value
        // is read back with UTC here. The wall-clock values therefore compare directly with
        // LocalDateTime.now().
        remindMeOnTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(remindMeOnMillis), ZoneOffset.UTC);

        try {
            // A server error ends the startup check quietly; the IOException was already logged
            // inside getUpdateDescriptorEntry.
            this.updateDescriptorEntry = this.getUpdateDescriptorEntry();
        } catch (IOException exc) {
            return;
        }

        if (this.updateDescriptorEntry == null) {
            return;
        }

        // A skip applies only to the exact version that was skipped. When the server offers a
        // different version, the skip flag is cleared and the check goes on.
        if (skipVersion) {
            if (this.updateDescriptorEntry.getNewVersion().equals(skippedVersion)) {
                return;
            }
            saveSkipThisVersion(false);
        }

        // An update scheduled for next startup is downloaded in the background, then installed by
        // the STARTUP completion action. Otherwise the else-if reduces to "remindMe is set and its
        // time is still in the future", and in that case the check stops without offering
        // anything.
        if (wantsUpdate) {
            downloadUpdates(BACKGROUND_DOWNLOADER_ID, new String[] { "-q", "-Dinstall4j.keepLog=true" }, true, DownloadTrigger.STARTUP);
            return;

        } else if (remindMe && (!remindMe || currentTime.isBefore(remindMeOnTime))) {
            // don't do checking again
            return;
        }

        // With auto-update on, the download starts without asking. The AUTO completion action
        // announces the scheduled update when it is ready, including right away when the files are
        // already downloaded.
        boolean autoUpdate = AppSettings.getInstance().isAutoUpdateEnabled();
        if (autoUpdate) {
            // listener is notified inside download method (if update is already downloaded)
            downloadUpdates(BACKGROUND_DOWNLOADER_ID, new String[] { "-q", "-Dinstall4j.keepLog=true" }, false, DownloadTrigger.AUTO);

        } else if (this.updateDescriptorEntry.isDownloaded()) {
            // Without auto-update, the user is offered either the already downloaded update or a
            // download, with the event chosen by licence type.
            setChanged();
            notifyObservers(getUpdateScheduledEvent());
        } else {
            setChanged();
            notifyObservers(getUpdateReadyEvent());
        }
    }

    /**
     * Unlike checkForUpdates, it skips the development-mode and update-allowed checks and turns
     * every outcome into an UpdateEvent for observers.
     */
    public void performManualUpdateCheck() {
        if (this.propertyStore == null) {
            Logger.error("UpdateManager: Property store wasn't initialized properly.");
            return;
        }

        if (this.updatesUrl == null || this.changelogUrl == null) {
            Logger.error("UpdateManager: Install4j compiler variables weren't initialized properly. Please rebuild.");
            return;
        }

        // Only one download runs at a time; a second request gets ALREADY_DOWNLOADING_UPDATE
        // instead of another download.
        if (this.isDownloadingUpdate) {
            setChanged();
            notifyObservers(UpdateEvent.ALREADY_DOWNLOADING_UPDATE);
            return;
        }

        try {
            this.updateDescriptorEntry = this.getUpdateDescriptorEntry();
        } catch (IOException exc) {
            setChanged();
            notifyObservers(UpdateEvent.FAILED_TO_REACH_UPDATE_SERVER);
            return;
        }

        // The licence check runs even when no update entry was found, so an expired licence is
        // reported before "already up to date". Licences of any other type skip this check.
        if (LicenseChecker.getLicense() instanceof LicenseDetails) {
            LicenseDetails license = (LicenseDetails)LicenseChecker.getLicense();
            if (!this.licenseChecker.coversUpdate(license)) {
                setChanged();
                notifyObservers(UpdateEvent.LICENSE_EXPIRED);
                return;
            }
        }

        // A null entry covers both "no newer version" and an unsupported multi-bundle archive, so
        // both are shown as up to date.
        if (this.updateDescriptorEntry == null) {
            setChanged();
            notifyObservers(UpdateEvent.ALREADY_UP_TO_DATE);

        } else if (this.updateDescriptorEntry.isDownloaded()) {
            // already downloaded, user can only schedule it
            setChanged();
            notifyObservers(getUpdateScheduledEvent());

        } else {
            // update is available, user can download / schedule it
            setChanged();
            notifyObservers(getUpdateReadyEvent());
        }
    }

    /**
     * Returns null when there is no update or when the entry is an archive that is not a single
     * bundle. An IOException is logged and rethrown so each caller can decide how to report it.
     */
    private UpdateDescriptorEntry getUpdateDescriptorEntry() throws IOException {
        try {
            UpdateDescriptorEntry entry = Install4jHelper.getPossibleUpdateEntry(updatesUrl);
            if (entry == null) {
                return null;
            }
            if (entry.isArchive() && !entry.isSingleBundle()) {
                return null;
            }
            return entry;

        } catch (IOException exc) {
            Logger.error(exc.getMessage());
            throw exc;
        } catch (UserCanceledException exc) {
            // A user cancel is treated the same as finding no update.
            Logger.debug("UpdateManager: Update checked cancelled by the user, shouldn't happen.");
            return null;
        }
    }

    /**
     * Each line read is followed by "\n". On a bad URL or a read error, it returns whatever was
     * read so far, possibly "".
     */
    public String downloadChangelog() {
        StringBuilder bldr = new StringBuilder();

        try {
            URL changelogURL = new URL(this.changelogUrl);
            Scanner scanner = new Scanner(changelogURL.openStream());
            while (scanner.hasNextLine()) {
                bldr.append(scanner.nextLine()).append("\n");
            }
        } catch (MalformedURLException e) {
            Logger.debug("Bad changelog url");
        } catch (IOException e) {
            Logger.error(e.getMessage());
        }

        return bldr.toString();
    }

    /**
     * The completion action depends on the trigger. Every action also reports the download to
     * UsageTracker and clears isDownloadingUpdate. The entry field must be non-null, because it is
     * read both here and inside the actions.
     */
    public void downloadUpdates(String installerId, String[] args, boolean isBackground, final DownloadTrigger trigger) {
        // Set before launching, so a manual check made during the launch already sees a download
        // in progress.
        this.isDownloadingUpdate = true;
        // Copies the argument array and adds the server override when one is set, so the installer
        // downloads from the same server that was checked.
        String[] adjustedArgs = addUrlArgument(args);

        final Consumer<Integer> downloadedAction;

        switch (trigger) {
            case STARTUP:
                downloadedAction = integer -> {
                    // The update is installed only if install4j reports it as scheduled.
                    // updateOnNextStartup is cleared first, so a failed install does not repeat
                    // the download loop on every startup.
                    if (Install4jHelper.isUpdateScheduled()) {
                        saveUpdateOnNextStartup(false);
                        update();
                    }
                    UsageTracker.INSTANCE.logUpdateDownload(LicenseChecker.getBuildInfo().getVersion(),
                            this.updateDescriptorEntry.getNewVersion(), integer);

                    this.isDownloadingUpdate = false;
                };
                break;
            case AUTO:
                downloadedAction = integer -> {
                    if (Install4jHelper.isUpdateScheduled()) {
                        // Clearing remindMeLater means the next startup check is not delayed by an
                        // old reminder for this version.
                        saveRemindMeLater(false);

                        setChanged();
                        notifyObservers(getUpdateScheduledEvent());
                    }

                    UsageTracker.INSTANCE.logUpdateDownload(LicenseChecker.getBuildInfo().getVersion(),
                            this.updateDescriptorEntry.getNewVersion(), integer);

                    this.isDownloadingUpdate = false;
                };
                break;
            case MANUAL:
                downloadedAction = integer -> {
                    // 0 counts as success; any other value is reported as UPDATE_FAILED and then
                    // still logged to UsageTracker.
                    if (integer == 0) {
                        setChanged();
                        notifyObservers(UpdateEvent.UPDATE_DOWNLOADED);
                    } else {
                        setChanged();
                        notifyObservers(UpdateEvent.UPDATE_FAILED);
                    }

                    UsageTracker.INSTANCE.logUpdateDownload(LicenseChecker.getBuildInfo().getVersion(),
                            this.updateDescriptorEntry.getNewVersion(), integer);

                    this.isDownloadingUpdate = false;
                };
                break;
            default:
                // No trigger reaches this branch; an unhandled trigger would get no completion
                // action.
                downloadedAction = integer -> {};
        }

        // A cancelled launch only clears the flag; no event is sent to observers.
        Runnable onCancelled = () -> this.isDownloadingUpdate = false;

        try {
            if (!this.updateDescriptorEntry.isDownloaded()) {
                Install4jHelper.launchApplication(installerId, adjustedArgs, isBackground, new Callback(downloadedAction, onCancelled));
            } else {
                // When the files are already on disk, no installer is launched and the action runs
                // at once on the calling thread with result 0. A MANUAL trigger then reports
                // UPDATE_DOWNLOADED.
                downloadedAction.accept(0);
            }
        } catch (IOException exc) {
            Logger.error(exc.getMessage());
            // The flag is cleared here because no callback will ever run for a launch that failed.
            this.isDownloadingUpdate = false;
        }
    }

    /**
     * The non-commercial variant makes UpdateDialogs choose NonCommercialUpdateDialog instead of
     * SkippableUpdateDialog.
     */
    private UpdateEvent getUpdateReadyEvent() {
        if (this.licenseChecker.isNonCommercial()) {
            return UpdateEvent.UPDATE_READY_NON_COMM;
        } else {
            return UpdateEvent.UPDATE_READY_COMM;
        }
    }

    /**
     * The non-commercial variant leads to MandatoryUpdateDialog, and the commercial one to
     * ShareApiConfig.
     */
    private UpdateEvent getUpdateScheduledEvent() {
        if (this.licenseChecker.isNonCommercial()) {
            return UpdateEvent.UPDATE_SCHEDULED_NON_COMM;
        } else {
            return UpdateEvent.UPDATE_SCHEDULED_COMM;
        }
    }

    /**
     * Runs the scheduled update quietly with a splash text built from the product name. The given
     * callback closes the main window's shell through WidgetUtils.asyncExec, so the close runs as
     * UI-thread work.
     */
    public void update() {
        Install4jHelper.executeScheduledUpdate(Arrays.asList(new String[] { "-q", "-splash", "Updating " + LicenseChecker.getName() + "..." }),
                true,
                () -> WidgetUtils.asyncExec(() -> AppWindow.getShell().close()));
    }

    /**
     * Only records the choice; checkForUpdates acts on it at the next start.
     */
    public void scheduleUpdate() {
        saveUpdateOnNextStartup(true);
    }

    /**
     * An expired licence does not use up one of the remaining reminders. Clearing both flags makes
     * the next startup check offer the update again without delay.
     */
    public void remindMeOnNextStart(boolean isExpired) {
        if (!isExpired) {
            saveDecRemindMeLaterCount();
        }
        saveSkipThisVersion(false);
        saveRemindMeLater(false);
    }

    /**
     * Stores a time three days ahead. For example, a call at 10:00 on one day delays startup
     * checks until 10:00 three days later, as compared in checkForUpdates.
     */
    public void remindMeLater(boolean isExpired) {
        if (!isExpired) {
            saveDecRemindMeLaterCount();
        }
        saveSkipThisVersion(false);
        saveRemindMeLater(true);
        saveRemindMeOn(LocalDateTime.now().plusDays(3).toInstant(ZoneOffset.UTC).toEpochMilli()); // after three days
    }

    /**
     * The count is stored per installed build, under "remindMeCount" followed by that build's
     * version, so each build starts from the default. A missing or unparsable value gives 3, so
     * the first decrement stores 2.
     */
    public int getRemindMeLaterCount() {
        // default if there is something wrong
        int remindMeLaterCount = 3;

        try {
            String propertyName = "remindMeCount" + LicenseChecker.getBuildInfo().getVersion();
            remindMeLaterCount = Integer.parseInt(this.propertyStore.get(propertyName));
        } catch (NumberFormatException exc) {
            // empty catch block
        }

        return remindMeLaterCount;
    }

    /**
     * Requires a prior check that found an entry. checkForUpdates compares the stored version with
     * the next offered version.
     */
    public void skipThisVersion() {
        saveSkipThisVersion(true);
        saveSkippedVersion(this.updateDescriptorEntry.getNewVersion());
    }

    /**
     * All of the save methods do nothing when the store is missing, and otherwise persist straight
     * after each change.
     */
    private void saveUpdateOnNextStartup(boolean want) {
        if (this.propertyStore != null) {
            this.propertyStore.set("updateOnNextStartup", want);
            this.propertyStore.persist();
        }
    }

    private void saveRemindMeLater(boolean want) {
        if (this.propertyStore != null) {
            this.propertyStore.set("remindMeLater", want);
            this.propertyStore.persist();
        }
    }

    private void saveRemindMeOn(long milliseconds) {
        if (this.propertyStore != null) {
            this.propertyStore.set("remindMeOn", milliseconds);
            this.propertyStore.persist();
        }
    }

    /**
     * It reads through getRemindMeLaterCount, so a missing count counts as 3 and becomes 2. The
     * count has no lower bound and can go below zero.
     */
    private void saveDecRemindMeLaterCount() {
        if (this.propertyStore != null) {
            int count = this.getRemindMeLaterCount() - 1;
            String propertyName = "remindMeCount" + LicenseChecker.getBuildInfo().getVersion();
            this.propertyStore.set(propertyName, count);
            this.propertyStore.persist();
        }
    }

    private void saveSkipThisVersion(boolean want) {
        if (this.propertyStore != null) {
            this.propertyStore.set("skipThisVersion", want);
            this.propertyStore.persist();
        }
    }

    private void saveSkippedVersion(String version) {
        if (this.propertyStore != null) {
            this.propertyStore.put("skippedVersion", version);
            this.propertyStore.persist();
        }
    }

    /**
     * Returns "" when no update was found. UpdateDialogs.isVersionInvalid rejects "", so
     * UpdateObserver.handleUpdate stops on it.
     */
    public String getAvailableVersion() {
        if (this.updateDescriptorEntry == null) {
            return "";
        }
        return this.updateDescriptorEntry.getNewVersion();
    }

    /**
     * Returns the text after the first '=' of the first JVM argument that starts with the option
     * name. With no match, the argument is "", indexOf gives -1 and substring(0) gives "", which
     * initialize treats as absent.
     */
    private String getUrlFromJVMOptions(String optionName) {
        RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
        String targetServer = runtimeMxBean.getInputArguments().stream()
                .filter(argument -> argument.startsWith(optionName)).findFirst().orElse("");
        return targetServer.substring(targetServer.indexOf('=') + 1);
    }

    /**
     * Returns the same array when there is no override. Otherwise it returns a copy one element
     * longer, for example {"-q", "-Dinstall4j.keepLog=true"} becomes three elements ending in
     * urlArgument.
     */
    private String[] addUrlArgument(String[] arguments) {
        if (this.urlArgument == null || this.urlArgument.isEmpty()) {
            return arguments;
        }

        String[] newArgs = new String[arguments.length + 1];
        for (int i = 0; i < arguments.length; ++i) {
            newArgs[i] = arguments[i];
        }
        newArgs[newArgs.length - 1] = urlArgument;
        return newArgs;
    }
}
