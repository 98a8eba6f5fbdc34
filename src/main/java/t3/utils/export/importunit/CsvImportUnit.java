package t3.utils.export.importunit;

import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnection;
import dbtool.utils.export.DataSource2;
import dbtool.utils.export.ImportConflictMode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingContext;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import t3.utils.export.formatoptions.CsvOptions;

/**
 * Import unit that reads a CSV file (or the clipboard) into an import target, with the CSV
 * options (delimiter, quote) it was set up with. Saved as version "1.0.0" with type
 * "CSVImportUnit".
 */
public class CsvImportUnit extends ImportUnit {

    private static final String VERSION = "1.0.0";
    private final DataSource2 source;
    private final CsvOptions formatOptions;

    public CsvImportUnit(DataSource2 source, CsvOptions formatOptions, ImportTarget target) {
        this.source = source;
        this.formatOptions = formatOptions;
        this.target = target;
    }

    public DataSource2 getSource() {
        return source;
    }

    public CsvOptions getFormatOptions() {
        return formatOptions;
    }

    @Override
    public Map toMap() {
        Map result = super.toMap();
        result.put("version", VERSION);
        result.put("type", "CSVImportUnit");
        result.put("source", source.toMap());
        result.put("formatOptions", formatOptions.toMap());
        result.putAll(target.toMap());
        return result;
    }

    /** Reads a map written by toMap; other versions are refused. */
    public static CsvImportUnit fromMap(Map m) {
        if (!VERSION.equals(m.get("version"))) {
            throw new UnsupportedOperationException("CSV import unit version " + m.get("version"));
        }
        CsvImportUnit unit = new CsvImportUnit(DataSource2.fromMap((Map) m.get("source")),
                CsvOptions.fromMap((Map) m.get("formatOptions")), readTarget(m));
        return unit;
    }

    /** The target keys ImportTarget.toMap merges into a unit's map. */
    static ImportTarget readTarget(Map m) {
        UUID connectionId = m.containsKey("connectionUUID") ? UUID.fromString((String) m.get("connectionUUID")) : null;
        ImportTarget target = new ImportTarget(connectionId, (String) m.get("targetDatabase"),
                (String) m.get("targetCollection"), ImportConflictMode.valueOf((String) m.get("insertionMode")));
        if (m.get("dmUnit") != null) {
            try {
                target.setDataMaskingUnit(DataMaskingUnit.fromMap(new DataMaskingContext(), (Map) m.get("dmUnit")));
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return target;
    }

    @Override
    public String describe() {
        return describe(source, target);
    }

    static String describe(DataSource2 source, ImportTarget target) {
        MongoConnection connection = (MongoConnection) ConnectionManager.getInstance().findById(target.getConnectionId());
        return "Source: " + source.getDisplayName() + "\n"
                + "Target: " + target.getTargetDatabase() + "." + target.getTargetCollection() + "@"
                + (connection == null ? "<Connection not found>" : connection.getDisplayName());
    }
}
