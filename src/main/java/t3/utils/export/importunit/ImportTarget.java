package t3.utils.export.importunit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import dbtool.utils.export.ImportConflictMode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;

/**
 * Where an import writes: the MongoDB connection, database and collection, how documents whose
 * _id already exists are treated, and the masking applied on the way in. The import units merge
 * {@link #toMap()} into the top level of their saved map and read the same keys back.
 */
public class ImportTarget {

    private final UUID connectionId;

    private final String targetDatabase;

    private final String targetCollection;

    private final ImportConflictMode insertionMode;

    /** Null until a unit sets one; then saved under "dmUnit". */
    private DataMaskingUnit dataMaskingUnit;

    public ImportTarget(UUID connectionId, String targetDatabase, String targetCollection,
            ImportConflictMode insertionMode) {
        this.connectionId = connectionId;
        this.targetDatabase = targetDatabase;
        this.targetCollection = targetCollection;
        this.insertionMode = insertionMode;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getTargetDatabase() {
        return targetDatabase;
    }

    public String getTargetCollection() {
        return targetCollection;
    }

    public ImportConflictMode getInsertionMode() {
        return insertionMode;
    }

    public DataMaskingUnit getDataMaskingUnit() {
        return dataMaskingUnit;
    }

    public void setDataMaskingUnit(DataMaskingUnit dataMaskingUnit) {
        this.dataMaskingUnit = dataMaskingUnit;
    }

    /**
     * The keys the units' fromMap read: connectionUUID, targetDatabase, targetCollection,
     * insertionMode (the constant's name, read back with valueOf) and dmUnit. Null values are left
     * out, so a reader finds the key missing rather than holding null.
     */
    public Map toMap() {
        Map map = new HashMap();
        if (connectionId != null) {
            map.put("connectionUUID", connectionId.toString());
        }
        map.put("targetDatabase", targetDatabase);
        map.put("targetCollection", targetCollection);
        if (insertionMode != null) {
            map.put("insertionMode", insertionMode.name());
        }
        if (dataMaskingUnit != null) {
            map.put("dmUnit", dataMaskingUnit.toMap());
        }
        return map;
    }
}
