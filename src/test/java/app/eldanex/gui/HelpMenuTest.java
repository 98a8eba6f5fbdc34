package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.account.AccountServer;
import stubs.license.LicenseServer;
import t3.utils.AppPaths;
import t3.utils.LicenseChecker;

/**
 * The Help menu of the main window with the trial the first start installs: the licence dialog
 * shows the trial and its days left, a licence key ends in the licence server's refusal and a
 * sign-in in the account service's, each shown in its dialog.
 */
class HelpMenuTest {
    private LicenseServer licenseServer;
    private AccountServer accountServer;
    private Shell shell;

    @BeforeEach
    void trialAndWindow() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("help-menu").toString());
        licenseServer = new LicenseServer(0);
        accountServer = new AccountServer(0);
        System.setProperty("licensePortalApiUrl", licenseServer.url());
        System.setProperty("accountAuthUrl", accountServer.url());
        LicenseChecker.installInitialTrial();
        LicenseChecker.refreshLicenseState();
        shell = new Shell(Display.getDefault());
        AppWindow.create(shell);
        while (Display.getDefault().readAndDispatch()) {
        }
    }

    @AfterEach
    void close() throws Exception {
        shell.dispose();
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("help-menu-after").toString());
        LicenseChecker.refreshLicenseState();
        licenseServer.close();
        accountServer.close();
    }

    /**
     * Chooses the Help menu item; the dialog it opens is handed to the check, polled until the
     * check closes it or 10 seconds pass.
     */
    private void choose(String item, Consumer<Shell> check) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 10_000;
        Runnable[] poll = { null };
        poll[0] = () -> {
            for (Shell dialog : shell.getShells()) {
                if (!dialog.isDisposed() && dialog.isVisible()) {
                    check.accept(dialog);
                    if (System.currentTimeMillis() > end && !dialog.isDisposed()) {
                        dialog.close();
                    }
                }
            }
            display.timerExec(100, poll[0]);
        };
        display.timerExec(100, poll[0]);
        MenuItem help = List.of(shell.getMenuBar().getItems()).stream()
                .filter(i -> i.getText().equals("&Help")).findFirst().orElseThrow();
        List.of(help.getMenu().getItems()).stream().filter(i -> i.getText().equals(item)).findFirst().orElseThrow()
                .notifyListeners(SWT.Selection, new Event());
        display.timerExec(-1, poll[0]);
    }

    private static <T extends Control> List<T> all(Control control, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }

    private static boolean shows(Shell dialog, String text) {
        return all(dialog, Label.class).stream().anyMatch(l -> l.isVisible() && l.getText().contains(text));
    }

    private static void press(Shell dialog, String label) {
        all(dialog, Button.class).stream().filter(b -> b.getText().equals(label)).findFirst().orElseThrow()
                .notifyListeners(SWT.Selection, new Event());
    }

    @Test
    void licenceDialogShowsTheTrialAndItsDaysLeft() {
        boolean[] seen = { false };
        choose("&License...", dialog -> {
            seen[0] = shows(dialog, "Full Product Trial (Active)") && shows(dialog, "7 days left");
            dialog.close();
        });
        assertTrue(seen[0], "the licence dialog did not show the trial and its days left");
    }

    @Test
    void licenceKeyEndsInTheLicenceServersRefusal() {
        boolean[] refused = { false };
        choose("Enter License &Key...", dialog -> {
            all(dialog, Text.class).get(0).setText("ABCD-1234-EFGH-5678");
            press(dialog, "OK");
            refused[0] = shows(dialog, "This license key was not accepted");
            dialog.close();
        });
        assertTrue(refused[0], "the refused key was not reported");
    }

    /** After the refusal no new non-daemon thread is left to keep the program alive past File > Exit. */
    @Test
    void signInEndsInTheAccountServicesRefusal() {
        Set<Thread> before = nonDaemonThreads();
        boolean[] refused = { false };
        boolean[] sent = { false };
        choose("Sign &In...", dialog -> {
            if (!sent[0]) {
                all(dialog, Text.class).get(0).setText("login-code");
                press(dialog, "OK");
                sent[0] = true;
            } else if (shows(dialog, "Sorry, something went wrong")) {
                refused[0] = true;
                dialog.close();
            }
        });
        assertTrue(refused[0], "the refused sign-in was not reported");
        assertTrue(before.containsAll(nonDaemonThreads()), "a thread keeps the program alive: " + nonDaemonThreads());
    }

    private static Set<Thread> nonDaemonThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> !t.isDaemon()).collect(Collectors.toSet());
    }
}
