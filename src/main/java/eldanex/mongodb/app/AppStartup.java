/*
 * Boots the desktop application on the calling thread, which becomes the UI thread, and then runs
 * the SWT event loop until the main shell is disposed. run() starts loading saved session state
 * asynchronously, creates the Display and Shell, settles the licence and trial state, and waits
 * for the state load before starting the event dispatcher. It then builds the main window and
 * connection controller and shows blocking licence, login and encryption dialogs before background
 * services start. Teardown actions are registered with LicenseChecker.addShutdownAction, and
 * LicenseChecker.stopServices is called after the loop ends. Static fields keep the display,
 * shell, main window and UI thread reachable from other classes.
 */
package eldanex.mongodb.app;

import com.google.common.base.Strings;

import java.nio.file.Files;
import java.security.Security;
import java.time.LocalDate;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.util.Policy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import analysis.AnalysisManager;
import app.analysis.ui.AnalysisController;
import t3.auth.access.EndpointConfig;
import t3.tasks.IdFormatter;
import t3.background.IdleTaskRunner;
import t3.common.crash.CrashReporter;
import t3.common.license.LicenseEdition;
import t3.common.license.LicenseManager;
import t3.common.license.state.LicenseState;
import t3.common.license.trial.TrialStatus;
import t3.common.license.trial.TrialValidator;
import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.postinstall.ActivationWizard;
import t3.eldanex.gui.activation.login.LoginDialog;
import t3.eldanex.gui.messages.push.PushNotificationManager;
import app.history.DatabaseMigrator;
import app.history.HistoryCleaner;
import app.galtator.ui.GaltaTorUtil;
import t3.store.sqlite.pool.PooledSqliteSource;
import t3.mcp.McpServerInstaller;
import t3.mcp.McpServerPaths;
import app.sharing.ResourcePositionCache;
import app.sharing.cache.ResourceCache;
import app.sharing.cache.SharedFolderCache;
import t3.k.sharing.EventDispatcher;
import app.ui.providers.SharingManager;
import t3.utils.AppPaths;
import t3.utils.BinaryTypeNames;
import t3.utils.FeatureFlags;
import t3.utils.HandlerTask;
import t3.utils.LicenseChecker;
import t3.utils.LoginPolicy;
import t3.utils.NamedThread;
import t3.utils.nps.NpsSurveyManager;
import t3.utils.Platform;
import app.utils.connman.ApplyListTask;
import app.utils.connman.SharedResourcesManager;
import t3.utils.connman.version.AppVersion;
import t3.utils.crypto.EncryptionAlgorithm;
import t3.utils.crypto.credentials.CredentialsManager;
import t3.utils.executable.ToolLocator;
import t3.utils.gui.FontCache;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.notifications.DialogHelper;
import t3.utils.gui.dialogs.notifications.DialogType;
import t3.utils.gui.dialogs.notifications.NotificationMessage;
import t3.utils.gui.dialogs.preferences.ProxySettings;
import t3.utils.gui.licensing.ui.AccountService;
import t3.utils.gui.dialogs.preferences.pages.PreferencePage;
import t3.utils.gui.preferences.panels.ActionHandler;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.gui.wizard.WizardDialog;
import t3.utils.gui.wizard.WizardStyle;
import t3.utils.gui.workbench.Workbench;
import t3.utils.gui.workbench.WorkbenchPage;
import t3.utils.online.updates.UpdateManager;
import t3.utils.progress.QuickstartProgress;
import t3.utils.properties.AppSettings;
import t3.utils.properties.license.LicenseSettings;
import t3.utils.session.SessionState;
import t3.utils.session.UpdateScheduler;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.monitoring.NativeResourceMonitor;
import t3.utils.telemetry.FileTelemetry;
import t3.utils.telemetry.SessionTracker;
import t3.utils.analytics.UsageTracker;
import t3.utils.typescript.TypeScriptEngine;

public class AppStartup {

