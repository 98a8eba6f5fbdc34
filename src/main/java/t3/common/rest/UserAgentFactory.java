/*
 * Builds the User-Agent value from a fixed product prefix, the version reported by LicenseChecker,
 * and the JVM's OS name.
 */
package t3.common.rest;

import org.apache.commons.lang3.SystemUtils;

import t3.utils.LicenseChecker;

public class UserAgentFactory {

    public static String userAgent() {
        String product = LicenseChecker.getInstance().getVersion();
        String os = SystemUtils.OS_NAME;

        return "Studio-3T/%s (%s)".formatted(product, os);
    }
}
