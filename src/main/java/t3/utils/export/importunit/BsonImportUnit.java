/*
 * Holds one BSON file import: a file source, format options, a list of FormatOption descriptors
 * and the ImportTarget inherited from ImportUnit. toMap flattens all of it into one map, with the
 * target's own entries merged in at the top level. fromMap rebuilds a unit from such a map. For
 * version "1.0.0" it restores only source, options and descriptors. For "2.0.0" it also rebuilds
 * the target from connectionUUID, targetDatabase, targetCollection and insertionMode. describe
 * resolves the target connection through the ConnectionManager singleton for display.
 */
package t3.utils.export.importunit;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import dbtool.utils.export.DataSource;
import dbtool.utils.export.FileDataSource;
import dbtool.utils.export.ImportConflictMode;
import t3.utils.export.formatoptions.FormatOption;
import t3.utils.export.formatoptions.FormatOptions;
import t3.common.ImportVersionException;
import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionManager;

public class BsonImportUnit extends ImportUnit {

    private static final String VERSION = "2.0.0";
    /**
     * Default used only by the no-argument constructor; the three-argument constructor replaces it
     * with whatever it is given.
     */
    private FormatOptions options = new FormatOptions(null);
    /**
     * Raw list whose elements must be FormatOption instances, because toMap and describe cast each
     * element to that type.
     */
    private List descriptors;
    private FileDataSource source;

    public BsonImportUnit() {
        this.source = null;
        this.descriptors = new ArrayList<>();
    }

    /**
     * Turns the path into a FileDataSource with FileDataSource.fromPath and passes it on to the
     * main constructor.
     */
    public BsonImportUnit(Path pathToImport, FormatOptions options, List args) {
        this(FileDataSource.fromPath(pathToImport), options, args);
    }

    public BsonImportUnit(FileDataSource source, FormatOptions options, List args) {
        this.source = source;
        this.options = options;
        // The list is kept by reference, and getDescriptors hands out that same list, so changes
        // made through either are seen by toMap and describe.
        this.descriptors = args;
    }

    public FormatOptions getOptions() {
        return options;
    }

    public void setOptions(FormatOptions options) {
        this.options = options;
    }

    public List getDescriptors() {
        return descriptors;
    }

    public boolean hasBom() {
        return options.hasBom();
    }

    @Override
    public Map toMap() {
        Map result = super.toMap();
        result.put("version", VERSION);
        result.put("type", "BSONImportUnit");

        // With no source the "source" key is left out of the map entirely rather than stored as
        // null.
        if (source != null) {
            result.put("source", source.toMap());
        }
        result.put("options", options.toMap());

        List list = new ArrayList();
        for (FormatOption descriptor : (List<FormatOption>) descriptors) {
            list.add(descriptor.toMap());
        }

        result.put("sourceTargetDescriptors", list);
        result.putAll(target.toMap());
        return result;
    }

    public static BsonImportUnit fromMap(Map m) {
        // The "version" entry must be present, since equals is called on it directly.
        String version = (String) m.get("version");

        // Version 1.0.0 maps carry no target, so the returned unit has a null target until
        // setTarget is called.
        if (version.equals("1.0.0")) {
            FileDataSource dataSource = FileDataSource.fromMap((Map) m.get("source"));
            FormatOptions formatOptions = FormatOptions.fromMap((Map) m.get("options"));
            List list = new ArrayList();

            for (Map aMap : (List<Map>) m.get("sourceTargetDescriptors")) {
                list.add(FormatOption.fromMap(aMap));
            }

            BsonImportUnit result = new BsonImportUnit(dataSource, formatOptions, list);
            return result;
        } else if (version.equals("2.0.0")) {
            FileDataSource dataSource = FileDataSource.fromMap((Map) m.get("source"));
            FormatOptions formatOptions = FormatOptions.fromMap((Map) m.get("options"));
            List list = new ArrayList();

            for (Map aMap : (List<Map>) m.get("sourceTargetDescriptors")) {
                list.add(FormatOption.fromMap(aMap));
            }

            BsonImportUnit result = new BsonImportUnit(dataSource, formatOptions, list);

            // insertionMode and connectionUUID are both optional here; a missing key leaves that
            // part of the ImportTarget null.
            ImportConflictMode mode = null;
            if (m.get("insertionMode") != null) {
                mode = ImportConflictMode.valueOf((String) m.get("insertionMode"));
            }

            UUID connectionUUID = null;
            if (m.get("connectionUUID") != null) {
                connectionUUID = UUID.fromString((String) m.get("connectionUUID"));
            }

            ImportTarget target = new ImportTarget(connectionUUID, (String) m.get("targetDatabase"), (String) m.get("targetCollection"), mode);

            result.setTarget(target);

            return result;
        }

        // Any other version string, for example "3.0.0", ends the load with
        // ImportVersionException.
        throw new ImportVersionException("BSONImportUnit: invalid file version: " + version);
    }

    @Override
    public String describe() {
        // Builds one line naming the target connection (or "<Connection not found>"), one line for
        // the source, then one "Import as:" entry per descriptor.
        StringBuilder builder = new StringBuilder();
        builder.append("Target Connection: ");
        MongoConnection con = (MongoConnection) ConnectionManager.getInstance().findById(target.getConnectionId());
        builder.append(con == null ? "<Connection not found>" : con.getDisplayName());
        builder.append("\n");

        builder.append("Source: " + (source == null ? "undefined" : source.toString()) + "\n");

        Iterator iterator = descriptors.iterator();

        while (iterator.hasNext()) {
            FormatOption desc = (FormatOption) iterator.next();
            builder.append("Import as: " + desc.toString());
        }

        return builder.toString();
    }

    public DataSource getSource() {
        return source;
    }

    public void setSource(FileDataSource source) {
        this.source = source;
    }
}
