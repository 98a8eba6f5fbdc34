/*
 * Identifies one item on a saved connection by connection id, database name and selection name,
 * and turns that triple into plain and styled path labels and into a string map for storage. The
 * connection is not held: each label call looks it up again by id, so labels follow renames and
 * show a placeholder once the connection is removed.
 */
package t3.utils.export.selection;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.ApplyListTask;
import app.utils.connman.ClientSettings;
import app.utils.connman.ConnectionConfig;

public class BaseSelection {
    protected UUID connectionId;
    protected String databaseName;
    protected String selectionName;

    public BaseSelection(UUID connectionId, String databaseName, String selectionName) {
        this.connectionId = connectionId;
        this.databaseName = databaseName;
        this.selectionName = selectionName;
    }

    public String getConnectionName(){
        // A null lookup, meaning the id no longer resolves, gives the placeholder text instead of
        // a name.
        return (getConnection() == null ? "Connection no longer exists" : getConnection().getName());
    }

    public StyledString getStyledLabel() {
        return new StyledString(getConnectionName()).append(" > ")
                .append(ClientSettings.styleDatabase(getConnection(), databaseName)).append(" > ")
                .append(ClientSettings.styleSelection(getConnection(),databaseName, selectionName));
    }

    public String getLabel() {
        return (getConnection() == null ? "Connection no longer exists" : getConnection().getName())
                + " > " + databaseName + " > " + selectionName;
    }

    public String getDisplayLabel() {
        return getLabel();
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getSelectionName() {
        return selectionName;
    }

    public ConnectionConfig getConnection() {
        // Resolves the id through the shared ApplyListTask instance on each call, and callers
        // treat null as a removed connection.
        return ApplyListTask.getInstance().getConnection(connectionId);
    }

    public Map toMap() {
        final Map map = new HashMap();
        // connectionId must be non-null because toString is called on it; it is stored as text so
        // fromMap can parse it back with UUID.fromString.
        map.put("connectionId", connectionId.toString());
        map.put("databaseName", databaseName);
        map.put("selectionName", selectionName);
        return map;
    }

    public static BaseSelection fromMap(Map map) {
        UUID cid = UUID.fromString((String) map.get("connectionId"));
        String db = (String) map.get("databaseName");
        String coll = (String) map.get("selectionName");
        return new BaseSelection(cid, db, coll);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes rather than using instanceof means a CollectionSelection never equals
        // a BaseSelection or a DatabaseSelection that holds the same three values.
        if (o == null || getClass() != o.getClass()) return false;
        BaseSelection that = (BaseSelection) o;
        return Objects.equals(connectionId, that.connectionId) && Objects.equals(databaseName, that.databaseName) && Objects.equals(selectionName, that.selectionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(connectionId, databaseName, selectionName);
    }
}
