package app.utils.ssh;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import t3.utils.ssh.SshException;
import t3.utils.ssh.SshTunnel;
import t3.veltavio.connection.SqlConnection;

/**
 * Opens the SSH tunnels of SQL connections and counts how many sessions of each connection hold
 * one, so that it can be told whether a SQL connection still has a tunnel open.
 */
public final class SshTunnelFactory {

    private static final Map<UUID, Integer> OPEN = new HashMap<>();

    private SshTunnelFactory() {
    }

    /** Forwards a loopback port to host:port through the connection's SSH server. */
    public static SshTunnel open(SqlConnection connection, String host, int port) throws SshException {
        SshTunnel tunnel = t3.utils.ssh.SshTunnelFactory.of(connection.getSshConfig()).openTunnel(host, port);
        synchronized (OPEN) {
            OPEN.merge(connection.getUuid(), 1, Integer::sum);
        }
        return tunnel;
    }

    /** Called once a tunnel opened for the connection is closed. */
    public static void release(SqlConnection connection) {
        synchronized (OPEN) {
            OPEN.computeIfPresent(connection.getUuid(), (id, count) -> count > 1 ? count - 1 : null);
        }
    }

    /** Whether a session of the connection still holds an SSH tunnel. */
    public static boolean hasOpenTunnel(SqlConnection connection) {
        synchronized (OPEN) {
            return OPEN.containsKey(connection.getUuid());
        }
    }
}
