/*
 * Builds a plain-text report of every license view for diagnostics. It first writes the app
 * version, then the effective, standalone, account and trial licenses from a new LicenseManager.
 * It then writes the best, registered and trial licenses from a per-edition ProductLicenseManager
 * for every Edition. Every line goes through one consumer that appends a newline, so the shared
 * StringBuilder holds the whole report.
 */
package t3.common.license;

import java.util.function.Consumer;
import java.util.stream.Collectors;

import t3.utils.Edition;
import t3.utils.LicenseChecker;

public class LicenseDumper {

    public static String dumpLicenses() {
        LicenseManager tool = new LicenseManager();

        StringBuilder out = new StringBuilder();
        Consumer<String> o = s -> out.append(s + "\n");
        o.accept(">>>>>>>>>>>>>>>>>>> BEGIN LICENSE DUMP");
        o.accept("App-Version: " + LicenseChecker.getAppVersion().getVersionString());

        o.accept(">>>>> Effective License");
        dumpLicense(o, tool.getEffectiveLicense());
        o.accept("\n>>>>> Standalone License");
        dumpLicense(o, tool.getStandaloneLicense());
        o.accept("\n>>>>> Account-Based License");
        dumpLicense(o, tool.getAccountLicense());
        o.accept("\n>>>>> Trial License");
        dumpLicense(o, tool.getTrialLicense());


        for (Edition product : Edition.values()) {
            // Each per-edition manager built here creates its own LicenseContext, so its end date
            // is the time of this loop step.
            ProductLicenseManager prod = new ProductLicenseManager(product);
            o.accept("################## LEGACY Manager for \"" + product + "\"");

            o.accept(">>>>> LEGACY Effective License");
            dumpLicense(o, prod.getBestLicense());
            o.accept("\n>>>>> LEGACY Registered License");
            dumpLicense(o, prod.getStandaloneLicense());
            o.accept("\n>>>>> LEGACY Trial License");
            dumpLicense(o, prod.getTrialLicense());
        }

        o.accept("<<<<<<<<<<<<<<<<<<< END LICENSE DUMP");
        return out.toString();
    }

    /**
     * Writes the fields common to all licenses, then hands the same consumer to a visitor so each
     * license class can add its own details below them.
     */
    private static void dumpLicense(Consumer<String> o, LicenseEdition license) {
        LicenseStatus status = license.getStatus();
        o.accept("License Status: " + status.getStatusText());
        o.accept("Title:          " + status.getTitle());
        o.accept("License Information:");
        // Editions are mapped to their full app names and joined with ", ", so an empty edition
        // set prints nothing after the label.
        o.accept("       > Editions :   " + String.join(", ", (String[]) license.getEditions().stream().map(Edition::getFullAppName).collect(Collectors.toList()).toArray(new String[0])));
        o.accept("       > Name:        " + license.getName());

        license.accept(createVisitor(o));
    }

    private static LicenseVisitor createVisitor(Consumer<String> outputConsumer) {
        return new ConnectionPanel(outputConsumer);
    }

}
