/*
 * Holds the editable settings of a MongoDB-to-SQL migration job: the source and target connection
 * ids, the choice between server and file output, the target directory, the SQL format, one type
 * configuration per format and an ordered list of migration units. Most setters, and the methods
 * that remove or move units, fire a change key through the event-notifier base after updating
 * state; the add and insert methods fire nothing. validate gathers titled errors, and
 * confirmDropTables asks once before destructive drops. toMap and fromMap turn the job into a
 * plain map tagged with version 1, and copy is built on that round trip, so anything toMap does
 * not write is lost on copy.
 */
package t3.utils.sqlexport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.sqlexport.EventNotifierBase;
import t3.exceptions.ImportVersionException;
import app.veltavio.SqlFormat;
import t3.utils.ListEditor;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionSettings;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.veltavio.connection.SqlConnection;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.sqlexport.mongomappings.DropOption;

public class SqlExportRequest extends EventNotifierBase {
    private static final int FILE_VERSION = 1;

    /**
     * Random at construction, replaced by the stored id in fromMap, and renewed together with
     * every unit id by regenerateId.
     */
    private UUID jobId;

    private UUID sourceConnectionId;

    private boolean exportToServer;

    private UUID targetConnectionId;

    private String targetDirectoryPath;

    /**
     * Holds the rejected path text and is set and cleared from outside. It is not written by
     * toMap, and validate reports it only for a file export.
     */
    private Optional<String> targetPathError = Optional.empty();

    private SqlFormat targetSqlFormat;

    /**
     * Order matters: the move methods rearrange it, describe prints only the first ten entries,
     * and toMap keeps the same order. Outside code gets only a read-only view of it.
     */
    private final List<MigrationUnit> exportUnits = new ArrayList<>();

    /**
     * Public, but it also has a getter and setter. It is true by default and is persisted under
     * its own key in the map.
     */
    public boolean showIncrementalExecutionOptions;

    // Do not store these
    private ConnectionSettings mongoConnection;
    private SqlConnection targetConnection;

    /**
     * Once true, confirmDropTables returns without showing a dialog. Because toMap saves it, a
     * reloaded job keeps the acceptance.
     */
    private boolean acceptedDropTableWarning;
    /**
     * Keyed by format, with one config for each format from availableMigrationExportFormats. toMap
     * writes only the values, so fromMap rebuilds the keys from each config's own getSqlFormat.
     */
    private Map<SqlFormat, SqlExportConfig> sqlTypeRegistries;

    public SqlExportRequest() {
        this.showIncrementalExecutionOptions = true;
        this.mongoConnection = null;
        this.targetConnection = null;
        this.acceptedDropTableWarning = false;
        this.sqlTypeRegistries = new HashMap();
        this.jobId = UUID.randomUUID();
        this.targetSqlFormat = SqlFormat.MYSQL;
        // The key set is fixed here. fromMap rebuilds the map over this same list of formats.
        final List<SqlFormat> availableSqlFormats = SqlFormat.availableMigrationExportFormats();
        for (final SqlFormat format : availableSqlFormats) {
            this.sqlTypeRegistries.put(format, new SqlExportConfig(format));
        }
    }
    /**
     * Returns the live map rather than a copy, so edits made by a caller change this request.
     */
    public Map getSqlTypeRegistries() {
        return this.sqlTypeRegistries;
    }

    /**
     * The view cannot be modified, but it still reflects units added or removed later.
     */
    public List getExportUnits() {
        return Collections.unmodifiableList(this.exportUnits);
    }

    /**
     * Builds a new list on each call, holding only the units whose isIncludedInJob is true, in
     * list order.
     */
    public List getEnabledExportUnits() {
        return this.exportUnits.stream().filter(MigrationUnit::isIncludedInJob).collect(Collectors.toList());
    }

    /**
     * Unlike remove and the move methods, this method and both insert methods fire no change key.
     */
    public void addExportUnit(final MigrationUnit exportUnit) {
        this.exportUnits.add(exportUnit);
    }

    /**
     * pos follows List.add rules: it must lie between 0 and size inclusive, otherwise an
     * IndexOutOfBoundsException is thrown.
     */
    public void insertExportUnit(final MigrationUnit unit, final int pos) {
        this.exportUnits.add(pos, unit);
    }

    public void insertExportUnits(final List unitList, final int pos) {
        this.exportUnits.addAll(pos, unitList);
    }

