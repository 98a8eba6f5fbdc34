package t3.utils.pylo.json.writer;

import app.utils.document.DocumentField2;
import app.utils.uuid.DocumentSerializer;
import t3.utils.FormatOptions;

/**
 * Writes a field as shell JSON text (ObjectId("..."), ISODate("..."), NumberLong(...)). The
 * incremental-export registry keeps the last exported value in this form, because the next run
 * splices it into its "$gt" resume filter as it is.
 */
public final class Serializer {

    private static final Serializer INSTANCE = new Serializer();

    private Serializer() {
    }

    public static Serializer getInstance() {
        return INSTANCE;
    }

    /** Appends the field in the given form (its value only, or its dotted path and value). */
    public void serialize(DocumentField2 field, StringBuilder out, FormatOptions options) {
        out.append(new DocumentSerializer().formatter().format(field, options).text);
    }
}
