package t3.utils.ssh;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.pmw.tinylog.Logger;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.channel.direct.DirectConnection;

/**
 * A SOCKS5 proxy on a loopback port whose connections are opened by the SSH server. The shell and
 * the driver reach every member of a replica set through it, which a single forwarded port could
 * not do. Only the CONNECT command without authentication is offered, which is what both need.
 */
public final class SshProxyTunnel {

	private final SSHClient ssh;
	private final ServerSocket serverSocket;
	private volatile boolean open = true;

	SshProxyTunnel(final SshLogin login) throws SshException {
		this.serverSocket = LocalForwardTunnel.bindLoopback();
		try {
			this.ssh = login.login();
		} catch (SshException e) {
			closeSocket();
			throw e;
		}
		final Thread acceptor = new Thread(this::acceptLoop, "SSH SOCKS proxy via " + login);
		acceptor.setDaemon(true);
		acceptor.start();
		Logger.info("SSH SOCKS proxy on {}:{} via {}", getLocalHost(), getLocalPort(), login);
	}

	public String getLocalHost() {
		return serverSocket.getInetAddress().getHostAddress();
	}

	public int getLocalPort() {
		return serverSocket.getLocalPort();
	}

	public boolean isOpen() {
		return open && ssh.isConnected();
	}

	public void close() {
		if (!open) {
			return;
		}
		open = false;
		closeSocket();
		try {
			ssh.close();
		} catch (IOException e) {
			Logger.debug(e);
		}
	}

	private void closeSocket() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			Logger.debug(e);
		}
	}

	private void acceptLoop() {
		while (open) {
			try {
				final Socket client = serverSocket.accept();
				final Thread t = new Thread(() -> serve(client), "SSH SOCKS connection");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (open) {
					Logger.warn(e, "SSH SOCKS proxy stopped");
					close();
				}
			}
		}
	}

	/** One SOCKS5 session: greeting, CONNECT request, then bytes both ways until either side ends. */
	private void serve(final Socket client) {
		try (Socket c = client) {
			final DataInputStream in = new DataInputStream(c.getInputStream());
			final OutputStream out = c.getOutputStream();
			final String[] target = Socks5.readConnectRequest(in, out);
			if (target == null) {
				return;
			}
			final DirectConnection channel;
			try {
				channel = ssh.newDirectConnection(target[0], Integer.parseInt(target[1]));
			} catch (IOException e) {
				Logger.warn("SSH server could not connect to {}:{}: {}", target[0], target[1], e.getMessage());
				Socks5.reply(out, Socks5.HOST_UNREACHABLE);
				return;
			}
			try (DirectConnection ch = channel) {
				Socks5.reply(out, Socks5.SUCCEEDED);
				final Thread upstream = pump(in, ch.getOutputStream(), "up " + target[0]);
				pump(ch.getInputStream(), out);
				upstream.join();
			}
		} catch (IOException e) {
			Logger.debug("SOCKS session ended: {}", e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static Thread pump(final InputStream from, final OutputStream to, final String name) {
		final Thread t = new Thread(() -> {
			try {
				pump(from, to);
			} catch (IOException e) {
				Logger.debug("SOCKS stream {} ended: {}", name, e.getMessage());
			}
		}, "SSH SOCKS " + name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static void pump(final InputStream from, final OutputStream to) throws IOException {
		final byte[] buffer = new byte[16 * 1024];
		int n;
		while ((n = from.read(buffer)) >= 0) {
			to.write(buffer, 0, n);
			to.flush();
		}
		to.close();
	}

	/** The SOCKS5 (RFC 1928) messages the proxy reads and writes. */
	static final class Socks5 {
		static final int SUCCEEDED = 0;
		static final int HOST_UNREACHABLE = 4;
		static final int COMMAND_NOT_SUPPORTED = 7;
		static final int ADDRESS_NOT_SUPPORTED = 8;

		private Socks5() {
		}

		/**
		 * Reads the greeting and a CONNECT request; answers the greeting. Returns host and port, or
		 * null after replying with a failure when the request is not one the proxy serves.
		 */
		static String[] readConnectRequest(final DataInputStream in, final OutputStream out) throws IOException {
			if (in.readUnsignedByte() != 5) {
				throw new IOException("Not a SOCKS5 client");
			}
			final int methods = in.readUnsignedByte();
			boolean noAuth = false;
			for (int i = 0; i < methods; i++) {
				noAuth |= in.readUnsignedByte() == 0;
			}
			out.write(new byte[] { 5, (byte) (noAuth ? 0 : 0xFF) });
			out.flush();
			if (!noAuth) {
				return null;
			}
			if (in.readUnsignedByte() != 5) {
				throw new IOException("Bad SOCKS5 request");
			}
			final int command = in.readUnsignedByte();
			in.readUnsignedByte(); // reserved
			final int addressType = in.readUnsignedByte();
			final String host;
			switch (addressType) {
			case 1: {
				final byte[] a = new byte[4];
				in.readFully(a);
				host = (a[0] & 0xFF) + "." + (a[1] & 0xFF) + "." + (a[2] & 0xFF) + "." + (a[3] & 0xFF);
				break;
			}
			case 3: {
				final byte[] name = new byte[in.readUnsignedByte()];
				in.readFully(name);
				host = new String(name, StandardCharsets.US_ASCII);
				break;
			}
			case 4: {
				final byte[] a = new byte[16];
				in.readFully(a);
				host = java.net.InetAddress.getByAddress(a).getHostAddress();
				break;
			}
			default:
				reply(out, ADDRESS_NOT_SUPPORTED);
				return null;
			}
			final int port = in.readUnsignedShort();
			if (command != 1) {
				reply(out, COMMAND_NOT_SUPPORTED);
				return null;
			}
			return new String[] { host, Integer.toString(port) };
		}

		/** A reply with an all-zero bound address, which clients ignore for CONNECT. */
		static void reply(final OutputStream out, final int status) throws IOException {
			out.write(new byte[] { 5, (byte) status, 0, 1, 0, 0, 0, 0, 0, 0 });
			out.flush();
		}
	}
}
