/*
 * Makes sockets that connect through an SSH tunnel. Each socket comes from the delegate factory
 * and is wrapped in an SshTunnelSocket that uses the client settings. The address-taking overloads
 * build an unconnected wrapper and then connect it with no timeout, so the tunnel is opened inside
 * that connect call.
 */
package t3.utils.connman.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

import app.utils.connman.ClientSettings;

/**
 * Socket factory
 */
public class TunnelingSocketFactory extends SocketFactory {

    /**
     * Starts as the platform default factory; setDelegate affects only sockets created after it is
     * called.
     */
    private SocketFactory delegate = SocketFactory.getDefault();
    private final ClientSettings settings;

    public TunnelingSocketFactory(ClientSettings settings) {
        this.settings = settings;
    }

    /**
     * Set delegate {@link SocketFactory} instance.
     *
     * @param delegate SocketFactory instance to use
     */
    public void setDelegate(SocketFactory delegate) {
        this.delegate = delegate;
    }

    private Socket wrapSocket(Socket socket) {
        return new SshTunnelSocket(settings, socket);
    }

    @Override
    public Socket createSocket() throws IOException {
        return wrapSocket(delegate.createSocket());
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket result = createSocket();
        result.connect(new InetSocketAddress(host, port));
        return result;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {
        Socket result = createSocket();
        // Bind is called before connect, in the usual bind-then-connect order.
        result.bind(new InetSocketAddress(localHost, localPort));
        result.connect(new InetSocketAddress(host, port));
        return result;
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        Socket result = createSocket();
        result.connect(new InetSocketAddress(address, port));
        return result;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        // The remote address is turned into its IP literal, so the tunnel is requested for that
        // literal rather than a host name. The host-string overload then binds and connects.
        return createSocket(address.getHostAddress(), port, localAddress, localPort);
    }
}