    /**
     * Removes only the first unit equal to the argument. It fires the change key even when nothing
     * was removed.
     */
    public void removeExportUnit(final MigrationUnit exportUnit) {
        this.exportUnits.remove(exportUnit);
        this.fire(ExportConfigKey.ExportUnits);
    }

    public void moveExportUnitsBefore(final List pivots, final MigrationUnit moving) {
        ListEditor.moveBefore(this.exportUnits, pivots, moving);
        this.fire(ExportConfigKey.ExportUnits);
    }

    public void moveExportUnitsAfter(final List pivots, final MigrationUnit moving) {
        ListEditor.moveAfter(this.exportUnits, pivots, moving);
        this.fire(ExportConfigKey.ExportUnits);
    }

    public UUID getSourceConnectionId() {
        return this.sourceConnectionId;
    }

    public void setSourceConnectionId(final UUID sourceConnectionId) {
        this.sourceConnectionId = sourceConnectionId;
        this.fire(ExportConfigKey.SourceConnectionId);
    }

    public boolean isExportToServer() {
        return this.exportToServer;
    }

    public void setExportToServer(final boolean exportToServer) {
        this.exportToServer = exportToServer;
        this.fire(ExportConfigKey.ExportToServer);
    }

    public UUID getTargetConnectionId() {
        return this.targetConnectionId;
    }

    public void setTargetConnectionId(final UUID targetConnectionId) {
        this.targetConnectionId = targetConnectionId;
        this.fire(ExportConfigKey.TargetConnectionId);
    }

    public String getTargetDirectoryPath() {
        return this.targetDirectoryPath;
    }

    /**
     * A null argument clears the stored error, with the same effect as clearTargetPathError.
     */
    public void setTargetPathError(final String path) {
        this.targetPathError = Optional.ofNullable(path);
    }

    public void clearTargetPathError() {
        this.targetPathError = Optional.empty();
    }

    /**
     * Does not clear targetPathError, so an error stored for an earlier path is still reported by
     * validate.
     */
    public void setTargetDirectoryPath(final String targetDirectoryPath) {
        this.targetDirectoryPath = targetDirectoryPath;
        this.fire(ExportConfigKey.TargetDirectoryPath);
    }

    public SqlFormat getTargetSqlFormat() {
        return this.targetSqlFormat;
    }

    /**
     * Pushes the new format into each unit's root table type mapper before firing, so the units
     * are already updated when the key is fired. sqlTypeRegistries is left unchanged.
     */
    public void setTargetSqlFormat(final SqlFormat targetSqlFormat) {
        this.targetSqlFormat = targetSqlFormat;
        for (final MigrationUnit unit : this.exportUnits) {
            unit.getMongoSchemaMapping().getRootMapping().getTable().getTypeMapper().setSqlFormat(targetSqlFormat);
        }
        this.fire(ExportConfigKey.TargetSqlFormat);
    }

    public ConnectionSettings getMongoConnection() {
        return this.mongoConnection;
    }

    public void setMongoConnection(final ConnectionSettings mongoConnection) {
        this.mongoConnection = mongoConnection;
    }

    public SqlConnection getTargetConnection() {
        return this.targetConnection;
    }

    public void setTargetConnection(final SqlConnection targetConnection) {
        this.targetConnection = targetConnection;
    }

    /**
     * Where a unit's tables go on the target connection when nothing else is given: the schema
     * public on PostgreSQL, else the connection's database; null without a target connection.
     */
    public String getDefaultTargetDatabase() {
        if (this.targetConnection == null) {
            return null;
        }
        return this.targetConnection.getDialect().isPostgres() ? "public" : this.targetConnection.getDatabaseName();
    }

    public boolean isAcceptedDropTableWarning() {
        return this.acceptedDropTableWarning;
    }

    public void setAcceptedDropTableWarning(final boolean acceptedDropTableWarning) {
        this.acceptedDropTableWarning = acceptedDropTableWarning;
    }

    public boolean isShowIncrementalExecutionOptions() {
        return this.showIncrementalExecutionOptions;
    }

    public void setShowIncrementalExecutionOptions(final boolean showIncrementalExecutionOptions) {
        this.showIncrementalExecutionOptions = showIncrementalExecutionOptions;
    }

