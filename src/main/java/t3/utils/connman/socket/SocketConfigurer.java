package t3.utils.connman.socket;

import java.io.IOException;

/**
 * Functional interface for configuring a Socket instance.
 * Unlike a plain consumer, it may throw an {@link IOException} if
 * Socket configuration fails.
 */
@FunctionalInterface
public interface SocketConfigurer {

    /**
     * The argument is typed as Object so one interface serves both plain Socket and SSLSocket
     * configurers; each implementation casts to the type it expects.
     */
    void apply(Object socket) throws IOException;
}
