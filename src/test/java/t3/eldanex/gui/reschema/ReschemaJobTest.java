package t3.eldanex.gui.reschema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Sorts;

import app.evnorio.CollectionConfig;
import app.utils.connman.Connection3;
import app.utils.document.FieldType;
import t3.eldanex.gui.fetch.FetchMode;
import t3.eldanex.gui.q.reschema.ReschemaSettings;
import t3.eldanex.gui.query.step.AddFieldStep;
import t3.eldanex.gui.query.step.ChangeTypeStep;
import t3.eldanex.gui.query.step.ExtractArrayStep;
import t3.eldanex.gui.query.step.UnwindStep;
import testsupport.TestMongoServer;

/**
 * A reschema unit run against shop.orders on the replacement server, as the Reschema tab runs it:
 * the unit's filter and fetch options pick the source documents, its steps reshape them, and the
 * documents they produce are written to the target collections.
 */
class ReschemaJobTest {

    private static List<Document> all(MongoDatabase db, String collection) {
        return db.getCollection(collection).find().sort(Sorts.ascending("_id")).into(new ArrayList<>());
    }

    @Test
    void unitWithoutStepsCopiesTheFirstMatchingDocuments() {
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            MongoDatabase db = client.getDatabase("shop");
            db.getCollection("orders").insertMany(List.of(
                    new Document("_id", 1).append("status", "open"),
                    new Document("_id", 2).append("status", "closed"),
                    new Document("_id", 3).append("status", "open"),
                    new Document("_id", 4).append("status", "open")));
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);

            ReschemaSettings unit = new ReschemaSettings("openOrders");
            unit.setQuery("{ status: 'open' }");
            unit.getOptions().setMode(FetchMode.FIRST);
            unit.getOptions().setLimit(2);
            int written = new ReschemaJob(connection, new ReschemaRef(connection.getId(), "shop", "orders"), unit)
                    .run(message -> { });

