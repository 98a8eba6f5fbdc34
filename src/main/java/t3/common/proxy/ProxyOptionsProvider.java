/*
 * Builds Azure ProxyOptions for license traffic. It uses the general proxy settings, unless a
 * separate license configuration is switched on. When that separate configuration selects SYSTEM,
 * it resolves the system proxy for an HTTPS and an HTTP host URL. A null or DIRECT proxy gives
 * null, and credentials always come from the license configuration.
 */
package t3.common.proxy;

import com.azure.core.http.ProxyOptions;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;

import org.apache.commons.lang3.StringUtils;

import t3.utils.UriUtils;
import t3.utils.ad.settings.ProxySettings;
import t3.utils.ai.credentials.SecretHolder;

public class ProxyOptionsProvider {

    public static final String HTTPS_URL = "https://license-host.example";
    public static final String HTTP_URL = "http://license-host.example";

    private final ProxyFinder proxyFinder;

    public ProxyOptionsProvider() {
        this(new ProxyFinder());
    }

    ProxyOptionsProvider(ProxyFinder proxyFinder) {
        this.proxyFinder = proxyFinder;
    }

    public ProxyOptions getProxyOptions() {
        Proxy proxy = null;

        ProxySettings proxySettings = ProxySettings.getInstance();
        boolean isUseDifferentProxyConfigForLicenseManager = proxySettings.isUseDifferentProxyConfigForLicenseManager();

        if (!isUseDifferentProxyConfigForLicenseManager) {
            proxy = proxySettings.toJavaProxy();
        }

        // With a separate configuration set to NO_PROXY, neither branch sets a proxy, so the
        // method returns null.
        if (isUseDifferentProxyConfigForLicenseManager &&
                proxySettings.getProxyConfigForLicenseManager().getSelectionMethod().equals(ProxySelectionMethod.SYSTEM)) {
            proxy = getSystemProxy();
        }

        if (proxy != null && !proxy.type().equals(Proxy.Type.DIRECT)) {
            return buildProxyOptions(proxy, getProxyAddress(proxy));
        }

        return null;
    }

    private Proxy getSystemProxy() {
        Proxy httpsProxy = resolveProxy(HTTPS_URL);
        Proxy httpProxy = resolveProxy(HTTP_URL);
        Proxy chosen = chooseProxy(httpsProxy, httpProxy);
        return chosen;
    }

    /**
     * An HTTP proxy is preferred over SOCKS, and the HTTPS lookup is preferred over the HTTP one
     * at equal type. Example: HTTPS resolves to SOCKS and HTTP resolves to HTTP, so the HTTP
     * lookup's proxy is chosen.
     */
    private Proxy chooseProxy(Proxy httpsProxy, Proxy httpProxy) {
        if (isProxyOfType(httpsProxy, Proxy.Type.HTTP)) {
            return httpsProxy;
        }
        if (isProxyOfType(httpProxy, Proxy.Type.HTTP)) {
            return httpProxy;
        }
        if (isProxyOfType(httpsProxy, Proxy.Type.SOCKS)) {
            return httpsProxy;
        }
        if (isProxyOfType(httpProxy, Proxy.Type.SOCKS)) {
            return httpProxy;
        }

        // When neither lookup is HTTP or SOCKS, the HTTPS result is used, or NO_PROXY if it is
        // null.
        return httpsProxy != null ? httpsProxy : Proxy.NO_PROXY;
    }

    private boolean isProxyOfType(Proxy proxy, Proxy.Type type) {
        return proxy != null && proxy.type() == type;
    }

    private Proxy resolveProxy(String url) {
        URI uri = UriUtils.toUri(url);
        Proxy proxy = proxyFinder.findProxy(uri);
        return proxy;
    }

    /**
     * Throws when the proxy's address is not an InetSocketAddress, for example when it is null.
     */
    private InetSocketAddress getProxyAddress(Proxy proxy) {
        if (proxy.address() instanceof InetSocketAddress) {
            InetSocketAddress isa = (InetSocketAddress) proxy.address();
            return isa;
        }
        throw new IllegalArgumentException("Invalid or missing proxy address.");
    }

    private ProxyOptions buildProxyOptions(Proxy proxy, InetSocketAddress proxyAddress) {
        // A SOCKS proxy maps to SOCKS5, and every other type maps to HTTP.
        ProxyOptions.Type type = proxy.type() == Proxy.Type.SOCKS ? ProxyOptions.Type.SOCKS5 : ProxyOptions.Type.HTTP;
        ProxyOptions proxyOptions = new ProxyOptions(type, proxyAddress);

        ProxySettings proxySettings = ProxySettings.getInstance();

        String username = proxySettings.getProxyConfigForLicenseManager().getBasicAuthUsername();
        SecretHolder secretHolder = proxySettings.getProxyConfigForLicenseManager().getBasicAuthPassword();

        // Credentials are set only for a username that is not blank, and the password is read from
        // the secret only in that case.
        if (StringUtils.isNotBlank(username)) {
            String password = secretHolder.getPassword();
            proxyOptions.setCredentials(username, password);
        }

        return proxyOptions;
    }
}
