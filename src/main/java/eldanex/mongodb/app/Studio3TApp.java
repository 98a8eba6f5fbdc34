/*
 * Startup runs in a fixed order: system properties, logging, version log, the JVM option check,
 * the settings directory check, license and settings initialisation, and the newer-version check.
 * History cleanup and the optional license report come next, and AppStartup.run goes last. Each
 * rejecting check shows its own dialog on a short-lived Display and ends the process before later
 * steps run.
 */
package eldanex.mongodb.app;

import com.google.common.base.Strings;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Security;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Configurator;
import org.pmw.tinylog.Level;
import org.pmw.tinylog.Logger;
import org.pmw.tinylog.labelers.CountLabeler;
import org.pmw.tinylog.policies.Policy;
import org.pmw.tinylog.policies.SizePolicy;
import org.pmw.tinylog.writers.ConsoleWriter;
import org.pmw.tinylog.writers.RollingFileWriter;

import t3.common.license.LicenseReport;
import t3.common.license.cache.LicenseCache;
import app.eldanex.gui.AppWindow;
import app.history.HistoryCleaner;
import t3.utils.AppPaths;
import t3.utils.FeatureFlags;
import t3.utils.LicenseChecker;
import t3.utils.Platform;
import t3.utils.gui.common.MessageDialogs;
import t3.utils.install4j.Install4jHelper;
import t3.utils.properties.AppSettings;
import t3.utils.robo.RoboKeyLocator;
import t3.utils.security.exec.SecureExecutor;
import t3.utils.service.ServiceClient;

/**
 * Entry point: sets up logging, checks JVM options, the settings directory and the license, then
 * hands over to AppStartup.run().
 */
public class Studio3TApp {
	/**
	 * Set once in the static initializer when the class loads, in milliseconds since the epoch,
	 * before main runs.
	 */
	public static long startTime;
	static {
		startTime = System.currentTimeMillis();
		// Registering BouncyCastle here makes its algorithms available through the JCA before any
		// code in main needs them.
		Security.addProvider(new BouncyCastleProvider());
	}

    public static void main(String[] args) {
        // These properties are set before logging or any SWT class is touched. macOS gets
        // autoscaling off, and every other platform gets integer200.
        System.setProperty("swt.autoScale", Platform.isMac() ? "false" : "integer200");
        System.setProperty("jna.nosys", "true");
        configureLogging();

        VersionLogger.logVersion();

        List<String> inputArguments = ManagementFactory.getRuntimeMXBean().getInputArguments();

        if (shouldExitForJvmOptions(inputArguments))
        {
            showAgentError(inputArguments);

            System.exit(1);
        }

		if (!checkSettingsDirectory())
		{
			System.exit(1);
		}

        // Settings are initialised and loaded before LicenseCache.initialize and before the
        // newer-version check reads license state.
        LicenseChecker.initialize();
        AppSettings.initialize();

        AppSettings.getInstance().load();
        LicenseCache.initialize();

        if (LicenseChecker.requiresNewerVersion())
        {
            showUpdateRequiredDialog();

            // This exit uses status -1, unlike the status 1 used by the two earlier checks.
            System.exit(-1);
        }

        SecureExecutor.execute(()->HistoryCleaner.purgeHistoryDir());

		// The flag is matched by exact list membership, so --log-licenses must appear as its own
		// argument. The report is logged at INFO.
		if (Arrays.asList(args).contains("--log-licenses")) {
			Logger.info(LicenseReport.describe());
		}

		AppStartup.run();
    }

    private static void showAgentError(List<String> inputArguments) {
        String errorMessage;
        // With no -javaagent argument, the rejection came from the attach options, so that branch
        // reports the VM option instead.
        List<String> javaAgents = inputArguments.stream().filter(a -> a.startsWith("-javaagent")).toList();
        if (javaAgents.isEmpty()) {
            Logger.error("Virtual machine was started using -XX:-DisableAttachMechanism");
            errorMessage = "Illegal Virtual Machine option";
        } else {
            Logger.error("Java Agent found: " + javaAgents);
            errorMessage = "Attached Java Agents found";
        }

        // No application Display exists yet, so a temporary one is created for the dialog and
        // disposed in finally, even if the dialog throws.
        Display display = new Display();
        try
        {
            MessageDialog.openError(null, LicenseChecker.getName() + " - Failure", errorMessage);
        }
        finally
        {
            display.dispose();
        }
    }

    // outside development versions, a Java agent or a JVM whose attach mechanism is not disabled is rejected
    private static boolean shouldExitForJvmOptions(List<String> inputArguments) {
		var agentFound = inputArguments.stream().anyMatch(a -> a.startsWith("-javaagent"));
		var disabledAttachOption = inputArguments.stream().anyMatch(a -> a.startsWith("-XX:+DisableAttachMechanism"));
		var attachNotReenabled = inputArguments.stream().noneMatch(a -> a.startsWith("-XX:-DisableAttachMechanism"));

		// For example, [-XX:+DisableAttachMechanism] alone is allowed. Adding
		// -XX:-DisableAttachMechanism or any -javaagent is rejected, and so is leaving out the +
		// option.
		var jvmOptionsAllowed = (!agentFound && (disabledAttachOption && attachNotReenabled));

		return !jvmOptionsAllowed && !LicenseChecker.isDevelopmentVersion();
    }

