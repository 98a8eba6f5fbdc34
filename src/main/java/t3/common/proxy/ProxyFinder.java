/*
 * Asks the default ProxySelector for the URI's proxies and picks one, preferring HTTP, then SOCKS,
 * then DIRECT. An empty list gives Proxy.NO_PROXY.
 */
package t3.common.proxy;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.Comparator;

import t3.utils.EnumOrderUtils;

class ProxyFinder {
    public Proxy findProxy(URI uri) {
        Comparator<Proxy> comparator = Comparator.comparing(Proxy::type,
                EnumOrderUtils.orderOf(new Proxy.Type[]{Proxy.Type.HTTP, Proxy.Type.SOCKS, Proxy.Type.DIRECT}));
        return ProxySelector.getDefault().select(uri).stream().min(comparator).orElse(Proxy.NO_PROXY);
    }
}
