/*
 * Gives the host and port a driver should connect to. With an SSH tunnel these are the tunnel's
 * local side, and without one they are the stored address. Closing shuts the tunnel if there is
 * one, then releases the connection handle through SshTunnelFactory.
 */
package t3.veltavio.dialect;

import t3.veltavio.connection.SqlConnection;
import t3.utils.ssh.SshTunnel;
import app.utils.ssh.SshTunnelFactory;

class TunnelEndpoint implements Endpoint {
    final SshTunnel sshSession;
    final String host;
    final int port;
    final SqlConnection handle;
    
    final SqlDialect dialect;

    TunnelEndpoint(SqlDialect dialect, SshTunnel sshSession, String ip, int port, SqlConnection handle) {
        this.dialect = dialect;
        this.sshSession = sshSession;
        this.host = ip;
        this.port = port;
        this.handle = handle;
    }

    @Override
    public String getHost() {
        return this.sshSession == null ? this.host : this.sshSession.getLocalHost();
    }

    @Override
    public int getPort() {
        return this.sshSession == null ? this.port : this.sshSession.getLocalPort();
    }

    @Override
    public void close() throws Exception {
        if(this.sshSession != null) {
            this.sshSession.close();
        }
        // The handle is released even when no tunnel was opened.
        SshTunnelFactory.release(handle);
    }

}
