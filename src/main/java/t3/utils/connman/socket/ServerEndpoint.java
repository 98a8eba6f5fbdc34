/*
 * Adapts a driver ServerAddress to the Endpoint interface by reporting its host and port, and
 * keeps a reference to the owning pool.
 */
package t3.utils.connman.socket;

import com.mongodb.ServerAddress;

import t3.utils.network.Endpoint;

class ServerEndpoint implements Endpoint {

    final ConnectionPool owner;
    final ServerAddress address;

    ServerEndpoint(ConnectionPool owner, ServerAddress address) {
        this.owner = owner;
        this.address = address;
    }

    @Override
    public String getHost() {
        return address.getHost();
    }

    @Override
    public int getPort() {
        return address.getPort();
    }
}
