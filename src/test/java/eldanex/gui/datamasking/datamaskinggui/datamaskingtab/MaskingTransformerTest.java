package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection;
import app.utils.document.FieldType;
import dbtool.utils.export.ImportConflictMode;
import t3.utils.AppPaths;
import t3.utils.pylo.documents.CursorDocumentSource;
import t3.utils.sqlexport.model.MongoField;
import t3.utils.sqlexport.model.MongoType;
import t3.utils.transfer.jobs.session.ImportSession;
import t3.utils.transfer.jobs.task.ImportTask;
import testsupport.TestMongoServer;

/** A masked copy of a collection through the transfer pipeline, the way the import and export jobs put masking in front of their sink. */
class MaskingTransformerTest {

    private static MaskingField masked(MaskingField parent, String name, FieldType type, MaskingMethod method) {
        MaskingField field = new MaskingField(parent, new MongoField(name, List.of(new MongoType(type))));
        parent.addChild(field);
        if (method != null) {
            field.setTypeMappings(new LinkedHashSet<>(List.of(MappingAction.create(new MongoType(type), method, true))));
        }
        return field;
    }

    @Test
    void copyThroughMaskingStepHoldsMaskedValues() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("masking-pipeline").toString());
        DataMaskingUnit unit = DataMaskingUnit.create(new DataMaskingContext(), "db", "people");
        MaskingField root = unit.getRoot();
        masked(root, "name", FieldType.STRING, MaskingMethod.SHOW_ONLY_LAST_CHARACTERS);
        MaskingField address = masked(root, "address", FieldType.OBJECT, null);
        masked(address, "zip", FieldType.STRING, MaskingMethod.SHOW_ONLY_FIRST_CHARACTERS);
        MaskingField tags = masked(root, "tags", FieldType.ARRAY, null);
        masked(tags, "[1]", FieldType.STRING, MaskingMethod.SHOW_ONLY_FIRST_CHARACTERS);

        try (TestMongoServer server = new TestMongoServer(); MongoClient client = MongoClients.create(server.uri())) {
            Connection connection = new Connection();
            connection.attachClient(client, null);
            MongoCollection<Document> people = client.getDatabase("db").getCollection("people");
            people.insertOne(new Document("_id", 1).append("name", "Alice").append("age", 30)
                    .append("address", new Document("zip", "12345").append("city", "Town"))
                    .append("tags", List.of("red", "blue")));

            ImportSession copy = new ImportSession(connection, "masked", "people_copy", ImportConflictMode.ABORT);
            new ImportTask(new CursorDocumentSource(people.find().iterator()),
                    MaskingTransformer.create(copy, unit.getConfiguration().getRules(), null).configure().build()).run();

            Document result = client.getDatabase("masked").getCollection("people_copy").find().first();
            assertEquals("*lice", result.get("name"));
            assertEquals(30, result.get("age"));
            assertEquals(new Document("zip", "1****").append("city", "Town"), result.get("address"));
            assertEquals(List.of("red", "b***"), result.get("tags"));
            assertEquals("Alice", people.find().first().get("name"), "the source stays as it was");
            assertTrue(Files.exists(AppPaths.resolveDataFile(MaskingTransformer.LOG_FILE_NAME)));
        }
    }
}
