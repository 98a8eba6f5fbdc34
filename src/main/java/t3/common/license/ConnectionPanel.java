package t3.common.license;

import java.util.function.Consumer;

import t3.common.license.account.AccessManagerLicense;
import t3.common.license.account.AccountLicense;
import t3.common.license.free.FreeLicense;
import t3.common.license.standalone.LicenseDetails;
import t3.common.license.trial.TrialStatus;

/**
 * Writes the details that only one kind of licence has, after the common fields LicenseDumper
 * has already written. Every visit returns null; the lines go to the output consumer.
 */
class ConnectionPanel implements LicenseVisitor {
    private final Consumer<String> out;

    ConnectionPanel(Consumer<String> out) {
        this.out = out;
    }

    private void line(String label, Object value) {
        out.accept(String.format("       > %-12s%s", label + ":", value));
    }

    @Override
    public Object visit(LicenseDetails licenseDetails) {
        line("Type", "registered");
        line("License ID", licenseDetails.getLicenseId());
        line("Expires", licenseDetails.getExpiryDate());
        line("Subscription", licenseDetails.isSubscription());
        return null;
    }

    @Override
    public Object visit(AccessManagerLicense license) {
        line("Type", "access manager");
        line("Email", license.getEmail());
        line("Expires", license.getExpiry());
        return null;
    }

    @Override
    public Object visit(AccountLicense license) {
        line("Type", "account");
        line("License ID", license.getLicenseId());
        line("Expires", license.isPerpetual() ? "never" : license.getExpiryDate());
        return null;
    }

    @Override
    public Object visit(TrialStatus trial) {
        line("Type", "trial");
        line("Ends", trial.getEndDate());
        line("Enabled", !trial.isDeactivated());
        line("Extended", trial.isExtended());
        return null;
    }

    @Override
    public Object visit(FreeLicense freeLicense) {
        line("Type", "free");
        return null;
    }

    @Override
    public Object visit(NoLicense none) {
        line("Type", "none");
        line("Tampered", none.isTampered());
        return null;
    }

    @Override
    public Object visit(RoboLicense roboLicense) {
        line("Type", "robo");
        return null;
    }
}