    /**
     * Set to true while showLicenseDialog runs its wizard, and back to false only after the wizard
     * returns 0; isLoginDialogOpen reports it.
     */
    private static boolean dialogOpen;
    /**
     * Created in initializeSession and disposed at the end of run(), so it is null until the main
     * window exists.
     */
    private static ConnectionController session;
    /**
     * The thread that called run(); the uncaught-exception handler and runOffloadedWithPriority
     * compare the current thread against it.
     */
    private static Thread mainThread;
    private static Display display;
    private static Shell shell;
    private static AppWindow mainWindow;
    /**
     * Last value read from the navigator's isLoggedIn in refreshLoginState; isLicenseValid returns
     * it.
     */
    private static boolean loginChecked;
    /**
     * Becomes true the first time refreshLoginState reads a false login state; after that the
     * stored value is never re-read.
     */
    private static boolean loginStateResolved = false;
    private static final int ZERO = 0;

    static {
        // Runs when the class loads, so the Bouncy Castle JCA provider is registered before any
        // code in run() that uses cryptography.
        Security.addProvider(new BouncyCastleProvider());
    }

    public static void run() {
        mainThread = Thread.currentThread();
        // JVM-wide handler: exceptions on the UI thread also go to the crash reporter, and every
        // uncaught exception, from any thread, is logged with the thread's name.
        Thread.setDefaultUncaughtExceptionHandler((t, throwable) -> {
            var isMainThread = t == mainThread;
            if (isMainThread) {
                CrashReporter.INSTANCE.handleCaughtException(throwable);
            }

            Logger.error(throwable, "Uncaught exception on thread {}", t.getName());
        });
        LicenseChecker.initialize();
        // Saved state loads on the common pool alongside the following steps and is joined before
        // the event handlers are set up.
        CompletableFuture<Void> stateFuture = restoreSavedState();
        // Engine startup completes through a callback, so this call does not block the UI thread.
        warmUpTypeScriptEngine();
        LicenseChecker.addShutdownAction(AppStartup::shutdownTypeScriptEngine);
        if (Platform.isWindows()) {
            Display.setAppName("ExampleCorp.DataDesk");
        } else {
            Display.setAppName(LicenseChecker.getAppName());
        }

        ThemeManager.instance.setTheme(AppSettings.getInstance().getTheme());

        // Stays null in non-debug builds; the teardown after the event loop checks for null before
        // stopping it.
        NativeResourceMonitor nativeResourceMonitor = null;
        // In debug builds the Display comes from the monitor so it can track native SWT resources;
        // otherwise a plain Display is created.
        if (LicenseChecker.isDebugBuild()) {
            nativeResourceMonitor = new NativeResourceMonitor();
            display = nativeResourceMonitor.getDisplay();
        } else {
            display = new Display();
        }

        // The theme is applied to the Display before any Shell exists.
        ThemeManager.instance.applyToDisplay(display);
        logDpi(display);

        // Startup throws here only when the system property 3t.force-crash is exactly "true"; the
        // blank check keeps equals from running on a null value.
        if (StringUtils.isNotBlank(System.getProperty("3t.force-crash")) && System.getProperty("3t.force-crash").equals("true")) {
            throw new RuntimeException("Forced RuntimeException");
        }

        FontCache.initialize();

        // This shell owns the credentials manager and is the parent of the licence wizard.
        shell = new Shell(display, SWT.SHELL_TRIM);
        CredentialsManager.attach(shell);

        // Installation failures are logged inside installMcpServer and do not stop startup.
        installMcpServer();

        if (FeatureFlags.ACCESS_MANAGER.isEnabled()) {
            EndpointConfig.getInstance().loadEndpoint();
        }
        // Settles trials and the licence check interval before the session state is used.
        applyConnectionSettings();
        // SessionState must be loaded before the cache event handlers are registered and before
        // reset or start; an exception from the async load is rethrown here, wrapped by the
        // CompletableFuture.
        stateFuture.join();
        setupEventHandlers();

        // The dispatcher starts on the common pool; initializeSession joins this future before the
        // licence dialogs appear.
        var dispatchFuture = CompletableFuture.runAsync(EventDispatcher.INSTANCE::start);
        LicenseChecker.addShutdownAction(EventDispatcher.INSTANCE::onApplicationShutdown);
        // When the licence settings were never initialized, the session state is reset before it
        // starts.
        if (!LicenseSettings.getInstance().isInitialized()) {
            SessionState.getInstance().reset();
        }
        SessionState.getInstance().start();
        LicenseChecker.addShutdownAction(SessionState.getInstance()::stop);

        SharedResourcesManager.INSTANCE.loadSharedResourcesSettings();
        disableWebViewDialog();

        // The main window must exist before the session controller, the login checks and the error
        // handlers, all of which use it.
        mainWindow = AppWindow.create(shell);
        ensureAppDisplayName();

        initializeSession(dispatchFuture);

        monitorNativeResources(nativeResourceMonitor);
        installErrorHandlers();

        // Any exception from the encryption check ends the process with exit code -1.
        try {
            checkEncryptionUpdate(display);
        } catch (Exception e) {
            Logger.error(e, "Unexpected exception while updating the encryption.");
            System.exit(-1);
        }

        mainWindow.checkStartup();
        checkUpdateDate();
        startBackgroundServices();

        // Update checks run on the scheduler; the scheduler is stopped as a shutdown action.
        UpdateScheduler.instance.start();
        UpdateScheduler.instance.schedule(UpdateManager.getInstance()::checkForUpdates);
        LicenseChecker.addShutdownAction(UpdateScheduler.instance::stop);

        System.setProperty("org.eclipse.swt.display.useSystemTheme", "false");
        startOldBundleCleaner();

        // Measured from the start time the application class records, so it covers everything
        // before this class runs as well.
        Logger.info("Application startup took " + (System.currentTimeMillis() - Studio3TApp.startTime) + "ms");

        startTelemetry();

        if (FeatureFlags.PUSH_NOTIFICATIONS.isEnabled()) {
            PushNotificationManager.start();
        }
        // the survey asks the licence server off the UI thread whether the account answered it yet
        new NamedThread(() -> NpsSurveyManager.getInstance().scheduleSurvey(), "NPS survey").start();

        try {
            // Runs until the main shell is disposed, either by the user or by the display error
            // handlers; a Throwable that escapes is reported and the loop ends, so execution falls
            // through to teardown.
            while (!shell.isDisposed()) {
                pumpEvents();
            }
        } catch (Throwable e) {
            CrashReporter.getInstance().handleCaughtException(e);
        }

        // The monitor is non-null only in debug builds.
        if (LicenseChecker.isDebugBuild() && nativeResourceMonitor != null) {
            nativeResourceMonitor.stopSampling();
            nativeResourceMonitor.close();
        }

        // Services stop first, then the session, and the Display is disposed last because the
        // other steps may still use it.
        LicenseChecker.stopServices();
        session.dispose();
        display.dispose();
    }

