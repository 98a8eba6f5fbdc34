package t3.eldanex.gui.collection;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import org.bson.BsonDocument;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection;

/**
 * The document validation settings of a collection: the validator (a query document, empty for
 * none), the level ("strict" or "moderate") and the action ("error" or "warn"). Read from and
 * written to the collection's options; loadError tells why reading them failed.
 */
public class ValidatorInfo {

    public static final String DEFAULT_LEVEL = "strict";
    public static final String DEFAULT_ACTION = "error";

    public BsonDocument validator = new BsonDocument();
    public String validationLevel = DEFAULT_LEVEL;
    public String validationAction = DEFAULT_ACTION;
    public Throwable loadError;

    /** No validator, with the server's default level and action. */
    public boolean isDefault() {
        return validator.isEmpty() && DEFAULT_LEVEL.equals(validationLevel) && DEFAULT_ACTION.equals(validationAction);
    }

    public boolean isSameAs(ValidatorInfo other) {
        return other != null && Objects.equals(validator, other.validator)
                && Objects.equals(validationLevel, other.validationLevel)
                && Objects.equals(validationAction, other.validationAction);
    }

    /**
     * The value the supplier gives, or the default when it fails (a server error, a closed
     * connection); the failure is logged.
     */
    public static <T> T supplyOrDefault(Supplier<T> supplier, T defaultValue) {
        try {
            return supplier.get();
        } catch (RuntimeException e) {
            Logger.warn(e, "reading validation settings failed");
            return defaultValue;
        }
    }

    /** The validator of the collection, when it has a non-empty one. */
    public static Optional<Document> findValidator(MongoDatabase database, String collectionName) {
        Document info = database.listCollections().filter(new Document("name", collectionName)).first();
        if (info == null)
            return Optional.empty();
        Document options = info.get("options", Document.class);
        Document validator = options == null ? null : options.get("validator", Document.class);
        return validator == null || validator.isEmpty() ? Optional.empty() : Optional.of(validator);
    }

    /** True when some collection of the database has a validator. */
    public static boolean hasValidator(Connection connection, String databaseName) {
        MongoDatabase database = connection.getDatabase(databaseName);
        for (String name : database.listCollectionNames().into(new ArrayList<>())) {
            if (findValidator(database, name).isPresent())
                return true;
        }
        return false;
    }

    public static boolean hasValidatorForCollection(Connection connection, String databaseName, String collectionName) {
        return findValidator(connection.getDatabase(databaseName), collectionName).isPresent();
    }
}
