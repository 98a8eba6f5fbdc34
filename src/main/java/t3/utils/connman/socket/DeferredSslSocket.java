/*
 * Stands in for an SSL socket whose real sockets exist only after connect. Before that, each
 * overridden setter records its call as a SocketConfigurer. Plain socket options and bind go to
 * socketConfigurators, and SSL settings go to sslConfigurators. Connect creates the plain socket,
 * replays the socket configurers, and connects with the given timeout. It then layers an SSLSocket
 * over it, replays the SSL configurers, applies the constructor's SSLParameters and passes the
 * result to the superclass through setSocket. The connected flag then flips, and from that point
 * the same setters forward to the superclass instead of queueing.
 */
package t3.utils.connman.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.pmw.tinylog.Logger;

/**
 * Deferred SSL socket: the plain socket and the {@link SSLSocket} wrapping it are only
 * created in {@link #connect(SocketAddress, int)}. Settings requested before that are
 * recorded and applied to the plain socket before it connects, or to the {@link SSLSocket}
 * once it has been created.
 */
public class DeferredSslSocket extends ShareApiConfig {

    /**
     * The single switch between queueing and forwarding. It is set only as the last step of a
     * successful connect, so a connect that throws leaves setters queueing.
     */
    private boolean connected = false;
    @SuppressWarnings("FieldCanBeLocal")
    private final SocketFactory plainSocketFactory;
    private final SSLSocketFactory sslSocketFactory;
    private final SSLParameters sslParameters;

    /**
     * SSL actions recorded before connect, replayed in call order on the SSLSocket right after it
     * wraps the connected plain socket.
     */
    private final List<SocketConfigurer> sslConfigurators = new ArrayList<>();

    /**
     * Replayed in call order on the plain socket before it connects, so options such as bind take
     * effect ahead of the TCP connection.
     */
    private final List<SocketConfigurer> socketConfigurators = new ArrayList<>();

