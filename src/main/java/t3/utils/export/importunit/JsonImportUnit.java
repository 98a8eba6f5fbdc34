package t3.utils.export.importunit;

import java.util.Map;

import dbtool.utils.export.DataSource2;

/**
 * Import unit that reads JSON documents from a file (or the clipboard) into an import target.
 * A file can be validated (parsed and counted) before the import starts. Saved as version
 * "1.0.0" with type "JSONImportUnit".
 */
public class JsonImportUnit extends ImportUnit {

    private static final String VERSION = "1.0.0";
    private final DataSource2 source;
    private final boolean validate;

    public JsonImportUnit(DataSource2 source, ImportTarget target, boolean validate) {
        this.source = source;
        this.target = target;
        this.validate = validate;
    }

    public DataSource2 getSource() {
        return source;
    }

    /** Whether the file is parsed and counted before the import. */
    public boolean shouldValidate() {
        return validate;
    }

    @Override
    public Map toMap() {
        Map result = super.toMap();
        result.put("version", VERSION);
        result.put("type", "JSONImportUnit");
        result.put("source", source.toMap());
        result.put("validate", validate);
        result.putAll(target.toMap());
        return result;
    }

    /** Reads a map written by toMap; other versions are refused. */
    public static JsonImportUnit fromMap(Map m) {
        if (!VERSION.equals(m.get("version"))) {
            throw new UnsupportedOperationException("JSON import unit version " + m.get("version"));
        }
        return new JsonImportUnit(DataSource2.fromMap((Map) m.get("source")), CsvImportUnit.readTarget(m),
                Boolean.TRUE.equals(m.get("validate")));
    }

    @Override
    public String describe() {
        return CsvImportUnit.describe(source, target);
    }
}
