package t3.common.auth;

import t3.common.proxy.ProxyOptionsProvider;

/**
 * Where the licence portal's API is. The address can be set with the JVM option
 * -DlicensePortalApiUrl=..., otherwise it is the API of the licence host.
 */
public final class LicenseServerSettings {
    public static final LicenseServerSettings INSTANCE = new LicenseServerSettings();

    static final String PROPERTY = "licensePortalApiUrl";

    private LicenseServerSettings() {
    }

    public String getLicensePortalApiUrl() {
        String url = System.getProperty(PROPERTY);
        if (url == null || url.isBlank()) {
            url = ProxyOptionsProvider.HTTPS_URL + "/api";
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
