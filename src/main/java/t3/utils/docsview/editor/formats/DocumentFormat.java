package t3.utils.docsview.editor.formats;

import app.utils.document.FieldType;

/**
 * A document typed as shell JSON (the braces may be left out).
 */
public class DocumentFormat extends TypedFormat {

    public DocumentFormat() {
        super(FieldType.OBJECT);
    }
}
