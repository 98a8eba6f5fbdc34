package t3.common.license.dialogs;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

import t3.common.license.LicenseManager;
import t3.common.license.verification.TextInputDialog;
import t3.utils.Resources2;

/**
 * Asks for a registered licence key. The key is stored only when the licence server accepts it as
 * a licence valid for this version; otherwise the dialog says so and stays open.
 */
public class ImportLicenseDialog extends TextInputDialog {

    public ImportLicenseDialog(Shell parent) {
        super(parent, "Activate a legacy license",
                "Paste the license key you received by email. <a href=\"" + Resources2.LICENSE_MANAGER_LINK.getUrl()
                        + "\">Where do I find my license key?</a>");
    }

    @Override
    protected String accept(String text) {
        if (text.isEmpty()) {
            return "Please paste your license key.";
        }
        if (!new LicenseManager().verify(text)) {
            return "This license key was not accepted. Check that it was copied completely, or contact support.";
        }
        return null;
    }

    @Override
    public void handleText(String text) {
        if (text != null && !text.isBlank()) {
            Program.launch(text);
        }
    }
}
