/*
 * Pairs one ConnectionInfo with the fields of that source, each flagged as selected or not, and
 * renders the selected fields as prompt text for SourceContext. Equality and hashing depend only
 * on the connection. Copies share the connection but duplicate the field list. toMap flattens the
 * connection's keys and a fieldInfos list into one map, which fromMap reads back.
 */
package t3.eldanex.gui.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class SourceInfo {

    // Fields
    private final ConnectionInfo connection;
    private final List<FieldInfo> fieldInfos;

    // Constructor
    public SourceInfo(ConnectionInfo connection, List<FieldInfo> fieldInfos) {
        this.connection = connection;
        this.fieldInfos = fieldInfos;
    }

    // Getters
    public ConnectionInfo getConnection() {
        return connection;
    }

    public List<FieldInfo> getFieldInfos() {
        return fieldInfos;
    }

    public List<String> getFieldNames() {

        return fieldInfos.stream()
                .map(FieldInfo::getFieldName)
                .toList();
    }


    /**
     * Passing false returns the names of the fields that are left out of the prompt text.
     */
    public List<String> getFieldNamesBySelection(boolean isSelected) {

        return fieldInfos
                .stream()
                .filter(fi -> isSelected == fi.isSelected())
                .map(FieldInfo::getFieldName)
                .toList();
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n\n");
        sb.append("Collection name: ");
        sb.append("\'");
        sb.append(connection.getCollection());
        sb.append("\'");
        sb.append("\nFields: ");
        // Only selected fields appear, joined by a comma with no space. For collection orders with
        // a(String) selected and b(int) deselected, the result is two newlines, then Collection
        // name: 'orders', a newline, and Fields: a(String).
        sb.append(fieldInfos.stream()
                .filter(FieldInfo::isSelected)
                .map(FieldInfo::toString)
                .collect(Collectors.joining(","))
        );

        return sb.toString();
    }


    // Only the connection is compared; the field infos are ignored
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // SourceInfo.
        if (o == null || getClass() != o.getClass()) return false;
        SourceInfo that = (SourceInfo) o;
        if (null == that.getConnection()) {
            return false;
        }
        return connection.equals(that.getConnection());
    }

    @Override
    public int hashCode() {
        // Leaves out the server, which stays consistent with equals because equal connections
        // share these three values.
        return Objects.hash(connection.getConnectionId(), connection.getDatabase(), connection.getCollection());
    }


    public SourceInfo copy() {
        List<FieldInfo> copyOfFieldInfos = new ArrayList<>();
        for (FieldInfo fi : fieldInfos) {
            copyOfFieldInfos.add(fi.copy());
        }
        // The ConnectionInfo is shared because its fields are final, while the FieldInfo copies
        // keep selection changes on the copy away from the original.
        return new SourceInfo(connection, copyOfFieldInfos);
    }

    public Map toMap() {

        Map map = connection.toMap();
        map.put("fieldInfos", fieldInfos.stream()
                .map(FieldInfo::toMap)
                .collect(Collectors.toList())
        );
        return map;
    }

    public static SourceInfo fromMap(Map map) {
        if (null == map || !map.containsKey("fieldInfos")) {
            return null;
        }
        final ConnectionInfo connection = ConnectionInfo.fromMap(map);

        List<Map> fieldInfos = (List<Map>) map.get("fieldInfos");
        // FieldInfo.fromMap gives null for an entry that lacks fieldName or fieldType, and the
        // list built by toList cannot be modified.
        final List<FieldInfo> fieldInfoList = fieldInfos.stream()
                .map(FieldInfo::fromMap)
                .toList();

        return new SourceInfo(connection, fieldInfoList);
    }

}
