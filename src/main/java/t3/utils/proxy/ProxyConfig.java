package t3.utils.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;

import org.apache.commons.lang3.StringUtils;

/**
 * A proxy server: protocol, host and port.
 */
public class ProxyConfig {
    private final ProxyProtocol protocol;
    private final String host;
    private final int port;

    public ProxyConfig(ProxyProtocol protocol, String host, int port) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
    }

    public ProxyProtocol getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * The proxy for java.net connections; without a host or port there is no proxy to go
     * through, so connections go direct.
     */
    public Proxy toJavaProxy() {
        if (StringUtils.isBlank(host) || port <= 0 || protocol == null) {
            return Proxy.NO_PROXY;
        }
        return new Proxy(protocol.toJavaType(), InetSocketAddress.createUnresolved(host, port));
    }
}
