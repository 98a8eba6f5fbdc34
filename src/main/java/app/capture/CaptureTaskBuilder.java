/*
 * Collects the inputs of one capture and turns them into a CaptureContext. Connection, database
 * name, collection name, event type, query and read-only flag are mandatory. If any is null, build
 * logs an IllegalArgumentException and returns a NullCaptureContext, which
 * DataCapture.startCapture turns into a failed future. The other inputs are optional and are
 * wrapped with Optional.ofNullable, so leaving out a with-call gives an empty Optional. Setters
 * can be called in any order and repeated; the last value wins.
 */
package app.capture;

import java.time.LocalDateTime;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.document.FieldType;

public class CaptureTaskBuilder {
    private Connection2 connection;
    private String databaseName;
    private String collectionName;
    private ActionType eventType;
    private Document query;
    private Document projection;
    /**
     * Boxed types let null mean "not set": readOnly must be set, while the other boxed fields may
     * stay null.
     */
    private Boolean readOnly;
    private Boolean upsert;
    private Boolean ordered;
    private Boolean bypassValidation;
    private UpdateType updateType;
    private Integer skip;
    private Integer limit;
    private IndexedValue indexedValue;
    private DocumentPair documentPair;
    /**
     * Not required; when left null, DataCapture.startCapture supplies a fresh id.
     */
    private NanoTimeId actionId;
    private FieldType fieldType;

    public CaptureTaskBuilder withActionId(NanoTimeId actionId) {
        this.actionId = actionId;
        return this;
    }

    public CaptureTaskBuilder withConnection(Connection2 conn) {
        this.connection = conn;
        return this;
    }

    public CaptureTaskBuilder withDatabaseName(String name) {
        this.databaseName = name;
        return this;
    }

    public CaptureTaskBuilder withCollectionName(String name) {
        this.collectionName = name;
        return this;
    }

    public CaptureTaskBuilder withEventType(ActionType type) {
        this.eventType = type;
        return this;
    }

    public CaptureTaskBuilder withQuery(Document query) {
        this.query = query;
        return this;
    }

    public CaptureTaskBuilder withProjection(Document projection) {
        this.projection = projection;
        return this;
    }

    public CaptureTaskBuilder withFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
        return this;
    }

    public CaptureTaskBuilder withOrdered(boolean ordered) {
        this.ordered = ordered;
        return this;
    }

    public CaptureTaskBuilder withBypassValidation(boolean bypassValidation) {
        this.bypassValidation = bypassValidation;
        return this;
    }

    public CaptureTaskBuilder withUpsert(boolean upsert) {
        this.upsert = upsert;
        return this;
    }

    public CaptureTaskBuilder withUpdateType(UpdateType updateType) {
        this.updateType = updateType;
        return this;
    }

    /**
     * Passing null leaves the skip unset; DocumentCursor applies skip and limit only when present.
     */
    public CaptureTaskBuilder withSkip(Integer skip) {
        this.skip = skip;
        return this;
    }

    public CaptureTaskBuilder withLimit(Integer limit) {
        this.limit = limit;
        return this;
    }

    public CaptureTaskBuilder withReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        return this;
    }

    public CaptureTaskBuilder withIndexedValue(IndexedValue iv) {
        this.indexedValue = iv;
        return this;
    }

    public CaptureTaskBuilder withDocumentPair(DocumentPair pair) {
        this.documentPair = pair;
        return this;
    }

    /**
     * Checks run in field order and stop at the first null, so only one missing value is logged
     * per call.
     */
    public CaptureContext build() {
        if (connection == null) {
            Logger.error(new IllegalArgumentException("Connection is null"));
            return new NullCaptureContext();
        }
        if (databaseName == null) {
            Logger.error(new IllegalArgumentException("DatabaseName is null"));
            return new NullCaptureContext();
        }
        if (collectionName == null) {
            Logger.error(new IllegalArgumentException("CollectionName is null"));
            return new NullCaptureContext();
        }
        if (eventType == null) {
            Logger.error(new IllegalArgumentException("EventType is null"));
            return new NullCaptureContext();
        }
        if (query == null) {
            Logger.error(new IllegalArgumentException("QueryDocument is null"));
            return new NullCaptureContext();
        }

        if (readOnly == null) {
            Logger.error(new IllegalArgumentException("isAccessControllerReadOnly is null"));
            return new NullCaptureContext();
        }

        // startCapture later replaces this timestamp and the completed future with its own, and
        // keeps actionId only when one was set here.
        return new CaptureContext(
                connection,
                databaseName,
                collectionName,
                eventType,
                query,
                readOnly,                        
                Optional.ofNullable(projection),
                Optional.ofNullable(upsert),
                Optional.ofNullable(ordered),
                Optional.ofNullable(bypassValidation),
                Optional.ofNullable(updateType),
                Optional.ofNullable(skip),
                Optional.ofNullable(limit),
                Optional.ofNullable(indexedValue),
                Optional.ofNullable(documentPair),
                Optional.ofNullable(fieldType),
                actionId,
                LocalDateTime.now(),
                CompletableFuture.completedFuture(null)
        );
    }

}
