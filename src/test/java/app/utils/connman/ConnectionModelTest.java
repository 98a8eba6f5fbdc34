package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import t3.utils.nodes.FieldInfo;
import testsupport.TestMongoServer;

/**
 * The connection's model of a database as the main window reads it before opening a report: the
 * first ask loads collections and views in the background and answers later, the next ask answers
 * at once; a collection added through the connection is on the server and in the model.
 */
class ConnectionModelTest {

    @Test
    void namesLoadInTheBackgroundOnceThenAnswerAtOnce() throws Exception {
        try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
            Connection3 connection = new Connection3();
            connection.attachClient(c, null);
            c.getDatabase("shop").getCollection("items").insertOne(new Document("n", 1));

            CompletableFuture<Throwable> loaded = new CompletableFuture<>();
            assertNull(connection.loadCollections("shop", true, loaded::complete));
            assertNull(loaded.get(10, TimeUnit.SECONDS));
            assertEquals(List.of("items"), connection.loadCollections("shop", false, e -> loaded.obtrudeValue(e)));
            assertTrue(connection.loadViews("shop", e -> { throw new AssertionError("loaded again"); }).isEmpty());

            FieldInfo name = new FieldInfo() {
                @Override
                public String getName() {
                    return "name";
                }

                @Override
                public boolean isEnabled() {
                    return true;
                }
            };
            connection.createCollection("shop", "orders", false, List.of(name));
            assertTrue(c.getDatabase("shop").listCollectionNames().into(new java.util.ArrayList<>()).contains("orders"));
            assertEquals(List.of("items", "orders"), connection.loadCollections("shop", false, e -> { }));

            // a view is listed among the views and reads its source through its pipeline
            c.getDatabase("shop").createView("big", "items", List.of(new Document("$match", new Document("n", new Document("$gt", 0)))));
            connection.listCollectionNames("shop");
            assertEquals(List.of("big"), connection.loadViews("shop", e -> { }).stream().map(ViewInfo::getName).toList());
            assertEquals(List.of("items", "orders"), connection.loadCollections("shop", false, e -> { }));
            assertEquals(1, c.getDatabase("shop").getCollection("big").find().into(new java.util.ArrayList<>()).size());
        }
    }

    @Test
    void aReplicaMemberConnectionGoesDirectlyToThatMember() {
        Connection3 set = new Connection3();
        set.setName("cluster");
        set.setReplicaSet("rs0");
        Connection3 member = set.createReplicaConnection(new t3.utils.connman.servers.ReplicaQuery("db2.example:27018"));
        assertEquals("db2.example:27018", member.getServerAddress());
        assertEquals("", member.getReplicaSet());
        assertEquals("rs0", set.getReplicaSet());
        assertTrue(!member.getId().equals(set.getId()));
    }
}
