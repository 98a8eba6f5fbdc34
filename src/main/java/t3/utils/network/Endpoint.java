package t3.utils.network;

/**
 * An interface that exposes endpoint information.
 */
public interface Endpoint {

    /**
     * Retrieves the host of this endpoint
     *
     * @return The host of this endpoint
     */
    String getHost();

    /**
     * Retrieves the port of this endpoint
     *
     * @return The port of this endpoint
     */
    int getPort();

}
