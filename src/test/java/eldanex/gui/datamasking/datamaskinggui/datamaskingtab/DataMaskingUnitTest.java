package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.utils.document.FieldType;
import t3.utils.sqlexport.model.MongoField;
import t3.utils.sqlexport.model.MongoType;
import stubs.license.LicenseServer;
import t3.utils.AppPaths;
import t3.utils.LicenseChecker;
import testsupport.TestMongoServer;

class DataMaskingUnitTest {

    private static MaskingField field(MaskingField parent, String name, FieldType type) {
        MaskingField field = new MaskingField(parent, new MongoField(name, List.of(new MongoType(type))));
        parent.addChild(field);
        return field;
    }

    private static void maskWith(MaskingField field, MaskingMethod method) {
        MappingAction action = MappingAction.create(field.getMongoField().getType(), method, true);
        field.setTypeMappings(new LinkedHashSet<>(List.of(action)));
    }

    /** A unit with name (first 2 chars shown), salary (+10 %), address.zip (last 2 shown), tags[*] (first char shown). */
    private static DataMaskingUnit configuredUnit() {
        DataMaskingUnit unit = DataMaskingUnit.create(new DataMaskingContext(), "db", "people");
        MaskingField root = unit.getRoot();
        MaskingField name = field(root, "name", FieldType.STRING);
        maskWith(name, MaskingMethod.SHOW_ONLY_FIRST_CHARACTERS);
        ((ShowFirstCharsInfo) findAction(name).getInfos().get(MaskingMethod.SHOW_ONLY_FIRST_CHARACTERS)).setShowFirstCharsValue(2);
        MaskingField salary = field(root, "salary", FieldType.NUMBER_INT);
        maskWith(salary, MaskingMethod.ADD_PERCENTAGE_TO_NUMBER);
        AddNumericValueInfo add = (AddNumericValueInfo) findAction(salary).getInfos().get(MaskingMethod.ADD_PERCENTAGE_TO_NUMBER);
        add.setUseAddFixedPercentage(true);
        add.setAddFixedPercentage(10);
        MaskingField address = field(root, "address", FieldType.OBJECT);
        MaskingField zip = field(address, "zip", FieldType.STRING);
        maskWith(zip, MaskingMethod.SHOW_ONLY_LAST_CHARACTERS);
        ((ShowLastCharsInfo) findAction(zip).getInfos().get(MaskingMethod.SHOW_ONLY_LAST_CHARACTERS)).setShowLastCharsValue(2);
        MaskingField tags = field(root, "tags", FieldType.ARRAY);
        MaskingField tag = field(tags, "element", FieldType.STRING);
        maskWith(tag, MaskingMethod.SHOW_ONLY_FIRST_CHARACTERS);
        return unit;
    }

    private static MappingAction findAction(MaskingField field) {
        return field.findMapping(field.getMongoField().getType().getFieldType()).orElseThrow();
    }

    @Test
    void savedUnitMasksEachConfiguredFieldByItsType() {
        DataMaskingUnit saved = configuredUnit();
        assertEquals(4, saved.getConfiguration().getRuleCount());

        DataMaskingUnit unit = DataMaskingUnit.fromMap(new DataMaskingContext((UUID) saved.toMap().get("id")), saved.toMap());
        assertEquals(saved.getContext().getId(), unit.getContext().getId());
        assertEquals(4, unit.getConfiguration().getRuleCount());

        Document doc = new Document("_id", 1).append("name", "Alice").append("salary", 1000).append("salary2", 5)
                .append("address", new Document("zip", "12345").append("city", "Town"))
                .append("tags", new ArrayList<>(List.of("red", "blue")));
        new DocumentMasker(unit.getRoot(), new Random(1)).mask(doc);

        assertEquals("Al***", doc.get("name"));
        assertEquals(1100, doc.get("salary"));
        assertEquals(5, doc.get("salary2"));
        assertEquals(new Document("zip", "***45").append("city", "Town"), doc.get("address"));
        assertEquals(List.of("r**", "b***"), doc.get("tags"));
    }

    @Test
    void legacySavedTreeMasksArrayElements() {
        Map tag = legacyNode("element", "STRING", "SHOW_ONLY_FIRST_CHARACTERS", List.of());
        Map tags = legacyNode("tags", "ARRAY", "NOT_MASKED", List.of(tag));
        MaskingField root = MaskingField.fromMap(legacyNode("people", "OBJECT", "NOT_MASKED", List.of(tags)));

        Document doc = new Document("tags", new ArrayList<>(List.of("red", "blue")));
        new DocumentMasker(root, new Random(1)).mask(doc);
        assertEquals(List.of("r**", "b***"), doc.get("tags"));
    }

