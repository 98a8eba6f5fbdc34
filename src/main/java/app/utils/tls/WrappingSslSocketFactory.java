/*
 * Every connecting createSocket variant first opens a plain socket from plainSocketFactory, then
 * layers TLS over it in client mode with autoClose on, so closing the TLS socket closes the plain
 * one. It applies the parameters before returning, ahead of any handshake. Variants given an
 * InetAddress pass its literal text as the peer host. The no-argument form defers all of this to
 * DeferredSslSocket, and the cipher suite queries go to the wrapped SSL factory.
 */
package app.utils.tls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import t3.utils.connman.socket.DeferredSslSocket;

/**
 * SSL socket factory that layers TLS over sockets from a plain socket factory
 * and applies the configured SSL parameters to every SSL socket.
 */
class WrappingSslSocketFactory extends SSLSocketFactory {
    private final SocketFactory plainSocketFactory;
    private final SSLSocketFactory sslSocketFactory;
    private final SSLParameters sslParameters;
    final SslSocketFactoryBuilder builder;

    public WrappingSslSocketFactory(
        SslSocketFactoryBuilder builder, SocketFactory socketFactory, SSLSocketFactory sslSocketFactory, SSLParameters sslParameters) {
        this.builder = builder;
        this.plainSocketFactory = socketFactory;
        this.sslSocketFactory = sslSocketFactory;
        this.sslParameters = sslParameters;
    }

    @Override
    public Socket createSocket(String remoteHost, int remotePort)
        throws IOException, UnknownHostException {
        // The plain factory both resolves the host and connects; only then is TLS layered on.
        Socket plainSocket = plainSocketFactory.createSocket(remoteHost, remotePort);
        SSLSocket sslSocket =
            (SSLSocket) sslSocketFactory.createSocket(plainSocket, remoteHost, remotePort, true);
        applyParameters(sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket(String remoteHost, int remotePort, InetAddress localHost, int localPort)
        throws IOException, UnknownHostException
    {
        Socket plainSocket = plainSocketFactory.createSocket(remoteHost, remotePort, localHost, localPort);
        SSLSocket sslSocket =
            (SSLSocket) sslSocketFactory.createSocket(plainSocket, remoteHost, remotePort, true);
        applyParameters(sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket(
        InetAddress host, int port) throws IOException {
        Socket plainSocket = plainSocketFactory.createSocket(host, port);
        SSLSocket sslSocket =
            (SSLSocket)
                sslSocketFactory.createSocket(plainSocket, host.getHostAddress(), port, true);
        applyParameters(sslSocket);
        return sslSocket;
    }

    /**
     * Returns an unconnected socket built from the plain and SSL socket factories.
     */
    @Override
    public Socket createSocket() throws IOException
	{
		// The socket gets both factories and the parameters; no connection is made here.
		return new DeferredSslSocket(plainSocketFactory, sslSocketFactory, sslParameters);
    }

    @Override
    public Socket createSocket(
        InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket plainSocket =
            plainSocketFactory.createSocket(address, port, localAddress, localPort);
        SSLSocket sslSocket =
            (SSLSocket)
                sslSocketFactory.createSocket(plainSocket, address.getHostAddress(), port, true);
        applyParameters(sslSocket);
        return sslSocket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return sslSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return sslSocketFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // The caller's socket is used as is, and autoClose follows the caller's flag.
        SSLSocket sslSocket =
            (SSLSocket) sslSocketFactory.createSocket(s, host, port, autoClose);
        applyParameters(sslSocket);
        return sslSocket;
    }

    private void applyParameters(SSLSocket sslSocket)
    {
        // Null when the builder had no SNI host name; sockets then keep the factory defaults.
        if (sslParameters != null)
        {
            // Only server names are set in these parameters; null fields such as cipher suites and
            // protocols are left unchanged on the socket.
            sslSocket.setSSLParameters(sslParameters);
        }
    }
}