    /**
     * Checks the given list, not this.exportUnits, and passes the mongoConnection argument (not
     * the field) to each unit. Errors come in a fixed order: source, then target or directory,
     * then empty list, then unit errors, then the path error. Example: a file export with a blank
     * path and no startable units gives exactly two errors, the directory one and then "No export
     * units".
     */
    public List validate(final MongoConnection mongoConnection, final List startableExportUnits) {
        final List errors = new ArrayList();
        if (this.getSourceConnectionId() == null) {
            errors.add(new TitledText("No source connection provided", "Please select a MongoDB source connection"));
        }
        else if (ConnectionManager.getInstance().findById(this.getSourceConnectionId()) == null) {
            errors.add(new TitledText("Source connection no longer exists",
                    "The source connection set for this Migration to SQL operation is no longer saved in the Connection Manager. Please select a valid MongoDB source connection."));
        }
        // Connection checks run only for a server export, and the directory check only for a file
        // export, so the inactive side is never checked.
        if (this.exportToServer) {
            if (this.getTargetConnectionId() == null) {
                errors.add(new TitledText("No target connection provided", "Please select a SQL target connection"));
            }
            else if (SqlConnectionManager.getInstance().findById(this.getTargetConnectionId()) == null) {
                errors.add(new TitledText("Target connection no longer exists",
                        "The target connection set for this Migration to SQL operation is no longer saved in the SQL Connection Manager. Please select a valid SQL target connection."));
            }
        }
        // isBlank counts null, the empty string and whitespace-only text as missing.
        if (!this.exportToServer && StringUtils.isBlank(this.getTargetDirectoryPath())) {
            errors.add(new TitledText("No target directory path provided", "Please select a target directory path"));
        }
        if (startableExportUnits.isEmpty()) {
            errors.add(new TitledText("No export units", "There are no export units to be run"));
        }
        // An unchecked cast: an element that is not a MigrationUnit throws a ClassCastException
        // during iteration.
        for (final MigrationUnit exportUnit : (List<MigrationUnit>) startableExportUnits) {
            errors.addAll(exportUnit.validate(mongoConnection));
        }
        // Any stored path error is added last, after all unit errors; it counts only for a file
        // export.
        this.targetPathError.filter(path -> !this.exportToServer)
                .ifPresent(path -> errors.add(new TitledText("Target path is not valid", "The path [" + path + "] is not considered as a valid path")));
        return errors;
    }

    /**
     * Returns true without asking if the warning was accepted before, or if every unit, enabled or
     * not, has NO_DROP. Otherwise it shows the caution dialog.
     */
    public boolean confirmDropTables(final Shell shell) {
        if (this.isAcceptedDropTableWarning()) {
            return true;
        }
        boolean hasAnyDrop = false;
        for (final MigrationUnit unit : (List<MigrationUnit>) this.getExportUnits()) {
            if (!unit.getMongoSchemaMapping().getDropOption().equals(DropOption.NO_DROP)) {
                hasAnyDrop = true;
                break;
            }
        }
        if (!hasAnyDrop) {
            return true;
        }
        final int answer = MessageDialogs.open(shell, "Caution!",
                "One of the export units has either the '" + DropOption.DROP.getDescription() + "' or '" + DropOption.DROP_CASCADE.getDescription()
                        + "' option enabled. These options can be destructive!\n\n" + DropOption.DROP.getDescription()
                        + ": If the result of the export will create a table \"X\", then before starting it will try to drop any table named \"X\" that already exists in the target database."
                        + "\n\n" + DropOption.DROP_CASCADE.getDescription()
                        + ": If the result of the export will create a table \"X\", then before starting it will try to drop any table named \"X\" that already exists in the target database."
                        + " Additionally, any other table that references table \"X\" will lose this reference and data may be left in inconsistent state.\n\nDouble check which tables are being dropped to ensure that no information of value will be lost."
                        + " Are you sure you want to continue?",
                4, "migration_to_sql_drop_tables", new String[] { "Yes", "No" }, 0, 1);
        // Index 0 is the first button, "Yes", and it records the acceptance. Any other answer
        // returns false and leaves the flag unset, so the dialog appears again next time.
        if (answer == 0) {
            this.setAcceptedDropTableWarning(true);
            return true;
        }
        return false;
    }

