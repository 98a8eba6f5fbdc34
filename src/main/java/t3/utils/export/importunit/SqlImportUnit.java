/*
 * Describes migrating one SQL table into one MongoDB collection. The source side is a connection
 * id, catalog, schema and table, a list of FieldSpec column mappings and RowToDocumentOptions; the
 * destination is the inherited ImportTarget. validate gathers user-facing problems into a list
 * instead of throwing. describe and the isSource checks resolve the source connection through the
 * SqlConnectionManager singleton. toMap writes version 2, and fromMap reads both version 1 and
 * version 2 maps.
 */
package t3.utils.export.importunit;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingContext;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import app.eldanex.gui.AppWindow;
import t3.common.ImportVersionException;
import app.veltavio.FieldTypes;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.mapping.FieldMapping;
import t3.veltavio.conversion.RowToDocumentOptions;
import app.utils.connman.ConnectionContext;
import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionManager;
import app.utils.connman.SqlConnectionManager;
import dbtool.utils.export.ImportConflictMode;
import t3.utils.Identifiers;

public class SqlImportUnit extends ImportUnit {

    private final static int VERSION = 2;

    /**
     * Id looked up in SqlConnectionManager; stays null until a source is chosen, which validate
     * reports.
     */
    private UUID sourceConnectionId;
    private String sourceCatalog;
    private String sourceSchema;
    private String sourceTable;
    /**
     * Null means no table mapping has been chosen yet; validate reports that as an incomplete
     * configuration.
     */
    private List<FieldSpec> fieldSpecs;
    /**
     * Default options for a unit built directly; fromMap replaces them with the stored ones.
     */
    private RowToDocumentOptions rowOptions = new RowToDocumentOptions();

    public UUID getSourceConnectionId() {
        return sourceConnectionId;
    }

    public void setSourceConnectionId(UUID sourceConnectionId) {
        this.sourceConnectionId = sourceConnectionId;
    }

    public String getSourceCatalog() {
        return sourceCatalog;
    }

    public void setSourceCatalog(String sourceCatalog) {
        this.sourceCatalog = sourceCatalog;
    }

    public String getSourceSchema() {
        return sourceSchema;
    }

    public void setSourceSchema(String sourceSchema) {
        this.sourceSchema = sourceSchema;
    }

    public String getSourceTable() {
        return sourceTable;
    }

    public void setSourceTable(String sourceTable) {
        this.sourceTable = sourceTable;
    }

    /**
     * Each FieldMapping is copied into a new FieldSpec, so later changes to the caller's list or
     * mappings do not reach this unit; null clears the specs.
     */
    public void setFieldSpecs(List list) {
        if (list == null) {
            fieldSpecs = null;
        } else {
            fieldSpecs = ((List<FieldMapping>) list).stream().map(FieldSpec::new).collect(Collectors.toList());
        }
    }

    public RowToDocumentOptions getRowOptions() {
        return rowOptions;
    }

    public void setRowOptions(RowToDocumentOptions rowOptions) {
        this.rowOptions = rowOptions;
    }

    /**
     * These four target accessors need a target to be set and fail with NullPointerException
     * otherwise.
     */
    public UUID getTargetConnectionId() {
        return getTarget().getConnectionId();
    }

    public String getTargetDatabase() {
        return getTarget().getTargetDatabase();
    }

    public String getTargetCollection() {
        return getTarget().getTargetCollection();
    }

    public ImportConflictMode getInsertionMode() {
        return getTarget().getInsertionMode();
    }

    public List getFieldSpecs() {
        // Returns a new list on each call, so callers cannot change the stored specs; null is
        // passed through unchanged.
        if (fieldSpecs == null) {
            return null;
        } else {
            return new ArrayList(fieldSpecs);
        }
    }

