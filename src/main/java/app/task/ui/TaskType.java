/*
 * Lists the kinds of task the UI handles. Each constant has a type key, a display description, an
 * optional license feature, an optional icon and a set of options. A static map, built once when
 * the class loads, turns a key back into its constant through fromType. The options drive
 * ignoreReadOnly and ignoreIdFieldProjectedOut, while the license feature decides whether the
 * current license allows the task. That check is made either directly or through a check given the
 * main window's shell.
 */
package app.task.ui;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import app.eldanex.gui.AppWindow;
import app.sharing.IconDescribed;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.gui.icons.IconKey;

public enum TaskType implements IconDescribed {
    COLLECTION_IMPORT("collectionImport", "Collection Import", LicenseFeature.IMPORT_FROM_ANOTHER_COLLECTION, IconKey.TaskImport, EnumSet.of(TaskOption.IMPORTS_DATA)),
    CSV_IMPORT("csvImport", "CSV Import", LicenseFeature.IMPORT_FROM_CSV, IconKey.TaskImport, EnumSet.of(TaskOption.IMPORTS_DATA)),
    DCS("dcs", "Data Compare & Sync", LicenseFeature.COMPARE_AND_SYNC, IconKey.DCS, EnumSet.of(TaskOption.DEFAULT)),
    JSON_IMPORT("jsonImport", "JSON Import", LicenseFeature.IMPORT_FROM_JSON, IconKey.TaskImport, EnumSet.of(TaskOption.IMPORTS_DATA)),
    SQL_IMPORT("sqlImport", "SQL Import", LicenseFeature.SQL_IMPORT, IconKey.TaskImport, EnumSet.of(TaskOption.IMPORTS_DATA)),
    MIGRATION_FROM_SQL("migrationFromSql", "SQL → MongoDB Migration", LicenseFeature.SQL_MIGRATION, IconKey.SQLMigration, EnumSet.of(TaskOption.IMPORTS_DATA)),
    MIGRATION_TO_SQL("migrationToSql", "MongoDB → SQL Migration", LicenseFeature.SQL_MIGRATION, IconKey.SQLMigration, EnumSet.of(TaskOption.EXPORTS_DATA)),
    BSON_FOLDER_IMPORT("bsonFolderImport", "BSON Import - mongodump folder", LicenseFeature.IMPORT_FROM_MONGODUMP_FOLDER, IconKey.TaskImport, EnumSet.of(TaskOption.IMPORTS_DATA)),
    BSON_ARCHIVE_IMPORT("bsonArchiveImport", "BSON Import - mongodump archive", LicenseFeature.IMPORT_FROM_MONGODUMP_ARCHIVE, IconKey.TaskImport, EnumSet.of(TaskOption.IMPORTS_DATA)),
    /**
     * A null license feature makes canBeUsedWithCurrentLicense return true without any check, and
     * a null icon makes getIcon return null.
     */
    FAILED_TO_LOAD("failedToLoad", "Failed to load", null, null, EnumSet.of(TaskOption.DEFAULT)),
    EXPORT("export", "Export", null, IconKey.TaskExport, EnumSet.of(TaskOption.EXPORTS_DATA)),
    RESCHEMA("reschema", "Reschema", LicenseFeature.RESCHEMA, IconKey.ReschemaTreeIcon, EnumSet.of(TaskOption.EXPORTS_DATA, TaskOption.IMPORTS_DATA, TaskOption.IGNORES_ID_PROJECTED_OUT)),
    DATA_MASKING("dataMasking", "Data Masking", LicenseFeature.DATA_MASKING, IconKey.DataMaskingTreeIcon, EnumSet.of(TaskOption.EXPORTS_DATA, TaskOption.IMPORTS_DATA, TaskOption.IGNORES_ID_PROJECTED_OUT)),
    INTELLISHELL_SCRIPT("intelliShellScript", "IntelliShell Script", LicenseFeature.INTELLISHELL_SCRIPT_TASK, IconKey.IntelliShellTreeIcon, EnumSet.of(TaskOption.DEFAULT)),


    /**
     * These two constants have an empty description, so getDescription returns an empty string for
     * them.
     */
    FOLDER("folder", "", null, IconKey.OpenConnectionsTreeFolder, EnumSet.of(TaskOption.DEFAULT)),
    LOCALRESOURCESNODE("localResourcesNode", "", null, IconKey.LocalFolder, EnumSet.of(TaskOption.DEFAULT)),
    ;

    /**
     * Keyed by type string. The static block below runs after every constant is built, so all of
     * them are present before fromType can be called. All keys declared here are distinct; a
     * duplicate would overwrite the earlier constant.
     */
    static final Map taskTypeMap = new HashMap();

    static {
        for (TaskType x: values())
            taskTypeMap.put(x.type, x);
    }

    private final String type;
    private final String description;
    private final IconKey icon;
    private final LicenseFeature appFeature;
    /**
     * This is a raw EnumSet; the queries below call contains on it with TaskOption constants.
     */
    private final EnumSet options;

    TaskType(String t, String d, LicenseFeature appFeature, IconKey i, EnumSet o) {
        type = t;
        description = d;
        this.appFeature = appFeature;
        icon = i;
        options = o;
    }

    /**
     * Returns null for a key no constant declares, including null. The lookup is case-sensitive:
     * fromType("csvImport") gives CSV_IMPORT, but "CSVImport" gives null.
     */
    public static TaskType fromType(String t) {
        return (TaskType)taskTypeMap.get(t);
    }

    public String getType() {
        return type;
    }

    @Override
    public IconKey getIcon() {
        return icon;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * EXPORTS_DATA gives true whether or not IMPORTS_DATA is present (RESCHEMA → true).
     * IMPORTS_DATA alone gives false (CSV_IMPORT → false). Neither option, as with DEFAULT, gives
     * true (DCS → true).
     */
    public boolean ignoreReadOnly() {
        if (options.contains(TaskOption.EXPORTS_DATA) && options.contains(TaskOption.IMPORTS_DATA))
            return true;
        if (options.contains(TaskOption.EXPORTS_DATA))
            return true;
        if (options.contains(TaskOption.IMPORTS_DATA))
            return false;
        return true;
    }

    /**
     * True only for RESCHEMA and DATA_MASKING, the two constants whose options include
     * IGNORES_ID_PROJECTED_OUT.
     */
    public boolean ignoreIdFieldProjectedOut() {
        return options.contains(TaskOption.IGNORES_ID_PROJECTED_OUT);
    }

    /**
     * FAILED_TO_LOAD, EXPORT, FOLDER and LOCALRESOURCESNODE have no feature and always pass. For
     * the other types, currentThreadOnly selects hasFeature, which takes only the feature, instead
     * of checkFeature, which also receives the main window's shell.
     */
    public boolean canBeUsedWithCurrentLicense(boolean currentThreadOnly) {
        if(this.appFeature == null)
            return true;
        if(currentThreadOnly){
            return LicenseChecker.hasFeature(this.appFeature);
        }

        return LicenseChecker.checkFeature(AppWindow.getShell(), this.appFeature);
    }

    public LicenseFeature getAppFeature() {
        return appFeature;
    }

}
