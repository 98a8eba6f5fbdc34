package testsupport;

import java.net.InetSocketAddress;

import de.bwaldvogel.mongo.MongoServer;
import stubs.mongo.ServerBackend;

/**
 * The replacement MongoDB server (mongo-java-server, in memory, with the commands ServerBackend
 * adds) for tests, started in-process on a free loopback port. Close it when the test ends.
 */
public final class TestMongoServer implements AutoCloseable {
    private final MongoServer server = new MongoServer(new ServerBackend());
    private final InetSocketAddress address;

    public TestMongoServer() {
        server.bind("127.0.0.1", 0);
        address = server.getLocalAddress();
    }

    public String host() {
        return address.getHostString();
    }

    public int port() {
        return address.getPort();
    }

    /** A connection string for the driver: mongodb://127.0.0.1:port */
    public String uri() {
        return "mongodb://" + host() + ":" + port();
    }

    @Override
    public void close() {
        server.shutdownNow();
    }
}
