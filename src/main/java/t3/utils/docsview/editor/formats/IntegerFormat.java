package t3.utils.docsview.editor.formats;

import app.utils.document.FieldType;

/**
 * A whole number (Int32), for counts such as skip and limit.
 */
public class IntegerFormat extends TypedFormat {

    public IntegerFormat() {
        super(FieldType.NUMBER_INT);
    }
}