    private static void startBackgroundServices() {
        // Load must come before initialize.
        IdFormatter.getInstance().load();
        IdFormatter.getInstance().initialize();

        // The idle task runner is stopped as a shutdown action.
        IdleTaskRunner.runner.start();
        LicenseChecker.addShutdownAction(IdleTaskRunner.runner::stop);
    }

    private static void disableWebViewDialog() {
        // Disable the dialog shown when the WebView is unavailable on Windows
        if (Platform.isWindows()) {
            // Set before the main window is created, so the property is in place before any
            // browser widget is built.
            var SWT_DISABLE_WEBVIEW_PROPERTY = "org.eclipse.swt.browser.DisableWebViewUnavailableDialog";
            System.setProperty(SWT_DISABLE_WEBVIEW_PROPERTY, "true");
        }
    }

    /**
     * Order matters: controller, handler tasks and preferences first, then the window is raised,
     * then the event dispatcher future is joined before the licence and login dialogs run. Those
     * dialogs can end the process. Logging, licence refresh and the analysis controller are set up
     * only after they return. The parameter receives the dispatcher start future from run().
     */
    private static void initializeSession(CompletableFuture<Void> stateFuture) {
        session = new ConnectionController(mainWindow);
        HandlerTask.initialize();
        session.applyPreferences();
        mainWindow.bringToFront();
        stateFuture.join();
        checkLicenseAndShowDialog();
        mainWindow.showSummerSurveyPromotion();
        initializeLogging();
        LicenseState.getInstance().refresh();
        var connMan = session.getConnectionManager();
        ApplyListTask.apply(connMan);
        AnalysisController analysisController = new AnalysisManager(connMan);
        // Reselecting the schema tab is the refresh action for analysis results.
        analysisController.setRefreshCallback(() -> mainWindow.onSchemaTabSelected(AppWindow.getShell()));
        mainWindow.setAnalysisController(analysisController);
        Logger.info("DPI resolution:  " + Display.getDefault().getDPI().y);

        // Routes JFace status messages into the application log; only ERROR and WARNING are
        // logged, and all other severities are dropped.
        Policy.setLog(status -> {
            switch (status.getSeverity()) {
                case IStatus.ERROR:
                    Logger.error(status.getException(), status.getMessage());
                    break;
                case IStatus.WARNING:
                    Logger.warn(status.getException(), status.getMessage());
                    break;
            }
        });
    }

