/*
 * Enumerates resource kinds, each with a type string, a creator function, an icon and a
 * description. The entries from FOLDER through SQL_QUERY have real creators. The SQL dialect
 * entries are named after SqlFormat values and have creators that return null, with no icon or
 * description. fromJsonString maps a stored type string to an entry, and UNKNOWN is the fallback.
 */
package app.sharing;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;

import t3.eldanex.gui.aggregation.store.PropertyFormat;
import t3.eldanex.gui.intellishell.BookmarkEntry;
import t3.eldanex.gui.recent.RecentFolder;
import t3.eldanex.gui.sqltab.SqlQueryEntry;
import app.veltavio.SqlFormat;
import t3.utils.gui.icons.IconKey;
import t3.utils.query.QueryFactory;

public enum ResourceType implements IconDescribed {

    /**
     * Each creator is a function of a Map and an AtomicBoolean that returns an item; the cast
     * gives the method reference that shape.
     */
    FOLDER("folder", (BiFunction<Map, AtomicBoolean, ConflictResolution>) RecentFolder::create, IconKey.OpenConnectionsTreeFolder, "queries folder"),
    AGGREGATION("aggregation", (BiFunction<Map, AtomicBoolean, ConflictResolution>) PropertyFormat::create, IconKey.AggregationQuery, "aggregation query"),
    QUERY("query", (BiFunction<Map, AtomicBoolean, ConflictResolution>) QueryFactory::create, IconKey.QueryBookmark, "query"),
    SCRIPT("script", (BiFunction<Map, AtomicBoolean, ConflictResolution>) BookmarkEntry::create, IconKey.IntelliShellTreeIcon, "IntelliShell script"),

    SQL_QUERY("sqlquery", (BiFunction<Map, AtomicBoolean, ConflictResolution>) SqlQueryEntry::create, IconKey.SQLQuery, "SQL query"),
    /**
     * Dialect entries exist so dialect names resolve to a type; their creators return null, and
     * their icon and description are null.
     */
    MYSQL(SqlFormat.MYSQL.name(), (s, b) -> null, null, null),
    MYSQL_5_7(SqlFormat.MYSQL_5_7.name(), (s, b) -> null, null, null),
    MSSQL(SqlFormat.MSSQL.name(), (s, b) -> null, null, null),
    MSSQL_2016(SqlFormat.MSSQL_2016.name(), (s, b) -> null, null, null),
    ORACLE(SqlFormat.ORACLE.name(), (s, b) -> null, null, null),
    ORACLE_12C(SqlFormat.ORACLE_12C.name(), (s, b) -> null, null, null),
    ORACLE_12_2C_PLUS(SqlFormat.ORACLE_12_2C_PLUS.name(), (s, b) -> null, null, null),
    POSTGRE(SqlFormat.POSTGRE.name(), (s, b) -> null, null, null),
    POSTGRE_9_2(SqlFormat.POSTGRE_9_2.name(), (s, b) -> null, null, null),
    SYBASE(SqlFormat.SYBASE.name(), (s, b) -> null, null, null),
    DB2(SqlFormat.DB2.name(), (s, b) -> null, null, null),

    // Unknown format
    UNKNOWN("unknown", (s, b) -> null, null, null);
    ;

    private final String specificType;
    private final String typeDescription;
    private final IconKey icon;
    private final BiFunction constructor;

    ResourceType(String specificType, BiFunction constructor, IconKey icon, String typeDescription) {
        this.specificType = specificType;
        this.constructor = constructor;
        this.icon = icon;
        this.typeDescription = typeDescription;
    }

    public String getSpecificTypeString() {
        return this.specificType;
    }

    @Override
    public IconKey getIcon() {
        return this.icon;
    }

    @Override
    public String getDescription() {
        return this.typeDescription;
    }

    /**
     * Returned as a raw BiFunction, so callers must supply the Map and AtomicBoolean arguments and
     * cast the result themselves.
     */
    public BiFunction getConstructor() {
        return this.constructor;
    }

    public static ResourceType fromJsonString(String typeString) {
        // The match is exact and case-sensitive, and the first entry in declaration order wins; a
        // null or unmatched string gives UNKNOWN.
        return Arrays.stream(ResourceType.values()).filter(t -> t.getSpecificTypeString().equals(typeString)).findFirst().orElse(UNKNOWN);
    }

}
