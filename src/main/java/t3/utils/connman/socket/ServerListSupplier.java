/*
 * Single-method supplier of a raw-typed server list, usable as a lambda.
 */
package t3.utils.connman.socket;

import java.util.List;

@FunctionalInterface
public interface ServerListSupplier {

    public List getServers();
}