    private static void installErrorHandlers() {
        // For SWT Errors: the document tab container is disposed, services are stopped and the
        // error is reported, then disposing the shell ends run()'s event loop.
        display.setErrorHandler(throwable -> {
            mainWindow.getDocumentTabs().getContainer().getControl().dispose();
            LicenseChecker.stopServices();
            CrashReporter.getInstance().handleCaughtException(throwable);
            AppWindow.getShell().dispose();
        });
        // For runtime exceptions, the window is marked as shutting down before the shell is
        // disposed, which ends the event loop.
        display.setRuntimeExceptionHandler(throwable -> {
            CrashReporter.getInstance().handleCaughtException(throwable);
            mainWindow.setShuttingDown(true);
            AppWindow.getShell().dispose();
        });
    }

    private static void installMcpServer() {
        if (shouldInstallMcpServer()) {
            try {
                String installDir = McpServerPaths.getInstallDirectory();
                var installer = new McpServerInstaller(installDir);
                installer.install();
            } catch (Exception e) {
                Logger.error(e, "Mongo MCP server installation failed: {}", e.getMessage());
            }
        }
    }

    private static boolean shouldInstallMcpServer() {
        // Installation is attempted only when the installer reports support and the machine is
        // aarch64 or Windows.
        return McpServerInstaller.isSupported() && (Platform.isAarch64() || Platform.isWindows());
    }

    /**
     * Acts only in debug builds, and only when the showSwtNativeResourceMonitor system property is
     * set to any value; the monitoring call is posted to the UI thread.
     */
    private static void monitorNativeResources(NativeResourceMonitor monitor) {
        if (!LicenseChecker.isDebugBuild()) {
            return;
        }

        if (monitor != null && System.getProperty("showSwtNativeResourceMonitor") != null) {
            WidgetUtils.runOnUiThread(() -> monitor.monitor(AppWindow.getShell(), Collections.singleton("t3.")));
        }
    }

    /**
     * Called after the saved state has been joined and before the event dispatcher starts.
     */
    private static void setupEventHandlers() {
        SharedFolderCache.INSTANCE.setupEventHandler();
        ResourceCache.INSTANCE.setupEventHandler();
        ResourcePositionCache.INSTANCE.setupEventHandler();
        SharingManager.INSTANCE.setupEventHandler();
    }

    private static CompletableFuture<Void> restoreSavedState() {
        return CompletableFuture.runAsync(() -> {
            // Debug builds use a separate state.debug location, so debug and release runs don't
            // read each other's session state.
            var stateLocation = AppPaths.resolve(LicenseChecker.isDebugBuild() ? "state.debug" : "state");
            var stopWatch = StopWatch.createStarted();
            SessionState.load(stateLocation);
            if (SessionState.getInstance().hasFailedRestore()) {
                // This runs on a pool thread, so the error dialog is posted to the UI thread
                // instead of being opened here.
                WidgetUtils.runOnUiThread(() -> {
                    MessageDialog.openError(AppWindow.getShell(),
                            "Could not restore last session",
                            "DataDesk failed to read the saved state of your last session. "
                                    + "This has most probably been caused by DataDesk not terminating normally. "
                                    + "Please excuse the inconvenience.");
                });
            }
            stopWatch.stop();
            Logger.debug("Initializing state took {} ms", stopWatch.getTime(TimeUnit.MILLISECONDS));
        });
    }

