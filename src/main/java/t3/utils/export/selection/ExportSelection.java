/*
 * Wraps one export item that is either a collection selection or a DataSource2 container, chosen
 * by which constructor built it. isCollection tests the collection field, and the accessors branch
 * on it. Collection items get their labels, connection name, status and detail text and read-only
 * check from a live connection lookup, while container items answer with null or with the
 * container's own text. An ExportStatus, enabled and with an empty target from the start, carries
 * per-export state that equals and hashCode leave out. toMap and fromMap store the item under a
 * collection key or a container key.
 */
package t3.utils.export.selection;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import app.utils.connman.ConnectionConfig;
import dbtool.utils.export.DataSource2;
import dbtool.utils.export.ExportNameProvider;

/**
 * A selection to export.
 */
public class ExportSelection implements ExportNameProvider {
    private final ExportStatus state = ExportStatus.createEnabled();
    private CollectionSelection collectionSelection;
    private DataSource2 containerSelection;

    public ExportSelection(CollectionSelection collectionSelection) {
        this.collectionSelection = collectionSelection;
    }

    public ExportSelection(DataSource2 containerSelection) {
        this.containerSelection = containerSelection;
    }

    public boolean isCollection() {
        return collectionSelection != null;
    }

    public CollectionSelection getCollectionSelection() {
        return collectionSelection;
    }

    public DataSource2 getContainerSelection() {
        return containerSelection;
    }


    public String getKindName() {
        final String kind;
        if (isCollection()) {
            kind = "COLLECTION";
        } else {
            // For a container, the kind is whatever name its type reports, in place of the fixed
            // COLLECTION text.
            kind = containerSelection.getType();
        }
        return kind;
    }

    public Map toMap() {
        final Map map = new HashMap();
        if (isCollection()) {
            map.put("collection", collectionSelection.toMap());
        } else {
            map.put("container", containerSelection.toMap());
        }
        return map;
    }

    public static ExportSelection fromMap(Map map) {
        Object coll = map.get("collection");
        // Only a missing or null collection entry selects the container branch, so a map with both
        // keys loads as a collection.
        if (coll == null) {
            return new ExportSelection(DataSource2.fromMap((Map) map.get("container")));
        } else {
            return new ExportSelection(CollectionSelection.fromCollectionMap((Map) coll));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExportSelection that = (ExportSelection) o;
        return Objects.equals(collectionSelection, that.collectionSelection) && Objects.equals(containerSelection, that.containerSelection);
    }

    @Override
    public int hashCode() {
        return Objects.hash(collectionSelection, containerSelection);
    }

    @Override
    public String getLabel() {
        return isCollection() ? collectionSelection.getLabel() : containerSelection.toString();
    }

    public StyledString getStyledLabel() {
        return isCollection() ? collectionSelection.getStyledLabel() : new StyledString(getLabel());
    }

    public String getConnectionName() {
        String connectionName = null;
        if (isCollection()) {
            ConnectionConfig connection = collectionSelection.getConnection();
            if(null == connection){
                // Uses a different placeholder from BaseSelection's connection name, and container
                // items return null.
                connectionName = "Not Connected";
            } else {
                connectionName = connection.getName();
            }
        }
        return connectionName;
    }

    @Override
    public String getDatabaseName() {
        return isCollection() ? collectionSelection.getDatabaseName() : null;
    }

    public String getSelectionName() {
        return isCollection() ? collectionSelection.getSelectionName() : null;
    }

    public String getStatusText() {
        if (collectionSelection == null) {
            return null;
        } else {
            // Non-null only when the connection is gone; otherwise the list shows no status.
            return statusTextFor(collectionSelection.getConnection());
        }
    }

    public String getDetailText() {
        if(collectionSelection == null) {
            return null;
        }else {
            return detailTextFor(collectionSelection.getConnection());
        }
    }


    public String getIconKey() {
        return null;
    }

    public boolean isReadOnly() {
        // Needs a collection item, since it reads the collection selection's connection.
        ConnectionConfig connection = collectionSelection.getConnection();
        if(connection == null){
            return false;
        }
        // True only when the license has the READ_ONLY_LOCK feature and the connection itself is
        // marked read-only. Without the feature every item counts as writable, and so does a
        // missing connection.
        return LicenseChecker.hasFeature(LicenseFeature.READ_ONLY_LOCK) ? connection.isReadOnly() : false;
    }

    /** What a target list shows beside a collection target whose connection is gone. */
    private static String statusTextFor(ConnectionConfig connection) {
        return connection == null ? "Connection no longer exists" : null;
    }

    /** The connection a collection target writes to, with its server. */
    private static String detailTextFor(ConnectionConfig connection) {
        // Describes the connection with describe(true); a removed connection gives no detail text
        // rather than a placeholder.
        return connection == null ? null : connection.describe(true);
    }

    public void setStatusEnabled(boolean enabled) {
        state.setEnabled(enabled);
    }

    public void setStatusTarget(String target) {
        state.setTarget(target);
    }

    public boolean isStatusEnabled() {
        return state.isEnabled();
    }

    public String getStatusTarget() {
        // Returns the empty string when no target was set or when it was set to null.
        return state.getTarget();
    }

}
