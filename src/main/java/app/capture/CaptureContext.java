/*
 * Carries the settings of one capture run: where to read, the filter, optional write options, and
 * the id, timestamp and future that tie the run to its result. CaptureTaskBuilder creates it after
 * checking the mandatory values. DataCapture.startCapture then stamps a fresh id, timestamp and
 * future before handing it to CaptureRunner and the update converters. Every field is volatile
 * because the context is filled on the caller's thread and read on the capture thread. The
 * Optional fields are raw, so getters with typed results rely on the builder having stored
 * matching types.
 */
package app.capture;

import java.time.LocalDateTime;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.bson.Document;

import app.utils.connman.Connection2;

public class CaptureContext {

    private volatile Connection2 connection;
    private volatile String databaseName;
    private volatile String collectionName;
    private volatile ActionType eventType;

    private volatile NanoTimeId actionId;
    private volatile LocalDateTime timestamp;
    private volatile CompletableFuture future;
    private volatile Document query;
    private volatile boolean readOnly;

    /**
     * This and the other Optional fields are empty when the builder was given no value for them.
     */
    private volatile Optional projection;

    private volatile Optional upsert;

    private volatile Optional ordered;

    private volatile Optional updateType;
    private volatile Optional skip;
    private volatile Optional limit;
    private volatile Optional indexedValue;
    private volatile Optional documentPair;
    private volatile Optional fieldType;

    private volatile Optional bypassValidation;

    /**
     * Package-private, so contexts come from the builder. The Boolean readOnly is unboxed into a
     * boolean field and would throw NullPointerException if null, which the builder rejects
     * beforehand.
     */
    CaptureContext(
            Connection2 connection,
            String databaseName,
            String collectionName,
            ActionType eventType,
            Document query,
            Boolean readOnly,
            Optional projection,
            Optional upsert,
            Optional ordered,
            Optional bypassValidation,
            Optional updateType,
            Optional skip,
            Optional limit,
            Optional indexedValue,
            Optional documentPair,
            Optional fieldType,
            NanoTimeId actionId,
            LocalDateTime timestamp,
            CompletableFuture future
    ) {
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.eventType = eventType;

        this.query = query;
        this.projection = projection;

        this.readOnly = readOnly;

        this.updateType = updateType;

        this.upsert = upsert;
        this.ordered = ordered;
        this.bypassValidation = bypassValidation;

        this.actionId = actionId;
        this.skip = skip;
        this.limit = limit;
        this.indexedValue = indexedValue;
        this.documentPair = documentPair;
        this.fieldType = fieldType;

        this.timestamp = timestamp;
        this.future = future;
    }

    /**
     * Replaces the future; startCapture swaps the builder's already-completed future for the one
     * its caller waits on.
     */
    CaptureContext withFuture(CompletableFuture future) {
        this.future = future;
        return this;
    }

    /**
     * Keeps an id already set through the builder, so startCapture's fresh id only fills a missing
     * one.
     */
    CaptureContext withActionId(NanoTimeId actionId) {
        if (this.actionId == null) {
            this.actionId = actionId;
        }
        return this;
    }

    CaptureContext withTimestamp(LocalDateTime timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public NanoTimeId getActionId() {
        return this.actionId;
    }

    public LocalDateTime getTimestamp() {
        return this.timestamp;
    }

    public Optional<Document> getProjection() {
        return this.projection;
    }

    public Connection2 getConnection() {
        return this.connection;
    }

    public String getDatabaseName() {
        return this.databaseName;
    }

    public String getCollectionName() {
        return this.collectionName;
    }

    public Document getQuery() {
        return this.query;
    }

    public Optional<Boolean> getOrdered() {
        return this.ordered;
    }

    public Optional getUpsert() {
        return this.upsert;
    }

    public Optional getBypassValidation() {
        return this.bypassValidation;
    }

    public ActionType getEventType() {
        return this.eventType;
    }

    public CompletableFuture getFuture() {
        return this.future;
    }

    /**
     * Returns the same Optional as getProjection, only without the type argument.
     */
    public Optional getProjectionOption() {
        return this.projection;
    }

    public Optional<UpdateType> getUpdateType() {
        return this.updateType;
    }

    public Optional getSkip() {
        return this.skip;
    }

    public Optional getLimit() {
        return this.limit;
    }

    public Optional<IndexedValue> getIndexedValue() {
        return this.indexedValue;
    }

    public Optional getFieldType() {
        return this.fieldType;
    }

    public boolean getReadOnly() {
        return this.readOnly;
    }

    /**
     * A plain type check: any instance of NullCaptureContext, which the builder returns on missing
     * input, reports false.
     */
    public boolean isRealContext() {
        return !(this instanceof NullCaptureContext);
    }

    public Optional<DocumentPair> getDocumentPair() {
        return this.documentPair;
    }
}