    public DeferredSslSocket(SocketFactory plainSocketFactory, SSLSocketFactory sslSocketFactory,
                             SSLParameters sslParameters) {
        this.plainSocketFactory = plainSocketFactory;
        this.sslSocketFactory = sslSocketFactory;
        this.sslParameters = sslParameters;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void connect(SocketAddress endpoint) throws IOException {
        // A timeout of 0 makes the plain socket's connect wait with no time limit.
        connect(endpoint, 0);
    }

    @Override
    public void connect(SocketAddress endpoint, int timeout) throws IOException {
        // A new, unconnected plain socket comes from the plain factory on each connect call.
        Socket plainSocket = plainSocketFactory.createSocket();

        // If a configurer throws IOException, connect stops before any network connection is made,
        // and connected stays false.
        for (SocketConfigurer conf : socketConfigurators) {
            conf.apply(plainSocket);
        }

        Logger.debug("connecting " + plainSocket
                + " (" + System.identityHashCode(plainSocket) + ") to " + endpoint);
        // The timeout argument is passed to this call.
        plainSocket.connect(endpoint, timeout);

        // wrap the already connected plain socket; it is closed together with the SSL socket
        //
        InetSocketAddress inetSocketAddress = (InetSocketAddress) endpoint;
        // The endpoint is cast to InetSocketAddress, so other SocketAddress types throw
        // ClassCastException here. The resolved address's host name and the port are given to the
        // SSL factory as the peer of the layered socket.
        SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(plainSocket,
                inetSocketAddress.getAddress().getHostName(),
                inetSocketAddress.getPort(),
                true);

        // Queued SSL settings are still applied below; the only effect of this check is the logged
        // warning.
        if (!sslConfigurators.isEmpty()) {
            Logger.warn("there should be no SSL calls prior to TCP connect");
        }
        for (SocketConfigurer conf : sslConfigurators) {
            conf.apply(sslSocket);
        }

        // Runs after the queued SSL configurers, so where both set the same property, the
        // constructor's parameters are what remain in force. A null value skips this step.
        if (sslParameters != null) {
            sslSocket.setSSLParameters(sslParameters);
        }

        // From here, forwarded calls made after connect reach this SSLSocket through the
        // superclass.
        super.setSocket(sslSocket);

        // Reached only when the plain connect, the wrapping and every configurer have succeeded.
        connected = true;
        Logger.debug("socket " + plainSocket
                + " (" + System.identityHashCode(plainSocket) + ") is wrapped into SSLSocket@"
                + sslSocket);
    }

    @Override
    public void setSocket(SSLSocket socket) {
        // Does not touch connected, so setters keep queueing even after a socket is supplied this
        // way, until connect runs.
        super.setSocket(socket);
    }

    @Override
    public SSLParameters getSSLParameters() {
        // Before connect, the result does not reflect parameters queued through setSSLParameters
        // or passed to the constructor.
        if (connected) {
            return super.getSSLParameters();
        } else {
            return new SSLParameters(); // always empty on non-connected sockets
        }
    }

    @Override
    public void setSSLParameters(SSLParameters sslParameters) {
        if (connected) {
            super.setSSLParameters(sslParameters);
        } else {
            // When replayed, these parameters replace settings from SSL calls queued before them,
            // and are themselves overridden by the constructor's parameters.
            sslConfigurators.add((socket) -> ((SSLSocket) socket).setSSLParameters(sslParameters));
        }
    }

    @Override
    public void bind(SocketAddress bindpoint) throws IOException {
        if (connected) {
            super.bind(bindpoint);
        } else {
            // Binding is deferred to the plain socket, just before it connects, because no socket
            // exists yet to bind.
            socketConfigurators.add((socket) -> ((Socket) socket).bind(bindpoint));
        }
    }

    @Override
    public void setTcpNoDelay(boolean on) throws SocketException {
        if (connected) {
            super.setTcpNoDelay(on);
        } else {
            socketConfigurators.add((socket) -> ((Socket) socket).setTcpNoDelay(on));
        }
    }

    @Override
    public void setSoLinger(boolean on, int linger) throws SocketException {
        if (connected) {
            super.setSoLinger(on, linger);
        } else {
            socketConfigurators.add((socket) -> ((Socket) socket).setSoLinger(on, linger));
        }
    }

    @Override
    public void setOOBInline(boolean on) throws SocketException {
        if (connected) {
            super.setOOBInline(on);
        } else {
            socketConfigurators.add((socket) -> ((Socket) socket).setOOBInline(on));
        }
    }

    @Override
    public synchronized void setSoTimeout(int timeout) throws SocketException {
        if (connected) {
            super.setSoTimeout(timeout);
        } else {
            // This read timeout is separate from the timeout argument of connect, which limits
            // only the connect itself.
            socketConfigurators.add((socket) -> ((Socket) socket).setSoTimeout(timeout));
        }
    }

    @Override
    public synchronized void setSendBufferSize(int size) throws SocketException {
        if (connected) {
            super.setSendBufferSize(size);
        } else {
            socketConfigurators.add((socket) -> ((Socket) socket).setSendBufferSize(size));
        }
    }

    @Override
    public synchronized void setReceiveBufferSize(int size) throws SocketException {
        if (connected) {
            super.setReceiveBufferSize(size);
        } else {
            socketConfigurators.add((socket) -> ((Socket) socket).setReceiveBufferSize(size));
        }
    }

    @Override
    public void setKeepAlive(boolean on) throws SocketException {
        if (connected) {
            super.setKeepAlive(on);
        } else {
            socketConfigurators.add((socket) -> ((Socket) socket).setKeepAlive(on));
        }
    }

    @Override
    public void setTrafficClass(int tc) throws SocketException {
        if (connected) {
            super.setTrafficClass(tc);
        } else {
            socketConfigurators.add((socket) -> ((Socket) socket).setTrafficClass(tc));
        }
    }

    @Override
    public void setReuseAddress(boolean on) throws SocketException {
        if (connected) {
            super.setReuseAddress(on);
        } else {
            socketConfigurators.add((socket) -> ((Socket) socket).setReuseAddress(on));
        }
    }

    @Override
    public void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {
        if (connected) {
            super.setPerformancePreferences(connectionTime, latency, bandwidth);
        } else {
            socketConfigurators.add((socket)
                    -> ((Socket) socket).setPerformancePreferences(connectionTime, latency, bandwidth));
        }
    }

    @Override
    public void setEnabledCipherSuites(String[] suites) {
        if (connected) {
            super.setEnabledCipherSuites(suites);
        } else {
            // The lambda keeps the caller's array reference, so changes made to that array before
            // connect are what get applied.
            sslConfigurators.add((socket) -> ((SSLSocket) socket).setEnabledCipherSuites(suites));
        }
    }

    @Override
    public void setEnabledProtocols(String[] protocols) {
        if (connected) {
            super.setEnabledProtocols(protocols);
        } else {
            sslConfigurators.add((socket) -> ((SSLSocket) socket).setEnabledProtocols(protocols));
        }
    }

    @Override
    public void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
        if (connected) {
            super.addHandshakeCompletedListener(listener);
        } else {
            // The listener is registered during connect, before the superclass receives the socket
            // and before any I/O on it.
            sslConfigurators.add((socket) -> ((SSLSocket) socket).addHandshakeCompletedListener(listener));
        }
    }

    @Override
    public void setUseClientMode(boolean mode) {
        if (connected) {
            super.setUseClientMode(mode);
        } else {
            // Queued client-mode settings are replayed before the socket is handed on, ahead of
            // any handshake that I/O would trigger.
            sslConfigurators.add((socket) -> ((SSLSocket) socket).setUseClientMode(mode));
        }
    }

    @Override
    public void setNeedClientAuth(boolean need) {
        if (connected) {
            super.setNeedClientAuth(need);
        } else {
            sslConfigurators.add((socket) -> ((SSLSocket) socket).setNeedClientAuth(need));
        }
    }

    @Override
    public void setWantClientAuth(boolean want) {
        if (connected) {
            super.setWantClientAuth(want);
        } else {
            sslConfigurators.add((socket) -> ((SSLSocket) socket).setWantClientAuth(want));
        }
    }

    @Override
    public void setEnableSessionCreation(boolean flag) {
        if (connected) {
            super.setEnableSessionCreation(flag);
        } else {
            sslConfigurators.add((socket) -> ((SSLSocket) socket).setEnableSessionCreation(flag));
        }
    }
}
