package t3.utils.proxy;

import java.net.Proxy;

/**
 * The protocol spoken to a proxy server.
 */
public enum ProxyProtocol {
    HTTP(Proxy.Type.HTTP),
    SOCKS(Proxy.Type.SOCKS);

    private final Proxy.Type type;

    ProxyProtocol(Proxy.Type type) {
        this.type = type;
    }

    public Proxy.Type toJavaType() {
        return type;
    }
}