    /**
     * Does anything only when history is enabled. The database migration runs asynchronously and
     * the history cleaner starts once it completes. The large-history warning runs synchronously
     * and may block on a dialog.
     */
    private static void startTelemetry() {
        if (GaltaTorUtil.isHistoryEnabled()) {
            new DatabaseMigrator().migrateAsync().thenRun(() -> {
                new HistoryCleaner().start();

            });
            warnAboutLargeHistory();
            ActionHandler.register(new CloseWindowsHandler());
            ActionHandler.register(new DisposeWindowsHandler());
            ActionHandler.register(new ShutdownWindowsHandler());
        }
    }

    private static void applyConnectionSettings() {
        // Three-way choice. With no valid licence, an installable initial trial wins. Otherwise a
        // reactivated trial is installed if the TrialValidator allows it. In every remaining case,
        // including a valid licence, the current product is saved. Example: canInstallInitialTrial
        // true and hasValidLicense true fails both tests and reaches the save branch.
        if (LicenseChecker.canInstallInitialTrial() && !LicenseChecker.hasValidLicense()) {
            LicenseChecker.installInitialTrial();
        } else if (LicenseChecker.canInstallReactivatedTrial() && !LicenseChecker.hasValidLicense()) {
            var trialValidator = new TrialValidator(LicenseChecker.getProduct());
            if (trialValidator.canActivate()) {
                LicenseChecker.installReactivatedTrial();
            }
        } else {
            AppSettings.getInstance().setProduct(LicenseChecker.getProduct());
            AppSettings.getInstance().save();
        }

        // The licence state check interval is 10000 when no licence is loaded and 4000 when one
        // is.
        if (!LicenseChecker.isLicenseLoaded()) {
            LicenseState.getInstance().setCheckInterval(10000);
        } else {
            LicenseState.getInstance().setCheckInterval(4000);
        }
        LicenseChecker.refreshLicenseState();

        // A trial flag left active without a loaded licence is cleared and the licence state
        // refreshed again.
        if (!LicenseChecker.isLicenseLoaded() && LicenseChecker.isTrialActive()) {
            LicenseChecker.setTrialActive(false);
            LicenseChecker.refreshLicenseState();
        }
    }

    static private void checkEncryptionUpdate(Display display) {
        // Only the AES_CBC setting triggers the question.
        if (AppSettings.getInstance().getEncryptionAlgorithm().equals(EncryptionAlgorithm.AES_CBC)) {
            int response = MessageDialogs.openQuestion(
                    display.getActiveShell(),
                    "Encryption",
                    "To ensure your passwords and incremental execution states are securely stored, "
                            + "we have updated our encryption algorithm. Once updated, you will not be "
                            + "able to use them if you install version 2023.2 of DataDesk or older.\n\n"
                            + "So that your data will be protected with our newest security encryption, "
                            + "you must update now to use DataDesk.",
                    2,
                    new String[] {" Update encryption and continue ", "Exit DataDesk"},
                    0);
            // Button 0 switches the setting to AES_GCM; any other response, including closing the
            // dialog, ends the process with exit code -1.
            if (response == 0) {
                AppSettings.getInstance().setEncryptionAlgorithm(EncryptionAlgorithm.AES_GCM);
            } else {
                System.exit(-1);
            }
        }
    }

