/*
 * Routes a socket's TCP connection through an SSH tunnel. Connect opens a tunnel, built from the
 * client settings, to the requested host and port, then connects the wrapped socket to the
 * tunnel's local end. The current tunnel is the only shared state. It is replaced on each connect
 * and closed on close, on finalization, and when connecting or stream access fails.
 */
package t3.utils.connman.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.pmw.tinylog.Logger;

import app.utils.connman.ClientSettings;
import t3.utils.ssh.SshException;
import t3.utils.ssh.SshTunnel;
import t3.utils.ssh.SshTunnelFactory;

class SshTunnelSocket extends DelegatingSocket {

    private final ClientSettings settings;
    /**
     * Never null: it starts as NONE, so connect and close can call close on it before any tunnel
     * has been opened.
     */
    private SshTunnel tunnel = SshTunnelFactory.NONE;

    public SshTunnelSocket(ClientSettings settings, Socket delegate) {
        super(delegate);
        this.settings = settings;
    }

    @Override
    public void connect(SocketAddress endpoint) throws IOException {
        connect(endpoint, 0);
    }

    @Override
    public void connect(SocketAddress endpoint, int timeout) throws IOException {
        try {
            // Any tunnel left from an earlier connect is closed before a new one is opened.
            tunnel.close();
            InetSocketAddress inetAddr = (InetSocketAddress) endpoint;
            tunnel = SshTunnelFactory.of(settings).openTunnel(inetAddr.getHostString(), inetAddr.getPort());
            Logger.debug("Socket connecting through " + tunnel);
            int localPort = tunnel.getLocalPort();
            String localHost = tunnel.getLocalHost();
            // For example, a request for port 27017 on a remote host becomes a connect to the
            // tunnel's local host and port, say 50000. The timeout applies only to this local
            // connect.
            endpoint = new InetSocketAddress(localHost, localPort);
            try {
                super.connect(endpoint, timeout);
            } catch (IOException iox) {
                tunnel.close();
                throw iox;
            }
        } catch (SshException sshx) {
            Logger.warn(sshx);
            tunnel.close();
            throw new IOException("Failed to create SSH tunnel: " + sshx.getMessage(), sshx);
        } catch (ClassCastException ccx) {
            // The only cast here is on the endpoint, and it fails before any new tunnel is opened,
            // so there is nothing to close.
            Logger.error(ccx);
            throw new IOException("Unsupported connection type: " + ccx.getMessage(), ccx);
        }
    }

    @Override
    public synchronized void close() throws IOException {
        // The tunnel is closed first, and the finally block still closes the delegate if closing
        // the tunnel throws.
        try {
            tunnel.close();
        } finally {
            super.close();
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        try {
            return super.getInputStream();
        } catch (IOException iox) {
            Logger.error(iox);
            tunnel.close();
            throw iox;
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        try {
            return super.getOutputStream();
        } catch (IOException iox) {
            Logger.error(iox);
            tunnel.close();
            throw iox;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            tunnel.close();
        } finally {
            super.finalize();
        }
    }


}