    @Override
    public String describe() {
        // A connection id that is no longer registered shows as "<Connection not found>" rather
        // than failing.
        SqlConnection sqlConnection = (SqlConnection) SqlConnectionManager.getInstance().findById(getSourceConnectionId());
        MongoConnection targetConnection = (MongoConnection) ConnectionManager.getInstance().findById(getTargetConnectionId());
        return "Migration from SQL\n"
                + "\n"
                + "Source:\n"
                + "\t" + FieldTypes.joinNames(getSourceCatalog(), getSourceSchema()) + "." + getSourceTable() + "@" + (sqlConnection == null ? "<Connection not found>" : sqlConnection.getName()) + "\n"
                + "\n"
                + "Target:\n"
                + "\t" + getTargetDatabase() + "." + getTargetCollection() + "@" + (targetConnection == null ? "<Connection not found>" : targetConnection.getDisplayName());
    }

    /**
     * Runs every check and returns all issues found; an empty list means the unit passed. The
     * checks cover the source connection and its restrictions, the table, the target connection,
     * the database and collection names, name conflicts and the presence of field specs.
     */
    public List validate(ConnectionContext connectionContext) {
        List<ValidationIssue> result = new ArrayList<>();
        if (this.getSourceConnectionId() == null) {
            result.add(new ValidationIssue("No source connection provided", "Please select a source SQL server"));
        } else {
            SqlConnection sourceSqlConnection = (SqlConnection) SqlConnectionManager.getInstance().findById(this.getSourceConnectionId());
            if (sourceSqlConnection == null) {
                result.add(new ValidationIssue("Source connection not found", "The source connection set for this import operation is no longer saved in the connection manager. Please select a valid SQL target connection."));
            } else {
                // Each restriction string reported by the manager becomes its own issue.
                List<String> restrictions = SqlConnectionManager.getInstance().getRestrictions(getSourceConnectionId());
                for (String restriction : restrictions) {
                    result.add(new ValidationIssue("SQL Connection Restriction", restriction));
                }
            }
        }
        // A table name is required, together with at least one of catalog or schema: catalog "",
        // schema "dbo", table "orders" passes, while an empty catalog and schema fail even with a
        // table.
        if ((Strings.isNullOrEmpty(this.sourceCatalog) && Strings.isNullOrEmpty(this.sourceSchema)) || Strings.isNullOrEmpty(this.sourceTable)) {
            result.add(new ValidationIssue("No source table provided", "Please specify the source table"));
        }
        if (this.getTargetConnectionId() == null) {
            result.add(new ValidationIssue("No target connection provided", "Please select a target MongoDB server"));
        }
        // The name validators return lists of messages, and each message becomes a separate issue.
        for (String error : (List<String>) Identifiers.validateDatabaseName(this.getTargetDatabase())) {
            result.add(new ValidationIssue("Invalid database name", error));
        }
        for (String error : (List<String>) Identifiers.validateCollectionName(this.getTargetCollection())) {
            result.add(new ValidationIssue("Invalid collection name", error));
        }
        // The conflict check uses the given connection context, so its result depends on what that
        // context can see of the target server.
        Identifiers.findCollectionNameConflict(connectionContext, this.getTargetDatabase(), this.getTargetCollection()).ifPresent(s -> result.add(new ValidationIssue("Invalid collection name", s)));
        // Here the target is looked up through the application window's connection manager,
        // whereas describe uses the ConnectionManager singleton.
        MongoConnection mongoConnection = (MongoConnection) AppWindow.getInstance().getConnectionApp().getConnectionManager().findById(this.getTargetConnectionId());
        if (mongoConnection == null) {
            result.add(new ValidationIssue("Target connection not found", "The target connection set for this import operation is no longer saved in the connection manager. Please select a valid MongoDB target connection."));
        }
        if (fieldSpecs == null) {
            result.add(new ValidationIssue("Incomplete configuration", "This configuration is incomplete. Please make sure that you have selected a source table"));
        }
        return result;
    }

    public boolean isSourceOracle() {
        // Each of these dialect checks returns false when the source connection cannot be found.
        SqlConnection sqlConnection = (SqlConnection) SqlConnectionManager.getInstance().findById(sourceConnectionId);
        return sqlConnection != null && sqlConnection.getDialect().isOracle();
    }

    public boolean isSourceSybase() {
        SqlConnection sqlConnection = (SqlConnection) SqlConnectionManager.getInstance().findById(sourceConnectionId);
        return sqlConnection != null && sqlConnection.getDialect().isSybase();
    }