    public static void configureLogging()
    {
        Path logPath = AppPaths.resolveDataFile("log.txt");
        // Without a data path, the error goes through tinylog's default setup and the Robo key
        // step is skipped as well.
        if (null == logPath) {
            Logger.error("Unable to configure logging.");
            return;
        }


        // Runs before the configurator is activated, so anything logged during it still uses the
        // previous configuration.
        applyRoboLicense();

        // log.txt rolls over at 4 * 1024 * 1024 = 4,194,304 bytes and keeps up to 10 numbered
        // backups. The three listed classes stay at INFO whatever the global level is.
        org.pmw.tinylog.Configurator configurator = Configurator.defaultConfig()
            .writer(new org.pmw.tinylog.writers.RollingFileWriter(logPath.toString(), 10,
                    new CountLabeler(), new Policy[] {
                            new SizePolicy(4 * 1024 * 1024) // 4 MB
                    }),
                    "{date:yyyy-MM-dd'T'HH:mm:ssZ} [{thread}] {class}.{method}()\\n{level}: {message}") // log message format
            .level(AppStartup.class, Level.INFO)
            .level(ServiceClient.class, Level.INFO)
            .level(ConnectionController.class, Level.INFO)
            .level(resolveLogLevel());

        if (System.getProperties().containsKey("3t.logToConsole"))
            configurator.addWriter(new ConsoleWriter());

        configurator.activate();
	}

	private static void applyRoboLicense() {
		// Applies only when the ROBO flag is on and this is not a development version. A null key
		// leaves the license untouched.
		if (FeatureFlags.ROBO.isEnabled() && !LicenseChecker.isDevelopmentVersion()) {
			String prefKey = RoboKeyLocator.findKey();
			if (null != prefKey) {
				LicenseChecker.getInstance().applyLicenseKey(prefKey);
			}
		}
	}

	/**
	 * 3t.logToConsole forces DEBUG and wins over 3t.logLevel. For example, -D3t.logLevel=info
	 * yields INFO, while an unknown level name makes Level.valueOf throw IllegalArgumentException.
	 */
	private static Level resolveLogLevel() {
		if (System.getProperties().containsKey("3t.logToConsole")) {
			return Level.DEBUG;
		} else if (System.getProperties().containsKey("3t.logLevel") && !Strings.isNullOrEmpty(System.getProperty("3t.logLevel"))) {
			return Level.valueOf(System.getProperty("3t.logLevel").toUpperCase());
		}

		return Level.WARNING;
	}

	private static void showUpdateRequiredDialog() {
		Display display = new Display();
		Shell shell = new Shell(display);
		MessageBox dialog = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		dialog.setText("Update Studio 3T");
		dialog.setMessage("It looks like you have a previously installed license key that is only recognized by newer versions of Studio 3T. Perhaps you downgraded to an older version?\n\nYou will need to install one of the latest versions of Studio 3T for your license to work.");
		dialog.open();
		display.dispose();
	}

    /**
     * A null settings directory is the only failure case. The message names the expected folder
     * under user.home, or says the home directory is unknown when user.home is unset.
     */
    private static boolean checkSettingsDirectory() {
        if (null == AppPaths.getSettingsDirectory())
        {
            String errorMessage;
            if (null == System.getProperty("user.home"))
            {
                errorMessage = LicenseChecker.getName() + " cannot determine the user's home directory.\n\n";
            }
            else
            {
                Path accessDir = Paths.get(System.getProperty("user.home"), AppPaths.settingsFolderName);
                errorMessage = LicenseChecker.getName() + " cannot access directory '" + accessDir.toAbsolutePath() + "'\n\n";
            }

            errorMessage += LicenseChecker.getName() + " needs read/write access to this directory to store its user settings.";

            Display display = new Display();
            try
            {
                MessageDialog.openError(null, LicenseChecker.getName() + " - Failure", errorMessage);
            }
            finally
            {
                display.dispose();
            }

            return false;
        }

        return true;
    }

    public static void restart() {
		// Development versions see a notice but still go on to close the shell and attempt the
		// relaunch.
		if (LicenseChecker.isDevelopmentVersion()) {
			MessageDialogs.showInfo(AppWindow.getShell(), "Dev version",
					"Restarting Studio 3T is not fully supported in development versions. It will now shutdown but you will need to restart it manually.");
		}

		try {
			AppWindow.getShell().close();
			// The relaunch happens only if closing actually disposed the shell. A vetoed close
			// leaves the application running without a restart.
			if (AppWindow.getShell().isDisposed()) {
				Install4jHelper.launchApplication("2634", new String[] { "-Dinstall4j.keepLog=true" }, false, null);
			}
		} catch (IOException e) {
			MessageDialogs.showError(AppWindow.getShell(), "Failed to restart", "Studio 3T failed to restart, please try again later.");
		}
	}
}