    private static void warnAboutLargeHistory() {
        try {
            // Any exception while sizing the directory or showing the dialog is logged, and
            // startup continues.
            if (GaltaTorUtil.isHistoryEnabled() && Files.exists(PooledSqliteSource.DB_DIR)) {
                long historySizeBytes = FileUtils.sizeOfDirectory(PooledSqliteSource.DB_DIR.toFile());
                // The warning appears only when neither auto-clear nor clear-on-startup is enabled
                // and the directory exceeds 1024*1024*1024 = 1,073,741,824 bytes; the product fits
                // in int before it is widened for the comparison.
                if (!AppSettings.getInstance().isAutoClear()
                        && !AppSettings.getInstance().isClearOnStartup()
                        && historySizeBytes > 1024 * 1024 * 1024) {
                    String messageWithSize = BinaryTypeNames.format(historySizeBytes);

                    int response = MessageDialogs.openQuestion(getShell(),
                            "Collection History",
                            "Size of Collection History is "
                                    + messageWithSize
                                    + ". We recommend clearing this data or adjusting the clearing options "
                                    + "in the Collection History preferences.",
                            2,
                            "GaltaTorInformationSizeOfFolderIsHuge",
                            new String[] {"Open Preferences", IDialogConstants.OK_LABEL},
                            0,
                            0);
                    // Show settings dialog
                    if (response == 0) {
                        // Button 0 is "Open Preferences"; OK and closing do nothing.
                        ProxySettings.openPreferencesPage(getShell(), PreferencePage.COLLECTION_HISTORY);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    private static void startOldBundleCleaner() {
        // Cleanup runs on its own thread, so startup does not wait for it.
        var backgroundThread = new NamedThread(ToolLocator.createCleanupTask(), "oldBundleCleaner");
        backgroundThread.start();
    }

    /**
     * Refreshes the licence state first if none is loaded. The wizard is skipped only when the
     * licence type is not none, the active workbench page is active, and the licence settings
     * allow showing on that page. The login check runs in every case after the wizard step.
     */
    public static void checkLicenseAndShowDialog() {
        var licenseActivation = true;
        if (!LicenseChecker.isLicenseLoaded()) {
            LicenseChecker.refreshLicenseState();
        }

        WorkbenchPage currentPage = Workbench.getInstance().getActivePage();
        boolean isValid = !LicenseChecker.getLicenseType().isNone()
                && currentPage.isActive()
                && LicenseSettings.getInstance().canShow(currentPage);

        licenseActivation = !isValid;

        if (licenseActivation) {
            showLicenseDialog();
        }

        // checking the user login at the end
        checkUserLogin();
    }

    public static void showLicenseDialog() {
        dialogOpen = true;

        refreshLoginState();

        ActivationWizard wizard = new ActivationWizard();
        WizardDialog pageDialog = new ExitOnCloseWizardDialog(
                shell, wizard, WizardStyle.NONE, Platform.isWindows(), false, false, wizard);
        // The base size of 646x394 is scaled for the display before positioning.
        int width = WidgetUtils.scaleWidth(646);
        int height = WidgetUtils.scaleHeight(394);
        pageDialog.setSize(width, height);

        Rectangle parentBounds = AppWindow.getShell().getBounds();
        Point parentCenter = Geometry.centerPoint(parentBounds);

        // Horizontally centred; vertically, the top is placed two thirds of the dialog height
        // above the parent centre, then limited so the bottom stays inside the parent and the top
        // is not above the parent's top, with the top limit winning. Example: parent y 0, height
        // 800, dialog height 394 gives 400-262=138, min(138, 406)=138, max(0,138)=138.
        Point location = new Point(
                parentCenter.x - width / 2,
                Math.max(
                        parentBounds.y,
                        Math.min(parentCenter.y - height * 2 / 3, parentBounds.y + parentBounds.height - height)));

        pageDialog.setLocation(location.x, location.y);

        // Any result other than 0 deletes the wizard's temp file and ends the process with exit
        // code -1, so dialogOpen is reset only on success.
        if (pageDialog.open() != 0) {
            wizard.deleteTempFile();
            System.exit(-1);
        }

        dialogOpen = false;
        LicenseChecker.refreshLicenseState();
    }
    public static void checkUserLogin() {
        var licenseSettingsValue = LicenseChecker.getLoginSettings().isLoginRequired();

        // LoginPolicy decides from the last login time, the login-required setting and whether the
        // licence status is invalid.
        boolean loginIsRequired = LoginPolicy.shouldShowLogin(
                LicenseChecker.getLoginSettings().getLastLoginTime(),
                licenseSettingsValue,
                !LicenseChecker.getLicenseInfo().getStatus().isValid());

        // if login required then display login screen
        if (loginIsRequired) {
            refreshLoginState();
            // Opens modally, so the result is known when open returns.
            int dialogResult = new LoginDialog(AppWindow.getShell()).open();
            handleLoginChoice(dialogResult);
        }
    }

    private static void handleLoginChoice(int dialogResult) {
        // Result 2 logs the user out, refreshes the licence, reloads the workspace if the window
        // exists, and reopens the licence wizard. Every other result ends the process with exit
        // code 0.
        if (dialogResult == 2) {
            AccountService.getAccountProvider().logUserOut();
            LicenseChecker.refreshLicenseState();
            var appWindow = AppWindow.getInstance();

            if (appWindow != null) {
                appWindow.reloadWorkspace();
            }

            // after logging out, show the license dialog again
            showLicenseDialog();
        } else {
            System.exit(0);
        }
    }

    public static boolean isLoginDialogOpen() {
        return dialogOpen;
    }

    /**
     * Example: if the first call reads logged in, loginChecked becomes true and later calls read
     * again. Once a call reads false, loginChecked stays false, the navigator is marked resolved,
     * and later calls only refresh editors.
     */
    public static void refreshLoginState() {
        // The login state is only read until it has been resolved once.
        if (!loginStateResolved) {
            loginChecked = mainWindow.getNavigator().isLoggedIn();
        }
        mainWindow.refreshEditors();

        if (!loginChecked && !loginStateResolved) {
            loginStateResolved = true;
            mainWindow.getNavigator().markLoginStateResolved();
        }
    }
    public static boolean isLicenseValid() {
        return loginChecked;
    }

    private static void checkUpdateDate() {
        if (!AppSettings.getInstance().getLastVersion().isAtLeast(AppVersion.of(2023, 4, 0))) {
            LicenseManager manager = new LicenseManager();
            AppSettings settings = AppSettings.getInstance();
            LocalDate today = LocalDate.now();

            LicenseEdition licenseEdition = manager.getTrialLicense();
            // Only a TrialStatus edition carries a trial end date.
            if (licenseEdition instanceof TrialStatus) {
                TrialStatus trialStatus = (TrialStatus) licenseEdition;
                LocalDate trialEndDate = trialStatus.getTrialEndDate();

                if (LicenseChecker.getLoginSettings().isLoginRequired()
                        && Strings.isNullOrEmpty(settings.getUserEmail())
                        && trialEndDate.isBefore(today)) {
                }
            }
        }
    }
    public static void showFreeEditionWelcome() {
        LocalDate todaysDate = LocalDate.now();

        DialogHelper.notifications.show(new NotificationMessage(
                DialogType.INFO,
                "Welcome to DataDesk Free!",
                "You have chosen the Free edition of DataDesk! Could you please complete this short form? It would "
                        + "really help us improve DataDesk. It will only take 1 minute.",
                "Go to Form",
                () -> Program.launch("https://forms.example/free-edition"),
                true));

        // Stored as unpadded day-month-year joined by hyphens, so single-digit days and months
        // produce one digit.
        AppSettings.getInstance()
                .setLastWelcomeDate(
                        todaysDate.getDayOfMonth() + "-" + todaysDate.getMonthValue() + "-" + todaysDate.getYear());
        AppSettings.getInstance().save();
    }

    /**
     * readAndDispatch returns false when no event is waiting; sleep then blocks until an event
     * arrives or wake is called.
     */
    private static void pumpEvents() {
        if (!display.readAndDispatch()) {
            display.sleep();
        }
    }

    /**
     * Uses a cancel flag that is never set, so it returns only when the task finishes or its
     * thread dies.
     */
    public static void runOffloaded(Runnable task) {
        runOffloadedWithPriority(task, new AtomicBoolean(false), Thread.NORM_PRIORITY);
    }

    /**
     * Off the main thread the task runs inline. On the main thread it runs on a worker while this
     * method keeps dispatching UI events. The loop ends on cancellation, completion or the
     * worker's death. A worker still alive after cancellation is interrupted, and the method
     * returns without waiting for it. The caller does not receive the task's exception.
     */
    public static void runOffloadedWithPriority(Runnable task, AtomicBoolean cancelled, int priority) {
        if (Thread.currentThread() != mainThread) {
            task.run(); // we're already in a background thread
            return;
        }

        var done = new AtomicBoolean(false);
        var runner = new NamedThread(
                () -> {
                    try {
                        task.run();
                    } finally {
                        done.set(true);
                        // Waking the display makes the sleeping event loop return, so the done
                        // flag is checked without waiting for another UI event.
                        WidgetUtils.runOnDisplay(display, () -> display.wake());
                    }
                },
                "offload");
        runner.setPriority(priority);
        runner.start();

        // keep the UI responsive until the task is done, cancelled or its thread has died
        while (!cancelled.get() && !done.get() && runner.isAlive()) {
            pumpEvents();
        }

        if (runner.isAlive()) {
            runner.interrupt();
        }
    }

    private static void initializeLogging() {
        // The licence type name comes from the LicenseTypeNames visitor and is sent to usage
        // tracking together with the version.
        String type = LicenseChecker.getLicenseInfo().accept(new LicenseTypeNames());

        UsageTracker.INSTANCE.setAppVersion(LicenseChecker.getAppVersion().getVersionString());
        UsageTracker.INSTANCE.setLicenseType(type);
        SessionTracker.INSTANCE.initialize();

        if (LicenseChecker.isDebugBuild()) {
            // File telemetry needs both a debug build and the 3t.logTelemetryToFile system
            // property.
            if (System.getProperties().containsKey("3t.logTelemetryToFile")) {
                FileTelemetry.INSTANCE.initialize();
            }
        }
        QuickstartProgress.INSTANCE.initialize();
    }


    private static void ensureAppDisplayName() {
        // Only a null or empty display name is replaced, so it is written once and saved. Example:
        // full app name X and version 1.2 give "X$1.2".
        if (Strings.nullToEmpty(AppSettings.getInstance().getDisplayName()).isEmpty()) {
            AppSettings.getInstance()
                    .setDisplayName(LicenseChecker.getLicenseInfo().getProductInfo().getFullAppName()
                            + "$"
                            + LicenseChecker.getAppVersion().getVersionString());
            AppSettings.getInstance().save();
        }
    }

    private static void warmUpTypeScriptEngine() {
        long start = System.currentTimeMillis();
        final TypeScriptEngine engine = TypeScriptEngine.getInstance();
        // The duration runs from this call until the callback. On success, a separate thread runs
        // three warmup cycles and then finishWarmup, so the callback itself returns immediately.
        // Failure is logged at info level with the engine's last error.
        engine.onStartup((success) -> {
            long duration = System.currentTimeMillis() - start;
            if (success) {
                Logger.info("Startup of TypeScriptEngine succeeded after " + duration + "ms");
                NamedThread warmupThread = new NamedThread(() -> {
                    for (int i = 1; i <= 3; i++) {
                        Logger.debug("Warming up the TypeScriptEngine, cycle {}.", i);
                        long startTime = System.currentTimeMillis();
                        engine.runWarmupCycle();
                        long duration1 = System.currentTimeMillis() - startTime;
                        Logger.debug("Warmup cycle {} completed, took {} ms.", i, duration1);
                    }
                    engine.finishWarmup();
                }, "TypeScriptEngineWarmupThread");
                warmupThread.start();
            } else {
                Logger.info(engine.getLastError(), "Startup of TypeScriptEngine failed after " + duration + "ms");
            }
        });
    }

    /**
     * Registered as a shutdown action; it only logs the outcome and duration reported to the
     * callback.
     */
    private static void shutdownTypeScriptEngine() {
        long start = System.currentTimeMillis();
        final TypeScriptEngine engine = TypeScriptEngine.getInstance();
        engine.onShutdown((success) -> {
            long duration = System.currentTimeMillis() - start;
            if (success) {
                Logger.info("Shutdown of TypeScriptEngine succeeded after " + duration + "ms");
            } else {
                Logger.info(engine.getLastError(), "Shutdown of TypeScriptEngine failed after " + duration + "ms");
            }
        });
    }

    private static void logDpi(Display display) {
        // Does nothing for a null Display.
        if (display == null) {
            return;
        }
        var dpi = display.getDPI();
        Logger.debug(String.format("DPI: %d %d", dpi.x, dpi.y));
    }

    /**
     * Null until run() creates the shell.
     */
    public static Shell getShell() {
        return shell;
    }

    /**
     * Null until run() creates the main window.
     */
    public static AppWindow getMainWindow() {
        return mainWindow;
    }
}
