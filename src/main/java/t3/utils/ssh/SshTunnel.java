package t3.utils.ssh;

/**
 * A local port forwarded through an SSH server to one database server: connecting to
 * getLocalHost():getLocalPort() reaches the remote server.
 */
public interface SshTunnel {

	String getLocalHost();

	int getLocalPort();

	boolean isOpen();

	/** Stops forwarding and logs out of the SSH server; closing twice does nothing. */
	void close();
}
