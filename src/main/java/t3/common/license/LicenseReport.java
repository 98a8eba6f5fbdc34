package t3.common.license;

/**
 * The licence report written to the log when the program starts with --log-licenses.
 */
public final class LicenseReport {

    private LicenseReport() {
    }

    public static String describe() {
        return LicenseDumper.dumpLicenses();
    }
}
