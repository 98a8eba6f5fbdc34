/*
 * Base for the import units that can be saved and reloaded. Each subclass writes a flat map with a
 * "type" string from toMap and supplies a static fromMap. deserialize picks the subclass by that
 * type string. copy chains toMap and deserialize, so it works only when a subclass's toMap output
 * is accepted by its own fromMap.
 */
package t3.utils.export.importunit;

import java.util.HashMap;
import java.util.Map;

public abstract class ImportUnit {
    protected ImportTarget target;

    public ImportTarget getTarget() {
        return target;
    }

    public void setTarget(ImportTarget target) {
        this.target = target;
    }

    public Map toMap() {
        // A fresh mutable map that subclasses add their entries to.
        Map map = new HashMap();
        return map;
    }

    public abstract String describe();

    public static ImportUnit deserialize(String type, Map m) {

        // When no type is passed, it is taken from the map's "type" entry; if both are missing the
        // call fails with IllegalStateException.
        if (type==null){
            type =(String) m.get("type");
            if (type==null){
                throw new IllegalStateException();
            }
        }
        ImportUnit result;
        if (type.equals("BSONImportUnit")) {
            result = BsonImportUnit.fromMap(m);
        } else if (type.equals("CSVImportUnit")) {
            result = CsvImportUnit.fromMap(m);
        } else if (type.equals("CollectionImportUnit")) {
            result = CollectionImportUnit.fromMap(m);
        } else if (type.equals("JSONImportUnit")) {
            result = JsonImportUnit.fromMap(m);
        } else if (type.equals("SqlImportUnit")) {
            result = SqlImportUnit.fromMap(m);
        } else {
            // Type names not listed above, including "DCSUnit", are rejected with the name as the
            // message.
            throw new IllegalStateException(type);
        }
        return result;
    }

    /**
     * Makes an independent copy by serializing and parsing again; for example a BsonImportUnit is
     * written as "BSONImportUnit" version "2.0.0" and read back through BsonImportUnit.fromMap.
     */
    public ImportUnit copy() {
        return deserialize(null, toMap());
    }
}
