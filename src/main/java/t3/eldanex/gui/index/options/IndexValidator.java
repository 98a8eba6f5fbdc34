package t3.eldanex.gui.index.options;

import java.util.List;
import java.util.Optional;

import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldList;
import t3.utils.connman.version.ServerVersion;

/**
 * Checks the index JSON dialog's two documents before they reach the server: the key document
 * and the general options.
 */
public final class IndexValidator {

    private static final List<String> FLAGS = List.of("unique", "sparse", "background", "hidden");

    private IndexValidator() {
    }

    /**
     * At least one key; each key's value an index type the server version knows (1, -1, "text",
     * "hashed", "2dsphere", "2d"...).
     */
    public static Optional<String> validate(DocumentField keys, ServerVersion version) {
        if (keys == null || keys.getChildren().isEmpty()) {
            return Optional.of("No fields are given for the index.");
        }
        for (DocumentField2 key : (List<DocumentField2>) keys.getChildren()) {
            if (IndexType.fromValue(key.getValue(), version) == null) {
                return Optional.of("The index type of field \"" + key.getName() + "\" is not valid: " + key.getValue());
            }
        }
        return Optional.empty();
    }

    /** Types of the general options: name, flags, TTL and partial filter. */
    public static Optional<String> validate(DocumentField options) {
        if (options == null) {
            return Optional.empty();
        }
        DocumentField2 name = options.getField("name");
        if (name != null && !(name.getValue() instanceof String)) {
            return Optional.of("The value of \"name\" must be a String.");
        }
        for (String flag : FLAGS) {
            DocumentField2 f = options.getField(flag);
            if (f != null && !(f.getValue() instanceof Boolean)) {
                return Optional.of("The value of \"" + flag + "\" must be true or false.");
            }
        }
        DocumentField2 ttl = options.getField("expireAfterSeconds");
        if (ttl != null && (!(ttl.getValue() instanceof Integer || ttl.getValue() instanceof Long)
                || ((Number) ttl.getValue()).longValue() < 0)) {
            return Optional.of("The value of \"expireAfterSeconds\" must be a whole number of seconds, 0 or more.");
        }
        DocumentField2 filter = options.getField("partialFilterExpression");
        if (filter != null && !(filter instanceof FieldList)) {
            return Optional.of("The value of \"partialFilterExpression\" must be a Document.");
        }
        return Optional.empty();
    }
}
