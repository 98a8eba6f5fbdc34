package t3.utils.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection3;
import testsupport.TestMongoServer;
import t3.utils.tree.nodes.ContainerNode;

/**
 * The connection tree read from a server: databases under the connection, and a database's
 * collections sorted into their folders when it is opened.
 */
class DatabaseNodeTest {

    @Test
    void openingADatabaseSortsItsCollectionsIntoFolders() {
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            MongoDatabase db = client.getDatabase("shop");
            db.getCollection("orders").insertOne(new Document("n", 1));
            db.getCollection("fs.files").insertOne(new Document("n", 1));
            db.getCollection("fs.chunks").insertOne(new Document("n", 1));

            Connection3 connection = new Connection3();
            connection.setName("local");
            connection.attachClient(client, null);
            ConnectionNode root = ConnectionNode.create(connection);

            DatabaseNode shop = root.getDatabaseNode("shop");
            List<ContainerNode> reported = new ArrayList<>();
            shop.loadChildren(reported::add);

            assertEquals(List.of("fs.chunks", "fs.files", "orders"),
                    shop.getCollections().stream().map(CollectionInfo::getName).toList());
            assertEquals("fs", shop.getBucketsFolder().getItems().get(0).getName());
            assertEquals("fs", shop.getCollection("fs.files").getBucketName());
            assertSame(shop, shop.findChild("orders").getDatabaseNode());
            assertTrue(shop.isChildrenLoaded());
            assertEquals(7, reported.size());
            assertNull(root.findDatabase("nothere"));
        }
    }

    @Test
    void openingADatabaseListsItsFunctionsUsersAndRoles() {
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            MongoDatabase db = client.getDatabase("shop");
            db.getCollection("system.js").insertOne(new Document("_id", "addOne").append("value",
                    new org.bson.types.Code("function(x) { return x + 1; }")));
            db.runCommand(new Document("createUser", "bob").append("pwd", "pw").append("roles", List.of()));
            db.runCommand(new Document("createRole", "reader").append("privileges", List.of()).append("roles", List.of()));
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            DatabaseNode shop = ConnectionNode.create(connection).getDatabaseNode("shop");

            shop.loadChildren(f -> { });
            assertEquals(List.of("addOne"), names(shop.getFunctionsNode()));
            assertEquals(List.of("bob"), names(shop.getUsersNode()));
            assertEquals(List.of("reader"), names(shop.getRolesNode()));
        }
    }

    private static List<String> names(ContainerNode folder) {
        return folder.getChildren().stream().map(ConnectionNode2::getName).toList();
    }

    @Test
    void aDatabaseLeftOutOfTheTreeMakesItsChildrenStale() {
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("n", 1));
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            ConnectionNode root = ConnectionNode.create(connection);
            DatabaseNode shop = root.getDatabaseNode("shop");
            shop.loadChildren(f -> { });
            CollectionInfo orders = shop.getCollection("orders");

            assertFalse(orders.isStale());
            root.removeChild(shop);
            assertTrue(orders.isStale());
        }
    }
}
