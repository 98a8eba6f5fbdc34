package app.eldanex.gui;

import app.utils.connman.Connection2;
import dbtool.utils.export.CopyMode;
import dbtool.utils.export.ImportConflictMode;
import t3.utils.tree.CollectionInfo;
import t3.utils.tree.DatabaseNode;

/**
 * Holds the settings for one connection pair. Copies are shallow: referenced nodes, connections
 * and the filter are shared, not duplicated.
 */
public class ConnectionSettings implements Cloneable {

    private CollectionInfo savedFilter;
    private CopyMode exportFormat;
    private ImportConflictMode exportTarget;
    String title;
    private boolean locked;
    boolean readOnly;
    boolean compact;
    private DatabaseNode primarySort;
    private Connection2 primaryConnection;
    private DatabaseNode secondarySort;
    private Connection2 secondaryConnection;
    final CollectionCopier owner;

    ConnectionSettings(CollectionCopier owner) {
        this.owner = owner;
        // A new instance starts writable and unlocked, with every reference null.
        this.readOnly = false;
    }

    public boolean isCompact() {
        return compact;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void setSavedFilter(CollectionInfo savedFilter) {
        this.savedFilter = savedFilter;
    }

    public CollectionInfo getSavedFilter() {
        return savedFilter;
    }

    public CopyMode getExportFormat() {
        return exportFormat;
    }

    public void setExportFormat(CopyMode exportFormat) {
        this.exportFormat = exportFormat;
    }

    public ImportConflictMode getExportTarget() {
        return exportTarget;
    }

    public void setExportTarget(ImportConflictMode exportTarget) {
        this.exportTarget = exportTarget;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setPrimarySort(DatabaseNode primarySort) {
        this.primarySort = primarySort;
    }

    public DatabaseNode getPrimarySort() {
        return primarySort;
    }

    public void setPrimaryConnection(Connection2 primaryConnection) {
        this.primaryConnection = primaryConnection;
    }

    public Connection2 getPrimaryConnection() {
        return primaryConnection;
    }

    public void setSecondarySort(DatabaseNode secondarySort) {
        this.secondarySort = secondarySort;
    }

    public DatabaseNode getSecondarySort() {
        return secondarySort;
    }

    public void setSecondaryConnection(Connection2 secondaryConnection) {
        this.secondaryConnection = secondaryConnection;
    }

    /**
     * Does the same as setPrimarySort.
     */
    public void assignPrimarySort(DatabaseNode primarySort) {
        this.primarySort = primarySort;
    }

    public Connection2 getSecondaryConnection() {
        return secondaryConnection;
    }

    /**
     * Copies every field one by one and keeps the same owner. Any field added to this class must
     * also be copied here, or copies will silently drop it.
     */
    protected ConnectionSettings copyState() {
        ConnectionSettings copy = new ConnectionSettings(owner);
        copy.setExportFormat(this.getExportFormat());
        copy.setExportTarget(this.getExportTarget());
        copy.setTitle(this.getTitle());
        copy.setLocked(this.isLocked());
        copy.setReadOnly(this.isReadOnly());
        copy.setPrimarySort(this.getPrimarySort());
        copy.setSavedFilter(this.getSavedFilter());
        copy.setPrimaryConnection(this.getPrimaryConnection());
        copy.setSecondaryConnection(this.getSecondaryConnection());
        copy.setSecondarySort(this.getSecondarySort());
        copy.setCompact(this.isCompact());
        return copy;
    }

    /**
     * Never calls super.clone, so it never throws CloneNotSupportedException even though it is
     * declared.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copyState();
    }
}
