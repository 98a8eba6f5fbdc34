package t3.eldanex.gui.index.options;

import java.util.Optional;

import org.bson.Document;

import app.utils.document.FieldList;
import app.utils.uuid.DocumentConverter;
import t3.utils.CollationException;

/**
 * Checks a collation document the way the index build will read it: a locale, and only options
 * and values the driver's collation accepts.
 */
public final class CollationValidator {

    private CollationValidator() {
    }

    public static Optional<String> validate(FieldList collation) {
        Document document = DocumentConverter.toDocument(collation);
        if (document == null || !(document.get("locale") instanceof String)) {
            return Optional.of("A collation needs a \"locale\", e.g. { \"locale\": \"en\" }.");
        }
        try {
            t3.utils.DocumentConverter.toCollation(document);
            return Optional.empty();
        } catch (CollationException e) {
            return Optional.of(e.getMessage());
        }
    }
}
