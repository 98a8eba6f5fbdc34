package t3.common.licensing.dialogs;

import java.time.Clock;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.common.license.LicenseEdition;
import t3.common.license.standalone.LicenseDetails;
import t3.common.license.trial.TrialStatus;
import t3.utils.LicenseChecker;
import t3.utils.gui.licensing.ui.LicenseBanner;

/**
 * The licence the program runs under. Opened without a licence to show, it tells the user that no
 * valid licence is in force and offers the licence settings ({@link #OPEN_SETTINGS}) or to exit
 * ({@link #EXIT}); opened with a licence, it shows that licence's card.
 */
public class LicenseDialog extends Dialog {
    public static final int OPEN_SETTINGS = 0;
    public static final int EXIT = 1;

    private final LicenseEdition license;
    private final boolean signedIn;

    /**
     * @param signedIn whether the licence that failed came from signing in
     */
    public LicenseDialog(Shell parent, boolean signedIn) {
        super(parent);
        this.license = null;
        this.signedIn = signedIn;
    }

    public LicenseDialog(Shell parent, LicenseEdition license) {
        super(parent);
        this.license = license;
        this.signedIn = license.isSignedIn();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(LicenseChecker.getProductName() + " License");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        if (license != null) {
            LicenseBanner.create(area, license, () -> LicenseChecker.refreshLicenseState());
            String days = daysLeft(license);
            if (!days.isEmpty()) {
                new Label(area, SWT.NONE).setText(days);
            }
            return area;
        }
        Label text = new Label(area, SWT.WRAP);
        String reason = LicenseChecker.getLicense().getStatus().getTitle();
        text.setText("There is no valid license for " + LicenseChecker.getProductName() + " (" + reason + ").\n\n"
                + (signedIn
                        ? "Your account's license cannot be used right now. Open the license settings to sign in again or to activate another license."
                        : "Open the license settings to sign in or to activate a license."));
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 420;
        text.setLayoutData(data);
        return area;
    }

    /**
     * "N days left" of a running trial (it ends at the start of its end date, as the message bar
     * counts) or of a registered licence; empty for other licences.
     */
    public static String daysLeft(LicenseEdition license) {
        if (license instanceof TrialStatus && license.isValid()) {
            return ChronoUnit.DAYS.between(LocalDate.now(), ((TrialStatus) license).getEndDate()) + " days left";
        }
        if (license instanceof LicenseDetails && license.isValid()) {
            return ((LicenseDetails) license).getDaysUntilExpiry(Clock.systemDefaultZone()) + " days left";
        }
        return "";
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        if (license != null) {
            createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
        } else {
            createButton(parent, EXIT, "Exit", false);
            createButton(parent, OPEN_SETTINGS, "License settings", true);
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        setReturnCode(buttonId);
        close();
    }
}
