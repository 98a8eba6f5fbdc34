package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldList;
import t3.utils.mongo.json.parser.JsonParser2;

/**
 * "Copy" in the documents view: selected documents go to the clipboard as JSON (shell notation),
 * one after the other, and a selected field as its value, its value as plain text, its path, or
 * the field named by its full path.
 */
class DocumentCopyTest {

    private final DocsViewControllerMongo controller = new DocsViewControllerMongo(null);

    @Test
    void selectedDocumentsAreCopiedAsJson() throws Exception {
        DocumentField pen = new JsonParser2().parseFields("{_id: 1, name: 'pen', tags: ['a']}", true);
        DocumentField ink = new JsonParser2().parseFields("{_id: 2, size: {w: NumberLong(3)}}", true);

        assertEquals("{\n  \"_id\": 1,\n  \"name\": \"pen\",\n  \"tags\": [\n    \"a\"\n  ]\n}\n"
                + "{\n  \"_id\": 2,\n  \"size\": {\n    \"w\": NumberLong(3)\n  }\n}",
                controller.serializeSelection(List.of(pen, ink)).replace("\r\n", "\n"));
    }

    @Test
    void aSelectedFieldIsCopiedAsValueTextPathOrField() throws Exception {
        DocumentField ink = new JsonParser2().parseFields("{_id: 2, size: {w: NumberLong(3), unit: 'cm'}}", true);
        DocumentField2 w = ((FieldList) ink.getField("size")).getField("w");
        DocumentField2 unit = ((FieldList) ink.getField("size")).getField("unit");

        assertEquals("NumberLong(3)", controller.formatForCopy(w, DocsCopyTarget.VALUE));
        assertEquals("\"cm\"", controller.formatForCopy(unit, DocsCopyTarget.VALUE));
        assertEquals("cm", controller.formatForCopy(unit, DocsCopyTarget.VALUE_AS_TEXT));
        assertEquals("size.w", controller.formatForCopy(w, DocsCopyTarget.FIELD_PATH));
        assertEquals("\"size.w\" : NumberLong(3)", controller.formatForCopy(w, DocsCopyTarget.FIELD));
    }
}
