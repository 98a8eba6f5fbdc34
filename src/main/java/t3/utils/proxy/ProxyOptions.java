package t3.utils.proxy;

import t3.common.proxy.LicenseProxyConfig;

/**
 * One complete proxy setup as the connectivity diagnostics try it: the general proxy, whether it
 * is on, and whether the licence manager uses a configuration of its own.
 */
public class ProxyOptions {
    private ProxyConfig proxyConfig;
    private boolean enableProxy;
    private boolean useDifferentProxyConfigForLicenseManager;
    private final LicenseProxyConfig proxyConfigForLicenseManager = new LicenseProxyConfig();

    public ProxyConfig getProxyConfig() {
        return proxyConfig;
    }

    public void setProxyConfig(ProxyConfig proxyConfig) {
        this.proxyConfig = proxyConfig;
    }

    public boolean isEnableProxy() {
        return enableProxy;
    }

    public void setEnableProxy(boolean enableProxy) {
        this.enableProxy = enableProxy;
    }

    public boolean isUseDifferentProxyConfigForLicenseManager() {
        return useDifferentProxyConfigForLicenseManager;
    }

    public void setUseDifferentProxyConfigForLicenseManager(boolean useDifferentProxyConfigForLicenseManager) {
        this.useDifferentProxyConfigForLicenseManager = useDifferentProxyConfigForLicenseManager;
    }

    public LicenseProxyConfig getProxyConfigForLicenseManager() {
        return proxyConfigForLicenseManager;
    }
}
