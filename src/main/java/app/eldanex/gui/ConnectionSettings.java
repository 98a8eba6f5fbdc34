/*
 * Holds the copy settings for one source and target pair as plain mutable fields: database nodes
 * and connections on both sides, the source collection, copy and conflict modes, the target name,
 * and flags for data, indexes and apply-to-all. Callers fill it through setters. copyState or
 * clone build a new instance that carries every setting and the same owner. No method checks
 * values, so nulls and empty names pass through as given.
 */
package app.eldanex.gui;

import app.utils.connman.Connection2;
import dbtool.utils.export.CopyMode;
import dbtool.utils.export.ImportConflictMode;
import t3.utils.tree.CollectionInfo;
import t3.utils.tree.DatabaseNode;

/**
 * Holds the settings for one connection pair. Copies are shallow: referenced nodes, connections
 * and the source collection are shared, not duplicated.
 */
public class ConnectionSettings implements Cloneable {

    private CollectionInfo sourceCollection;
    private CopyMode copyMode;
    private ImportConflictMode clashMode;
    /**
     * Package-private, like applyToAll and includeIndexes, so classes in this package may read or
     * write it directly and bypass the setter.
     */
    String targetName;
    private boolean includeData;
    boolean applyToAll;
    boolean includeIndexes;
    private DatabaseNode sourceDatabase;
    private Connection2 sourceConnection;
    private DatabaseNode targetDatabase;
    private Connection2 targetConnection;
    /**
     * Final and passed to every copy, so an instance and all copies made from it stay bound to the
     * same copier.
     */
    final CollectionCopier owner;

    ConnectionSettings(CollectionCopier owner) {
        this.owner = owner;
        // A new instance starts without apply-to-all or documents, with every reference null.
        this.applyToAll = false;
    }

    public boolean isIncludeIndexes() {
        return includeIndexes;
    }

    public void setIncludeIndexes(boolean includeIndexes) {
        this.includeIndexes = includeIndexes;
    }

    public void setSourceCollection(CollectionInfo sourceCollection) {
        this.sourceCollection = sourceCollection;
    }

    public CollectionInfo getSourceCollection() {
        return sourceCollection;
    }

    public CopyMode getCopyMode() {
        return copyMode;
    }

    public void setCopyMode(CopyMode copyMode) {
        this.copyMode = copyMode;
    }

    public ImportConflictMode getClashMode() {
        return clashMode;
    }

    public void setClashMode(ImportConflictMode clashMode) {
        this.clashMode = clashMode;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public boolean isIncludeData() {
        return includeData;
    }

    public void setIncludeData(boolean includeData) {
        this.includeData = includeData;
    }

    public boolean isApplyToAll() {
        return applyToAll;
    }

    public void setApplyToAll(boolean applyToAll) {
        this.applyToAll = applyToAll;
    }

    public void setSourceDatabase(DatabaseNode sourceDatabase) {
        this.sourceDatabase = sourceDatabase;
    }

    public DatabaseNode getSourceDatabase() {
        return sourceDatabase;
    }

    public void setSourceConnection(Connection2 sourceConnection) {
        this.sourceConnection = sourceConnection;
    }

    public Connection2 getSourceConnection() {
        return sourceConnection;
    }

    public void setTargetDatabase(DatabaseNode targetDatabase) {
        this.targetDatabase = targetDatabase;
    }

    public DatabaseNode getTargetDatabase() {
        return targetDatabase;
    }

    public void setTargetConnection(Connection2 targetConnection) {
        this.targetConnection = targetConnection;
    }

    /**
     * Does the same as setSourceDatabase.
     */
    public void assignSourceDatabase(DatabaseNode sourceDatabase) {
        this.sourceDatabase = sourceDatabase;
    }

    public Connection2 getTargetConnection() {
        return targetConnection;
    }

    /**
     * Copies the settings through the setters, one call for each of the eleven setting fields. A
     * field added later needs its own line here, or copies silently keep that field's default,
     * e.g. null or false.
     */
    protected ConnectionSettings copyState() {
        ConnectionSettings copy = new ConnectionSettings(owner);
        copy.setCopyMode(this.getCopyMode());
        copy.setClashMode(this.getClashMode());
        copy.setTargetName(this.getTargetName());
        copy.setIncludeData(this.isIncludeData());
        copy.setApplyToAll(this.isApplyToAll());
        copy.setSourceDatabase(this.getSourceDatabase());
        copy.setSourceCollection(this.getSourceCollection());
        copy.setSourceConnection(this.getSourceConnection());
        copy.setTargetConnection(this.getTargetConnection());
        copy.setTargetDatabase(this.getTargetDatabase());
        copy.setIncludeIndexes(this.isIncludeIndexes());
        return copy;
    }

    /**
     * Never calls Object.clone, so this body never throws the declared CloneNotSupportedException;
     * it returns the copyState result typed as Object.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copyState();
    }
}