    /**
     * UUIDs are written as strings (or null), the format as its enum name, the units through
     * MigrationUnit.toMap in list order, and the registries as a list in HashMap iteration order.
     * mongoConnection, targetConnection and targetPathError are not written.
     */
    public Map toMap() {
        final Map map = new HashMap();
        map.put("id", uuidToString(this.jobId));
        map.put("version", 1);
        map.put("sourceConnectionId", uuidToString(this.sourceConnectionId));
        map.put("targetConnectionId", uuidToString(this.targetConnectionId));
        map.put("targetDirectoryPath", this.targetDirectoryPath);
        map.put("targetSqlFormat", this.targetSqlFormat.name());
        map.put("exportToServer", this.exportToServer);
        map.put("exportUnits", this.exportUnits.stream().map(MigrationUnit::toMap).collect(Collectors.toList()));
        map.put("acceptedDropTableWarning", this.acceptedDropTableWarning);
        map.put("sqlTypeRegistries", this.sqlTypeRegistries.values().stream().map(SqlExportConfig::toMap).collect(Collectors.toList()));
        map.put("showIncrementalExecutionOptions", this.showIncrementalExecutionOptions);
        return map;
    }

    public static SqlExportRequest fromMap(final Map map) {
        // The value is cast and unboxed, so a missing "version" throws a NullPointerException. Any
        // number other than 1 ends at the ImportVersionException.
        final int version = (Integer) map.get("version");
        if (version == 1) {
            // Starting from a fresh request gives constructor defaults to every optional key that
            // is absent.
            final SqlExportRequest request = new SqlExportRequest();
            if (map.containsKey("id")) {
                request.jobId = parseUuid((String) map.get("id"));
            }
            else {
                request.jobId = UUID.randomUUID();
            }
            request.sourceConnectionId = parseUuid((String) map.get("sourceConnectionId"));
            request.targetConnectionId = parseUuid((String) map.get("targetConnectionId"));
            request.targetDirectoryPath = (String) map.get("targetDirectoryPath");
            // Checked against availableExportFormats, not the migration list. A missing or unknown
            // name falls back to the first enum constant, which need not be MYSQL. Example: with
            // no "targetSqlFormat" key, map.get returns null, noneMatch is true, and values()[0]
            // is used.
            if (SqlFormat.availableExportFormats().stream().noneMatch(sqlFormat -> sqlFormat.name().equals(map.get("targetSqlFormat")))) {
                request.targetSqlFormat = SqlFormat.values()[0];
            }
            else {
                request.targetSqlFormat = SqlFormat.valueOf((String) map.get("targetSqlFormat"));
            }
            // Required: an absent key throws a NullPointerException on unboxing.
            request.exportToServer = (Boolean) map.get("exportToServer");
            if (map.containsKey("acceptedDropTableWarning")) {
                request.acceptedDropTableWarning = (Boolean) map.get("acceptedDropTableWarning");
            }
            // For each current migration format, the first stored config with that format is kept,
            // and a fresh default is used when none matches. Stored configs for formats no longer
            // offered are dropped. Example: stored [MYSQL] with two formats available gives the
            // stored MYSQL config plus a default for the other. Without the key, the constructor's
            // defaults remain.
            if (map.containsKey("sqlTypeRegistries")) {
                final Object obj = map.get("sqlTypeRegistries");
                final List<SqlExportConfig> mapped = ((List<Map>) obj).stream().map(SqlExportConfig::fromMap).collect(Collectors.toList());
                final Map newMap = new HashMap();
                for (final SqlFormat format : SqlFormat.availableMigrationExportFormats()) {
                    boolean notFound = true;
                    for (final SqlExportConfig reg : mapped) {
                        if (reg.getSqlFormat().equals(format)) {
                            newMap.put(reg.getSqlFormat(), reg);
                            notFound = false;
                            break;
                        }
                    }
                    if (notFound) {
                        newMap.put(format, new SqlExportConfig(format));
                    }
                }
                request.sqlTypeRegistries = newMap;
            }
            if (map.containsKey("showIncrementalExecutionOptions")) {
                request.showIncrementalExecutionOptions = (boolean)map.get("showIncrementalExecutionOptions");
            }
            // Units are built with the request passed in. Only after all of them are added does
            // each unit get setMappingOptions, so the registry block above must run first. An
            // absent "exportUnits" key throws a NullPointerException.
            final List<MigrationUnit> mappedUnits = ((List<Map>) map.get("exportUnits")).stream().map(s -> MigrationUnit.fromMap(request, s)).collect(Collectors.toList());
            request.exportUnits.addAll(mappedUnits);
            for (final MigrationUnit mappedUnit : mappedUnits) {
                mappedUnit.setMappingOptions(request.getSqlTypeRegistries());
            }
            return request;
        }
        throw new ImportVersionException("MigrationToSqlJob: invalid file version: " + version);
    }

