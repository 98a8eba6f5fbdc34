package dbtool.utils.export;

import java.util.Map;

/**
 * A data source that is saved with an import or export task (a file or the clipboard): it has a
 * name to show and a type id, and writes itself to a map that {@link #fromMap(Map)} reads back.
 */
public abstract class DataSource2 implements DataSource {

    public abstract String getDisplayName();

    /** The "typeId" the map is saved under. */
    public abstract String getType();

    public abstract Map toMap();

    /**
     * Reads a map written by {@link #toMap()}; null for a null map or an unknown type id.
     */
    public static DataSource2 fromMap(Map map) {
        if (map == null) {
            return null;
        }
        Object typeId = map.get("typeId");
        if (FileDataSource.typeId().equals(typeId)) {
            return FileDataSource.fromMap(map);
        }
        if (ClipboardImportSource.typeId().equals(typeId)) {
            return ClipboardImportSource.fromMap(map);
        }
        return null;
    }
}
