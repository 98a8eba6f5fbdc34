/*
 * Builds the tech support link with query parameters prefilled from the current license, account
 * settings, build version and operating system. buildTechSupportUrl passes the Resources2 returned
 * by each addQueryParam call into the next, one call per field. A getter returns null when its
 * value does not apply, and addQueryParam then leaves that parameter out.
 */
package t3.utils.support;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.common.auth.AccountDetails;
import t3.common.auth.AuthManager;
import t3.common.license.License;
import t3.common.license.StandardLicense;
import t3.common.license.standalone.LicenseDetails;
import t3.common.license.commercial.LicenseFeature;
import t3.common.license.free.FreeLicense;
import t3.utils.LicenseChecker;
import t3.utils.Platform;
import t3.utils.Resources2;
import t3.utils.properties.AppSettings;

public class TechSupportUrl {

    private TechSupportUrl() {}

    /**
     * The prefilled support ticket link as a builder, so the caller can tag where it was opened.
     */
    public static SupportUrlBuilder create() {
        // The URL is built right away, so the license and settings are read at the moment create
        // is called.
        return new SupportUrlBuilder(buildTechSupportUrl());
    }

    public static Resources2 buildTechSupportUrl() {
        // The shared TECH_SUPPORT constant is returned as is only if every value is blank, because
        // each added parameter produces a new Resources2.
        Resources2 url = Resources2.TECH_SUPPORT;
        url = addQueryParam(url, "email", getAccountEmail());
        url = addQueryParam(url, "company", getCompany());
        url = addQueryParam(url, "firstname", getFirstName());
        url = addQueryParam(url, "lastname", getLastName());
        url = addQueryParam(url, "TICKET.studio_3t_edition", getStudioEdition());
        url = addQueryParam(url, "TICKET.studio_3t_version", getStudioVersion());
        url = addQueryParam(url, "TICKET.operating_system", getOperatingSystem());
        url = addQueryParam(url, "TICKET.priority_support", getPrioritySupport());
        Logger.debug("Generated url:" + url.getUrl());
        return url;
    }

    /**
     * A blank key or value (null, empty or whitespace) returns url untouched, so fields without a
     * value never appear as empty parameters. Otherwise withParam is called on a fresh Resources2
     * built from the current URL string, not on the object passed in.
     */
    private static Resources2 addQueryParam(Resources2 url, String key, String value) {
        Objects.requireNonNull(url);
        if (StringUtils.isBlank(key) || StringUtils.isBlank(value)) {
            Logger.debug("key or value is blank to generate query param for tech support url");
            return url;
        }
        return new Resources2(url.getUrl()).withParam(key, value);
    }

    /**
     * A pro license takes the email from the app settings; other licensed users get it from the
     * AuthManager account, or null when there are no account details.
     */
    private static String getAccountEmail() {
        if (isUnlicensed()) {
            return null;
        }
        if (isProLicense()) {
            return AppSettings.getInstance().getEmail();
        }
        AccountDetails accountDetails = AuthManager.INSTANCE.getAccountDetails();
        return accountDetails == null ? null : accountDetails.getEmail();
    }

    private static String getCompany() {
        if (isUnlicensed()) {
            return null;
        }
        if (isProLicense()) {
            // The cast holds because isProLicense just confirmed that the license is a
            // LicenseDetails.
            return ((LicenseDetails) getLicense()).getCompany();
        }
        return null;
    }

    private static String getFirstName() {
        if (isUnlicensed()) {
            return null;
        }
        if (isProLicense()) {
            return AppSettings.getInstance().getFirstName();
        }
        return null;
    }

    private static String getLastName() {
        if (isUnlicensed()) {
            return null;
        }
        if (isProLicense()) {
            return AppSettings.getInstance().getLastName();
        }
        return null;
    }

    private static String getStudioEdition() {
        if (isUnlicensed()) {
            return null;
        }
        return getLicense().getEdition().toString();
    }

    private static String getStudioVersion() {
        return LicenseChecker.getBuildInfo().getVersion();
    }

    private static String getOperatingSystem() {
        // The platform constant's name is lower-cased here and its first letter upper-cased below,
        // so a constant named ABC yields "Abc"; "other" yields null and no operating system
        // parameter.
        String osName = Platform.get().name().toLowerCase();
        if ("other".equals(osName)) {
            Logger.warn("os name not found");
            return null;
        }

        return StringUtils.capitalize(osName);
    }

    /**
     * Yields the string "true" only when a pro license lists PRIORITY as its support feature, and
     * null otherwise, which leaves the parameter out.
     */
    private static String getPrioritySupport() {
        if (isUnlicensed()) {
            return null;
        }
        if (isProLicense()) {
            LicenseDetails licenseDetails = (LicenseDetails) getLicense();
            if (LicenseFeature.PRIORITY.equals(licenseDetails.getSupportFeature())) {
                return Boolean.TRUE.toString();
            }
        }
        return null;
    }

    private static boolean isProLicense() {
        return getLicense() instanceof LicenseDetails;
    }

    private static License getLicense() {
        return LicenseChecker.getLicense();
    }

    // Only a standard or free license that has not expired counts as licensed.
    private static boolean isUnlicensed() {
        if (getLicense().isExpired()) {
            return true;
        }
        return !(getLicense() instanceof StandardLicense) && !(getLicense() instanceof FreeLicense);
    }
}
