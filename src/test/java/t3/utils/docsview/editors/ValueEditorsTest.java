package t3.utils.docsview.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.document.FieldType;
import t3.utils.docsview.editor.widgets.ValueEditor;

/**
 * The value input of the edit dialogs: what is typed is read as a value of the field's type, and
 * text that is no such value is refused with a message (the dialog then disables Set Value).
 */
class ValueEditorsTest {

    private Shell shell;

    @BeforeEach
    void open() {
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    private ValueEditor typed(FieldType type, String text) {
        ValueEditor editor = ValueEditors.createEditor(type, shell);
        editor.getText().setText(text);
        return editor;
    }

    @Test
    void typedTextBecomesAValueOfTheFieldsType() {
        assertEquals(42, typed(FieldType.NUMBER_INT, " 42 ").result().getValue());
        assertEquals(42L, typed(FieldType.NUMBER_LONG, "42").result().getValue());
        assertEquals(true, typed(FieldType.BOOLEAN, "TRUE").result().getValue());
        assertEquals(new ObjectId("5f1d7f3e9d1c2a0012345678"),
                typed(FieldType.OBJECT_ID, "5f1d7f3e9d1c2a0012345678").result().getValue());
        assertEquals(Date.from(java.time.Instant.parse("2024-05-01T10:00:00Z")),
                typed(FieldType.DATE, "2024-05-01T10:00:00Z").result().getValue());
        assertEquals(new Document("a", 1), typed(FieldType.OBJECT, "{a: 1}").result().getValue());
        assertEquals(List.of(1, "x"), typed(FieldType.ARRAY, "[1, 'x']").result().getValue());
    }

    @Test
    void textThatIsNoValueOfTheTypeIsRefused() {
        ValueEditor number = typed(FieldType.NUMBER_INT, "4x");
        assertNotNull(number.result().getErrorMessage());
        assertNotNull(typed(FieldType.OBJECT_ID, "123").result().getErrorMessage());
        // Shell notation must give a value of the field's own type.
        assertNotNull(typed(FieldType.TIMESTAMP, "NumberLong(3)").result().getErrorMessage());
        assertNull(typed(FieldType.TIMESTAMP, "Timestamp(1700000000, 1)").result().getErrorMessage());
    }

    @Test
    void aValueIsShownInTheNotationItIsReadBackFrom() {
        ValueEditor editor = ValueEditors.createEditor(FieldType.DATE, shell);
        Date date = Date.from(java.time.Instant.parse("2024-05-01T10:00:00Z"));
        editor.setValue(date);
        assertEquals("2024-05-01T10:00:00Z", editor.getText().getText());
        assertEquals(date, editor.result().getValue());
    }
}
