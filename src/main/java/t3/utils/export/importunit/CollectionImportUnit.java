/*
 * Describes an import whose source is an existing collection (CollectionSource) and whose
 * destination is an ImportTarget. toMap writes version "1.0.0", the serialized source and the
 * target's entries in one flat map. fromMap reads that version only. It rebuilds the target, then
 * tries to attach a DataMaskingUnit from "dmUnit". describe resolves the target connection by id
 * for display.
 */
package t3.utils.export.importunit;

import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.ExportSourceType;
import t3.utils.export.source.SerializableExportSource;

import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingContext;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionManager;
import dbtool.utils.export.ImportConflictMode;

public class CollectionImportUnit extends ImportUnit {

    private static final String VERSION = "1.0.0";
    private CollectionSource source;

    /**
     * Sets the protected target field directly instead of calling setTarget.
     */
    public CollectionImportUnit(ImportTarget target, CollectionSource source) {
        this.source = source;
        this.target = target;
    }

    @Override
    public Map toMap() {
        Map result = super.toMap();
        result.put("version", VERSION);
        result.put("type", "CollectionImportUnit");
        // Goes through getSource, so a null source fails here with NullPointerException.
        result.put("source", getSource().toMap());
        result.putAll(target.toMap());
        return result;
    }

    public static CollectionImportUnit fromMap(Map m) {
        String version=  (String) m.get("version");
        if (version.equals("1.0.0")){
            UUID connectionId=null;
            // Without a "connectionUUID" key the target keeps a null connection id.
            if (m.containsKey("connectionUUID")){
                connectionId=UUID.fromString((String) m.get("connectionUUID"));
            }
            String database = (String) m.get("targetDatabase");
            String collectionTarget = (String) m.get("targetCollection");
            // Unlike BsonImportUnit, insertionMode is required here; ImportConflictMode.valueOf
            // fails on a missing or unknown name.
            ImportConflictMode mode=ImportConflictMode.valueOf((String) m.get("insertionMode"));
            CollectionSource source= (CollectionSource) SerializableExportSource.fromMap(ExportSourceType.COLLECTION, (Map) m.get("source"));
            ImportTarget target =new ImportTarget(connectionId,database,collectionTarget,mode);
            // Any failure while restoring the masking unit is only logged, and the target is left
            // without one, so the rest of the unit still loads.
            try {
                DataMaskingUnit dataMaskingUnit = DataMaskingUnit.fromMap(new DataMaskingContext(),(Map) m.get("dmUnit"));
                target.setDataMaskingUnit(dataMaskingUnit);
            } catch (Exception e) {
                Logger.error(e);
            }
            CollectionImportUnit result = new CollectionImportUnit(target,source);
            return result;
        }
        // Versions other than "1.0.0" are rejected with an UnsupportedOperationException that has
        // no message.
        throw new UnsupportedOperationException();
    }

    @Override
    public String describe() {
        MongoConnection connection = (MongoConnection)ConnectionManager.getInstance().findById(target.getConnectionId());

        // The result has the form "Source: <source>\nTarget: db.collection@<connection name>".
        return "Source: " + getSource().toString() + "\n" +
                "Target: " + target.getTargetDatabase() + "." + target.getTargetCollection() + "@" + (connection == null ? "<Connection not found>" : connection.getDisplayName());
    }

    public CollectionSource getSource() {
        return source;
    }

    public void setSource(CollectionSource source) {
        this.source = source;
    }
}
