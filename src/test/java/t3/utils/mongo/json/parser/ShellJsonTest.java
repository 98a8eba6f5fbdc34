package t3.utils.mongo.json.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.uuid.DocumentConverter;
import app.utils.uuid.DocumentSerializer;
import t3.utils.parsing.JsonParseException;

/**
 * The JSON the editors take and show: shell notation read into the document tree, the tree
 * written back to a server document and to the text of the JSON view.
 */
class ShellJsonTest {

    private static final String ID = "5f1d7f3e9d3b2a0001a1b2c3";

    @Test
    void shellNotationBecomesTypedTreeAndBack() throws Exception {
        DocumentField root = new JsonParser2().parseFields("{_id: ObjectId(\"" + ID + "\"), n: NumberLong(5),"
                + " when: ISODate(\"2020-01-02T03:04:05Z\"), tags: ['a', {x: 1}]}", true);

        assertEquals(FieldType.OBJECT_ID, root.getField("_id").getType());
        assertEquals(FieldType.NUMBER_LONG, root.getField("n").getType());
        ArrayField tags = (ArrayField) root.getField("tags");
        DocumentField2 x = tags.getElement(1).findChild("x");
        assertEquals("tags.1.x", x.describe());
        assertEquals(new ObjectId(ID), x.getRecordKey().getValue());

        Document back = DocumentConverter.toDocument(root);
        assertEquals(new Document("_id", new ObjectId(ID)).append("n", 5L)
                .append("when", Date.from(java.time.Instant.parse("2020-01-02T03:04:05Z")))
                .append("tags", List.of("a", new Document("x", 1))), back);
    }

    @Test
    void fieldsMayBeTypedWithoutBracesAndEmptyTextIsAnEmptyQuery() throws Exception {
        assertEquals(new Document("a", 1).append("b", "c"),
                DocumentConverter.toDocument(new JsonParser2().parseFields("a: 1, b: 'c'", false)));
        assertTrue(DocumentConverter.toDocument(new JsonParser2().parseFields("  ", false)).isEmpty());
        assertThrows(JsonParseException.class, () -> new JsonParser2().parseFields("", true));
    }

    @Test
    void errorsTellWhereReadingStopped() {
        JsonParseException e = assertThrows(JsonParseException.class,
                () -> new JsonParser2().parseFields("{a: 1, b: [1, 2}", true));
        assertTrue(e.getPosition() >= 10 && e.getPosition() <= 16, "position " + e.getPosition());
    }

    @Test
    void jsonViewShowsShellNotation() throws Exception {
        DocumentField root = new JsonParser2().parseFields("{_id: ObjectId(\"" + ID + "\"), n: NumberLong(5)}", true);
        String text = new DocumentSerializer().serialize(root.getField("_id"));
        assertEquals("ObjectId(\"" + ID + "\")", text);
        assertEquals("\"n\" : NumberLong(5)", new DocumentSerializer().createFormatter().formatField(root.getField("n")).text);
    }
}
