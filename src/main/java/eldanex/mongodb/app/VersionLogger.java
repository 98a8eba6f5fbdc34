/*
 * Writes one info log line with the application name and product version.
 */
package eldanex.mongodb.app;

import org.pmw.tinylog.Logger;

import t3.utils.LicenseChecker;

class VersionLogger {

    static void logVersion(){
        Logger.info(LicenseChecker.getAppName()
            + " version "
            + LicenseChecker.getProduct().getVersion());
    }
}