    @Test
    void legacyMaskedObjectBelowUnmaskedObjectStillCoversItsFields() {
        Map lat = legacyNode("lat", "STRING", "MASK_ENTIRE_STRING", List.of());
        Map geo = legacyNode("geo", "OBJECT", "NULL_OUT", List.of(lat));
        Map address = legacyNode("address", "OBJECT", "NOT_MASKED", List.of(geo));
        MaskingTab tab = MaskingTab.fromMap(legacyNode("people", "OBJECT", "NOT_MASKED", List.of(address)));

        assertEquals(List.of("geo"), tab.getRules().stream().map(f -> f.getMongoField().getName()).toList());
    }

    private static Map legacyNode(String name, String type, String method, List children) {
        return Map.of("mongoField", Map.of("name", name, "types", List.of(type)), "dataMaskingMethod", method,
                "transformationInfo", Map.of(), "children", children);
    }

    @Test
    void valueOfAnotherTypeThanConfiguredStaysAsItIs() {
        DataMaskingUnit unit = configuredUnit();
        Document doc = new Document("name", 42).append("salary", "secret");
        new DocumentMasker(unit.getRoot(), new Random(1)).mask(doc);
        assertEquals(new Document("name", 42).append("salary", "secret"), doc);
    }

    @Test
    void randomPercentageStaysWithinBounds() {
        SubtractNumericValueInfo info = new SubtractNumericValueInfo();
        info.setUseSubtractFixedPercentage(false);
        info.setSubtractRandomPercentage1(20);
        info.setSubtractRandomPercentage2(10);
        Random random = new Random(7);
        for (int i = 0; i < 200; i++) {
            double masked = (Double) MaskingMethod.SUBTRACT_PERCENTAGE_FROM_NUMBER.mask(100.0, info, random);
            assertEquals(true, masked >= 80.0 && masked <= 90.0, "got " + masked);
        }
    }

    @Test
    void runWithoutLicensedMaskingLeavesCollectionUntouched() throws Exception {
        // Empty settings: no licence, whatever another test installed before.
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("masking-test").toString());
        try (LicenseServer licenseServer = new LicenseServer(0); TestMongoServer server = new TestMongoServer();
                MongoClient client = MongoClients.create(server.uri())) {
            System.setProperty("licensePortalApiUrl", licenseServer.url());
            LicenseChecker.refreshLicenseState();
            MongoCollection<Document> people = client.getDatabase("db").getCollection("people");
            people.insertOne(new Document("_id", 1).append("name", "Alice"));
            DataMaskingUnit unit = configuredUnit();

            assertThrows(IllegalStateException.class, () -> unit.run(client::getDatabase));
            assertEquals("Alice", people.find().first().getString("name"));
        }
    }

    @Test
    void trialRunWritesMaskedCopyToTargetCollection() throws Exception {
        // Empty settings, then the trial the program installs itself: data masking is in it.
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("masking-run").toString());
        try (LicenseServer licenseServer = new LicenseServer(0); TestMongoServer server = new TestMongoServer();
                MongoClient client = MongoClients.create(server.uri())) {
            System.setProperty("licensePortalApiUrl", licenseServer.url());
            LicenseChecker.installInitialTrial();
            LicenseChecker.refreshLicenseState();
            MongoCollection<Document> people = client.getDatabase("db").getCollection("people");
            people.insertMany(List.of(new Document("_id", 1).append("name", "Alice").append("salary", 1000),
                    new Document("_id", 2).append("name", "Bob").append("salary", 2000)));
            DataMaskingUnit unit = configuredUnit();
            unit.setTarget("masked", "people_copy");

            assertEquals(2, unit.run(client::getDatabase));

            List<Document> copies = client.getDatabase("masked").getCollection("people_copy").find()
                    .sort(new Document("_id", 1)).into(new ArrayList<>());
            assertEquals(List.of("Al***", "Bo*"), copies.stream().map(d -> d.getString("name")).toList());
            assertEquals(List.of(1100, 2200), copies.stream().map(d -> d.getInteger("salary")).toList());
            assertEquals("Alice", people.find(new Document("_id", 1)).first().getString("name"));
        } finally {
            System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("masking-after").toString());
            LicenseChecker.refreshLicenseState();
        }
    }

    @Test
    void savedMapWithoutConfigurationGivesEmptyConfiguration() {
        DataMaskingUnit unit = DataMaskingUnit.fromMap(new DataMaskingContext(), Map.of("databaseName", "db", "collectionName", "c"));
        assertEquals(0, unit.getConfiguration().getRuleCount());
        assertEquals(true, unit.isInPlace());
    }
}