    public boolean isSourceDb2() {
        SqlConnection sqlConnection = (SqlConnection) SqlConnectionManager.getInstance().findById(sourceConnectionId);
        return sqlConnection != null && sqlConnection.getDialect().isDB2();
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        // Always writes version 2; the target's entries are merged at the top level, so a target
        // must be set.
        map.put("version", VERSION);
        map.put("type", "SqlImportUnit");
        map.put("sourceSqlConnectionId", uuidToString(sourceConnectionId));
        map.put("sourceCatalog", sourceCatalog);
        map.put("sourceSchema", sourceSchema);
        map.put("sourceTableName", sourceTable);
        map.put("rowToDocumentOptions", rowOptions.toMap());
        map.putAll(target.toMap());
        // The "fieldSpecs" key is left out when specs are null, so a reload keeps them null.
        if (fieldSpecs != null) {
            map.put("fieldSpecs", fieldSpecs.stream().map(FieldSpec::toMap).collect(Collectors.toList()));
        }
        return map;
    }

    public static SqlImportUnit fromMap(Map m) {
        // The version must be present as an Integer; the cast unboxes it and fails if it is
        // missing.
        int version = (int) m.get("version");
        SqlImportUnit result = new SqlImportUnit();
        result.setSourceConnectionId(parseUuid((String) m.get("sourceSqlConnectionId")));
        result.setSourceCatalog((String) m.get("sourceCatalog"));
        result.setSourceSchema((String) m.get("sourceSchema"));
        result.setSourceTable((String) m.get("sourceTableName"));
        result.setRowOptions(RowToDocumentOptions.fromMap((Map) m.get("rowToDocumentOptions")));
        // Specs are restored only when the entry is a list, and they pass through setFieldSpecs,
        // which copies each one into a new FieldSpec.
        if (m.get("fieldSpecs") instanceof List) {
            result.setFieldSpecs(((List<Map>) m.get("fieldSpecs")).stream().map(FieldSpec::fromMap).collect(Collectors.toList()));
        }
        ImportTarget importTarget;
        // Version 1 maps used the keys "targetMongoConnectionId" and "documentInsertionMode";
        // version 2 uses "connectionUUID" and "insertionMode", in both cases with a required
        // conflict mode.
        if (version == 1) {
            importTarget = new ImportTarget(parseUuid((String) m.get("targetMongoConnectionId")), (String) m.get("targetDatabase"), (String) m.get("targetCollection"), ImportConflictMode.valueOf((String) m.get("documentInsertionMode")));
        } else if (version == 2) {
            UUID connectionUUID = null;
            if (m.containsKey("connectionUUID")) {
                connectionUUID = UUID.fromString((String) m.get("connectionUUID"));
            }
            importTarget = new ImportTarget(connectionUUID, (String) m.get("targetDatabase"), (String) m.get("targetCollection"), ImportConflictMode.valueOf((String) m.get("insertionMode")));
        } else {
            // The source fields are already parsed at this point, but any version other than 1 or
            // 2 still ends the load with ImportVersionException.
            throw new ImportVersionException("SqlImportUnit: invalid file version: " + version);
        }
        DataMaskingUnit dataMaskingUnit;
        // If the stored masking unit cannot be read, the failure is logged and a default unit for
        // the target database and collection is used, so the target always gets one.
        try {
            dataMaskingUnit = DataMaskingUnit.fromMap(new DataMaskingContext(), (Map) m.get("dmUnit"));
        } catch (Exception e) {
            Logger.error(e);
            dataMaskingUnit = DataMaskingUnit.createDefault(new DataMaskingContext(), importTarget.getTargetDatabase(), importTarget.getTargetCollection());
        }
        importTarget.setDataMaskingUnit(dataMaskingUnit);
        result.setTarget(importTarget);
        return result;
    }

    /**
     * Lets a null id be saved as a null entry instead of failing.
     */
    private static String uuidToString(UUID uuid) {
        if (uuid == null) {
            return null;
        } else {
            return uuid.toString();
        }
    }

    /**
     * A null string gives a null id; a malformed string throws IllegalArgumentException from
     * UUID.fromString.
     */
    private static UUID parseUuid(String s) {
        if (s == null) {
            return null;
        } else {
            return UUID.fromString(s);
        }
    }
}