    private static String uuidToString(final UUID id) {
        if (id == null) {
            return null;
        }
        return id.toString();
    }

    /**
     * Null stays null, while a malformed string makes UUID.fromString throw an
     * IllegalArgumentException.
     */
    private static UUID parseUuid(final String strUuid) {
        if (strUuid == null) {
            return null;
        }
        return UUID.fromString(strUuid);
    }

    /**
     * Keeps the same job id and unit ids. It drops the unstored connections and the path error,
     * and it goes through the same format fallback as fromMap.
     */
    public SqlExportRequest copy() {
        return fromMap(toMap());
    }

    /**
     * Same as copy, but with a fresh job id and renewed unit ids, so it shares no id with the
     * original.
     */
    public SqlExportRequest copyWithNewId() {
        final SqlExportRequest copy = this.copy();
        copy.regenerateId();
        return copy;
    }

    public void regenerateId() {
        this.jobId = UUID.randomUUID();
        for (final MigrationUnit exportUnit : this.exportUnits) {
            exportUnit.renewId();
        }
    }

    public UUID getId() {
        return this.jobId;
    }

    /**
     * Looks up both stored ids in their managers and lets buildDescription handle a lookup that
     * returns null.
     */
    public String describe() {
        return this.buildDescription((ConnectionSettings) ConnectionManager.getInstance().findById(this.getSourceConnectionId()),
                (SqlConnection) SqlConnectionManager.getInstance().findById(this.getTargetConnectionId()));
    }

    /**
     * A null connection prints "<Connection not found>". Each unit line shows "source → target",
     * where the target is the database for a server export or the file path for a file export.
     * Example: with 12 units, 10 lines are printed, then "And more (total 12 exportUnits)".
     */
    public String buildDescription(final ConnectionSettings mongoConnection, final SqlConnection sqlConnection) {
        String result = "Migration to SQL\n\nSource connection (MongoDB):\n\t" + ((mongoConnection == null) ? "<Connection not found>" : mongoConnection.getDisplayName())
                + "\n\n";
        if (this.exportToServer) {
            result = result + "Target connection (SQL):\n\t" + ((sqlConnection == null) ? "<Connection not found>" : sqlConnection.getName());
        }
        else {
            // trimToEmpty prints a null path as an empty string.
            result = result + "Target directory:\n\t" + StringUtils.trimToEmpty(this.targetDirectoryPath);
        }
        result += "\n\nConfiguration:\n";
        final int maxPrinted = 10;
        result += this.exportUnits.stream().limit(maxPrinted)
                .map(unit -> String.format("%s \u2192 %s", unit.getSourceFullName(), this.exportToServer ? unit.getTargetDatabase() : unit.getTargetFilePath()))
                .map(line -> "\t" + line).collect(Collectors.joining("\n"));
        if (this.exportUnits.size() > maxPrinted) {
            result += "\nAnd more (total " + this.exportUnits.size() + " exportUnits)";
        }
        return result;
    }

    /**
     * Example: hint "orders/eu" with suffix "v2" gives "orders/eu_v2.sql", which sanitizes to
     * "orders_eu_v2.sql".
     */
    public static String buildSqlFileName(final String hint, final String suffix) {
        return sanitizeFileName(hint + "_" + suffix + ".sql");
    }

    static String sanitizeFileName(final String sanitized) {
        // Every character other than an ASCII letter, digit, dot or hyphen becomes an underscore,
        // including spaces, slashes and non-ASCII letters, so the result holds no path separators.
        return sanitized.replaceAll("[^a-zA-Z0-9.-]", "_");
    }

    /**
     * Formats that are not Oracle, Sybase or DB2 are always available. Each of those three needs
     * its own license feature.
     */
    public static boolean isFormatAvailable(final SqlFormat format) {
        return (!format.isOracle() || LicenseChecker.hasFeature(LicenseFeature.ORACLE_DB))
                && (!format.isSybase() || LicenseChecker.hasFeature(LicenseFeature.SYBASE_DB))
                && (!format.isDB2() || LicenseChecker.hasFeature(LicenseFeature.DB2));
    }
}