            assertEquals(2, written);
            assertEquals(List.of(new Document("_id", 1).append("status", "open"), new Document("_id", 3).append("status", "open")),
                    all(db, "openOrders"));
        }
    }

    @Test
    void stepsAddUpOnEachDocumentAndWriteToTheirCollections() {
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            MongoDatabase db = client.getDatabase("shop");
            db.getCollection("orders").insertMany(List.of(
                    new Document("_id", 1).append("qty", "5").append("tags", List.of("red", "blue")),
                    new Document("_id", 2).append("qty", "many").append("tags", List.of("green"))));
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            UUID id = connection.getId();

            CollectionConfig target = new CollectionConfig(id, "shop", "orders2", "{}", "{}");
            ReschemaSettings unit = new ReschemaSettings("orders2");
            unit.getSteps().add(new ChangeTypeStep(target, "qty", FieldType.NUMBER_INT, -1));
            unit.getSteps().add(new ExtractArrayStep(target, new CollectionConfig(id, "shop", "tags", "{}", "{}"), "tags", false));
            List<String> log = new ArrayList<>();
            int written = new ReschemaJob(connection, new ReschemaRef(id, "shop", "orders"), unit).run(log::add);

            assertEquals(5, written);
            List<Document> orders = all(db, "orders2");
            assertEquals(2, orders.size());
            assertEquals(5, orders.get(0).get("qty"));
            assertEquals(-1, orders.get(1).get("qty"));
            assertFalse(orders.get(0).containsKey("tags"));
            assertEquals(1, log.size());
            assertTrue(log.get(0).startsWith("2: field qty is of type String"), log.get(0));

            // each order keeps a key to its extracted tags
            String key = orders.get(0).keySet().stream().filter(k -> !List.of("_id", "qty").contains(k)).findFirst().orElseThrow();
            List<Document> tags = db.getCollection("tags").find().into(new ArrayList<>());
            assertEquals(3, tags.size());
            assertEquals(List.of("red", "blue"), tags.stream()
                    .filter(t -> orders.get(0).get(key).equals(t.get(key))).map(t -> t.get("extractedValue")).toList());
            assertEquals(List.of("green"), tags.stream()
                    .filter(t -> orders.get(1).get(key).equals(t.get(key))).map(t -> t.get("extractedValue")).toList());
        }
    }

    @Test
    void aNestedAddressFlattenedAndExtractedToItsOwnCollection() {
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            MongoDatabase db = client.getDatabase("shop");
            db.getCollection("people").insertMany(List.of(
                    new Document("_id", 1).append("name", "Ann").append("address", new Document("city", "Oslo").append("zip", "0150")),
                    new Document("_id", 2).append("name", "Bob").append("address", new Document("city", "Bergen").append("zip", "5003"))));
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            UUID id = connection.getId();

            // the steps the schema page adds: city copied to the top, address extracted
            CollectionConfig target = new CollectionConfig(id, "shop", "flat", "{}", "{}");
            ReschemaSettings unit = new ReschemaSettings("flat");
            unit.getSteps().add(new AddFieldStep(target, "city", "", "address.city"));
            unit.getSteps().add(new ExtractArrayStep(target, new CollectionConfig(id, "shop", "addresses", "{}", "{}"), "address", false));
            new ReschemaJob(connection, new ReschemaRef(id, "shop", "people"), unit).run(message -> { });

            assertEquals(List.of(new Document("_id", 1).append("name", "Ann").append("city", "Oslo").append("address_foreignKey", 0),
                    new Document("_id", 2).append("name", "Bob").append("city", "Bergen").append("address_foreignKey", 1)),
                    all(db, "flat"));
            assertEquals(List.of(new Document("extractedValue", new Document("city", "Oslo").append("zip", "0150")).append("address_foreignKey", 0),
                    new Document("extractedValue", new Document("city", "Bergen").append("zip", "5003")).append("address_foreignKey", 1)),
                    db.getCollection("addresses").find().projection(new Document("_id", 0)).into(new ArrayList<>()));
        }
    }

    @Test
    void aDocumentWithoutTheExtractedFieldIsWrittenWholeAndTheRunGoesOn() {
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            MongoDatabase db = client.getDatabase("shop");
            db.getCollection("people").insertMany(List.of(new Document("_id", 1).append("address", new Document("city", "Oslo")),
                    new Document("_id", 2).append("name", "Bob"), new Document("_id", 3).append("address", new Document("city", "Lima"))));
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            UUID id = connection.getId();

            ReschemaSettings unit = new ReschemaSettings("flat");
            unit.getSteps().add(new ExtractArrayStep(new CollectionConfig(id, "shop", "flat", "{}", "{}"),
                    new CollectionConfig(id, "shop", "addresses", "{}", "{}"), "address", false));
            List<String> log = new ArrayList<>();
            new ReschemaJob(connection, new ReschemaRef(id, "shop", "people"), unit).run(log::add);

            assertEquals(List.of(new Document("_id", 1).append("address_foreignKey", 0), new Document("_id", 2).append("name", "Bob"),
                    new Document("_id", 3).append("address_foreignKey", 1)), all(db, "flat"));
            assertEquals(2, db.getCollection("addresses").countDocuments());
            assertTrue(log.get(0).contains("address in document with id: 2"), log.get(0));
        }
    }

    @Test
    void anArrayUnwoundIntoItsOwnCollectionGivesADocumentPerElementLinkedToItsSource() {
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            MongoDatabase db = client.getDatabase("shop");
            db.getCollection("people").insertMany(List.of(
                    new Document("_id", 1).append("tags", List.of("a", "b")), new Document("_id", 2).append("tags", List.of("c"))));
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            UUID id = connection.getId();

            CollectionConfig tags = new CollectionConfig(id, "shop", "tagrows", "{}", "{}");
            AddFieldStep element = new AddFieldStep(tags, "tag", "", "");
            element.setUnwound(true);
            ReschemaSettings unit = new ReschemaSettings("copy");
            unit.getSteps().add(new UnwindStep(tags, "tags", List.of(element, new AddFieldStep(tags, "people_id", "", "_id"))));
            int written = new ReschemaJob(connection, new ReschemaRef(id, "shop", "people"), unit).run(message -> { });

            assertEquals(5, written);
            assertEquals(2, all(db, "copy").size());
            assertEquals(List.of(new Document("tag", "a").append("people_id", 1), new Document("tag", "b").append("people_id", 1),
                    new Document("tag", "c").append("people_id", 2)),
                    db.getCollection("tagrows").find().projection(new Document("_id", 0)).into(new ArrayList<>()));
        }
    }

    @Test
    void aSavedUnitComesBackWithItsFilterFetchOptionsAndStoredSteps() {
        UUID id = UUID.randomUUID();
        CollectionConfig target = new CollectionConfig(id, "shop", "orders2", "{}", "{}");
        ReschemaSettings unit = new ReschemaSettings("orders2");
        unit.setQuery("{ status: 'open' }");
        unit.getOptions().setMode(FetchMode.LAST);
        unit.getOptions().setLimit(10);
        unit.getSteps().add(new ChangeTypeStep(target, "qty", FieldType.NUMBER_INT, -1));
        unit.getSteps().add(new UnwindStep(target, "tags", List.of()));

        Map stored = unit.toMap();
        ReschemaSettings loaded = ReschemaSettings.fromMap(stored);

        assertEquals("orders2", loaded.getTargetCollectionName());
        assertEquals("{ status: 'open' }", loaded.getQuery());
        assertEquals(FetchMode.LAST, loaded.getOptions().getMode());
        assertEquals(10, loaded.getOptions().getCount());
        assertEquals(2, loaded.getSteps().size());
        assertEquals("Changed type of qty to NUMBER_INT", loaded.getSteps().get(0).getDescription());
        assertEquals("Unwind tags", loaded.getSteps().get(1).getDescription());
    }

    @Test
    void aSavedUnwindComesBackWithItsNestedStepsAndRunsAsBefore() {
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            MongoDatabase db = client.getDatabase("shop");
            db.getCollection("people").insertMany(List.of(
                    new Document("_id", 1).append("tags", List.of("a", "b")), new Document("_id", 2).append("tags", List.of("c"))));
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            UUID id = connection.getId();

            CollectionConfig tags = new CollectionConfig(id, "shop", "tagrows", "{}", "{}");
            AddFieldStep element = new AddFieldStep(tags, "tag", "", "");
            element.setUnwound(true);
            ReschemaSettings unit = new ReschemaSettings("copy");
            unit.getSteps().add(new UnwindStep(tags, "tags", List.of(element, new AddFieldStep(tags, "people_id", "", "_id"))));
            ReschemaSettings loaded = ReschemaSettings.fromMap(unit.toMap());
            int written = new ReschemaJob(connection, new ReschemaRef(id, "shop", "people"), loaded).run(message -> { });

            assertEquals(5, written);
            assertEquals(List.of(new Document("tag", "a").append("people_id", 1), new Document("tag", "b").append("people_id", 1),
                    new Document("tag", "c").append("people_id", 2)),
                    db.getCollection("tagrows").find().projection(new Document("_id", 0)).into(new ArrayList<>()));
        }
    }
}
