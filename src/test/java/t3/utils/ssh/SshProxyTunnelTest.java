package t3.utils.ssh;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

/**
 * The SOCKS5 part of the SSH proxy; the SSH side needs an SSH server, which is not run here.
 */
class SshProxyTunnelTest {

	private static DataInputStream in(final int... bytes) {
		final byte[] b = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			b[i] = (byte) bytes[i];
		}
		return new DataInputStream(new ByteArrayInputStream(b));
	}

	@Test
	void connectByHostNameIsRead() throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final String[] target = SshProxyTunnel.Socks5.readConnectRequest(
				in(5, 1, 0, 5, 1, 0, 3, 4, 'd', 'b', '.', 'x', 0x69, 0x89), out);
		assertArrayEquals(new String[] { "db.x", "27017" }, target);
		assertArrayEquals(new byte[] { 5, 0 }, out.toByteArray(), "no authentication chosen");
	}

	@Test
	void connectByIpv4IsRead() throws IOException {
		final String[] target = SshProxyTunnel.Socks5.readConnectRequest(
				in(5, 1, 0, 5, 1, 0, 1, 10, 0, 0, 7, 0x69, 0x8A), new ByteArrayOutputStream());
		assertArrayEquals(new String[] { "10.0.0.7", "27018" }, target);
	}

	@Test
	void otherCommandsAndAuthenticatingClientsAreRefused() throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// BIND (2) is not offered
		assertNull(SshProxyTunnel.Socks5.readConnectRequest(in(5, 1, 0, 5, 2, 0, 1, 1, 2, 3, 4, 0, 80), out));
		assertEquals(7, out.toByteArray()[3], "command not supported");
		final ByteArrayOutputStream out2 = new ByteArrayOutputStream();
		// only user/password authentication (2) offered
		assertNull(SshProxyTunnel.Socks5.readConnectRequest(in(5, 1, 2), out2));
		assertArrayEquals(new byte[] { 5, (byte) 0xFF }, out2.toByteArray());
	}
}
