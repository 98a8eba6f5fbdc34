package t3.common.net.config;

import java.net.Proxy;
import java.net.URI;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import t3.common.auth.LicenseServerSettings;
import t3.common.proxy.LicenseProxyConfig;
import t3.common.proxy.ProxySelectionMethod;
import t3.utils.ad.settings.ProxySettings;
import t3.utils.proxy.ProxyOptions;
import t3.utils.security.secret.SecretHolder;

/**
 * How HTTP clients reach outside services: the proxy to go through and the credentials to answer
 * its challenges with.
 */
public final class ConnectionConfig {
    private final Proxy proxy;
    private final String username;
    private final SecretHolder password;

    private ConnectionConfig(Proxy proxy, String username, SecretHolder password) {
        this.proxy = proxy;
        this.username = username;
        this.password = password;
    }

    /**
     * The proxy from the current settings, without credentials.
     */
    public static ConnectionConfig getInstance() {
        return of(currentOptions());
    }

    private static ProxyOptions currentOptions() {
        ProxySettings settings = ProxySettings.getInstance();
        ProxyOptions options = new ProxyOptions();
        options.setProxyConfig(settings.buildProxyConfig());
        options.setEnableProxy(settings.isProxyEnabled());
        return options;
    }

    /**
     * The connection a proxy setup gives. With a separate licence-manager configuration, SYSTEM
     * asks the system proxy selector for the licence portal and anything else goes direct; its
     * basic-auth user then answers proxy challenges.
     */
    public static ConnectionConfig of(ProxyOptions options) {
        if (options.isUseDifferentProxyConfigForLicenseManager()) {
            LicenseProxyConfig licenseConfig = options.getProxyConfigForLicenseManager();
            Proxy proxy = Proxy.NO_PROXY;
            if (licenseConfig.getSelectionMethod() == ProxySelectionMethod.SYSTEM) {
                List<Proxy> proxies = java.net.ProxySelector.getDefault()
                        .select(URI.create(LicenseServerSettings.INSTANCE.getLicensePortalApiUrl()));
                proxy = proxies.isEmpty() ? Proxy.NO_PROXY : proxies.get(0);
            }
            String user = licenseConfig.getBasicAuthUsername();
            SecretHolder secret = StringUtils.isBlank(user) || licenseConfig.getBasicAuthPassword() == null
                    ? null
                    : new SecretHolder(StringUtils.defaultString(licenseConfig.getBasicAuthPassword().getPassword()).toCharArray());
            return new ConnectionConfig(proxy, user, secret);
        }
        Proxy proxy = options.isEnableProxy() && options.getProxyConfig() != null
                ? options.getProxyConfig().toJavaProxy()
                : Proxy.NO_PROXY;
        return new ConnectionConfig(proxy, null, null);
    }

    public Proxy getProxy() {
        return proxy;
    }

    public String getUsername() {
        return username;
    }

    public SecretHolder getPassword() {
        return password;
    }
}
