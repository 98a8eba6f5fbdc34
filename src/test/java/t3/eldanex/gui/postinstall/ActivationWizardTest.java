package t3.eldanex.gui.postinstall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.AppPaths;
import t3.utils.LicenseChecker;
import t3.utils.Platform;
import t3.utils.gui.wizard.WizardDialog;
import t3.utils.gui.wizard.WizardStyle;

/**
 * The first start: with the trial the program installs itself, the activation wizard asks only for
 * the licence agreement; accepting it and pressing Finish closes the wizard with OK, the result
 * the start goes on with, and the acceptance is kept.
 */
class ActivationWizardTest {

    @Test
    void firstStartWizardIsFinishedByAcceptingTheAgreement() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("firststart").toString());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            // the trial the start installs on a fresh settings directory (AppStartup.applyConnectionSettings)
            if (LicenseChecker.canInstallInitialTrial() && !LicenseChecker.hasValidLicense()) {
                LicenseChecker.installInitialTrial();
            }
            LicenseChecker.refreshLicenseState();
            ActivationWizard wizard = new ActivationWizard();
            // as AppStartup.showLicenseDialog opens it (its subclass only adds the exit on closing)
            WizardDialog dialog = new WizardDialog(shell, wizard, WizardStyle.NONE, Platform.isWindows(), false, false);
            display.timerExec(100, () -> {
                Shell wizardShell = dialog.getShell();
                Button accept = buttons(wizardShell).stream()
                        .filter(b -> b.getText().startsWith("I accept")).findFirst().orElseThrow();
                accept.setSelection(true);
                accept.notifyListeners(SWT.Selection, new Event());
                Button finish = buttons(wizardShell).stream()
                        .filter(b -> b.getText().equals("&Finish")).findFirst().orElseThrow();
                if (finish.isEnabled()) {
                    finish.notifyListeners(SWT.Selection, new Event());
                } else {
                    dialog.getShell().dispose();
                }
            });

            assertEquals(Window.OK, dialog.open());
            assertTrue(new ActivationState().eulaAccepted);
        } finally {
            shell.dispose();
        }
    }

    private static List<Button> buttons(Control control) {
        List<Button> found = new ArrayList<>();
        if (control instanceof Button) {
            found.add((Button) control);
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                found.addAll(buttons(child));
            }
        }
        return found;
    }
}
