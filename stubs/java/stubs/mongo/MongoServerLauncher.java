package stubs.mongo;

import de.bwaldvogel.mongo.MongoServer;

/**
 * Stand-in for a MongoDB server: starts mongo-java-server (in-memory, speaks the MongoDB wire
 * protocol) with the commands ServerBackend adds, so the client has a server to connect to. Listens on 127.0.0.1:27017 unless a
 * port is given as the first argument; runs until the process is stopped.
 */
public final class MongoServerLauncher {
    private MongoServerLauncher() {
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        MongoServer server = new MongoServer(new ServerBackend());
        server.bind("127.0.0.1", port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
        System.out.println("MongoDB replacement server listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
