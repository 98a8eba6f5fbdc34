package t3.utils.ssh;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.pmw.tinylog.Logger;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.channel.direct.LocalPortForwarder;
import net.schmizz.sshj.connection.channel.direct.Parameters;

/**
 * Forwards a free port on the loopback interface through the SSH server to one remote host and
 * port.
 */
final class LocalForwardTunnel implements SshTunnel {

	private final SSHClient ssh;
	private final ServerSocket serverSocket;
	private final String remote;
	private volatile boolean open = true;

	LocalForwardTunnel(final SshLogin login, final String remoteHost, final int remotePort) throws SshException {
		this.remote = remoteHost + ":" + remotePort;
		this.serverSocket = bindLoopback();
		try {
			this.ssh = login.login();
		} catch (SshException e) {
			try {
				serverSocket.close();
			} catch (IOException ignored) {
				// the login failure is reported
			}
			throw e;
		}
		final Parameters params = new Parameters(getLocalHost(), getLocalPort(), remoteHost, remotePort);
		final LocalPortForwarder forwarder = ssh.newLocalPortForwarder(params, serverSocket);
		final Thread t = new Thread(() -> {
			try {
				forwarder.listen();
			} catch (IOException e) {
				if (open) {
					Logger.warn(e, "SSH tunnel to {} stopped", remote);
				}
			} finally {
				close();
			}
		}, "SSH tunnel " + login + " -> " + remote);
		t.setDaemon(true);
		t.start();
		Logger.info("SSH tunnel {}:{} -> {} via {}", getLocalHost(), getLocalPort(), remote, login);
	}

	static ServerSocket bindLoopback() throws SshException {
		try {
			final ServerSocket socket = new ServerSocket();
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
			return socket;
		} catch (IOException e) {
			throw new SshException("Cannot open a local port for the SSH tunnel: " + e.getMessage(), e);
		}
	}

	@Override
	public String getLocalHost() {
		return serverSocket.getInetAddress().getHostAddress();
	}

	@Override
	public int getLocalPort() {
		return serverSocket.getLocalPort();
	}

	@Override
	public boolean isOpen() {
		return open && ssh.isConnected();
	}

	@Override
	public void close() {
		if (!open) {
			return;
		}
		open = false;
		closeQuietly();
	}

	private void closeQuietly() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			Logger.debug(e);
		}
		try {
			ssh.close();
		} catch (IOException e) {
			Logger.debug(e);
		}
	}

	@Override
	public String toString() {
		return "SSH tunnel " + getLocalHost() + ":" + getLocalPort() + " -> " + remote;
	}
}
