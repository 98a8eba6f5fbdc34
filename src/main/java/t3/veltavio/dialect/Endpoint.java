package t3.veltavio.dialect;

/**
 * The address a JDBC driver connects to: the server itself, or the local end of an SSH tunnel to
 * it. Closing it closes the tunnel.
 */
public interface Endpoint extends AutoCloseable {

    String getHost();

    int getPort();

    @Override
    void close() throws Exception;
}
