package dbtool.utils.export;

/**
 * The two forms a mongodump export is written in; the constant's name is saved with the unit.
 */
public enum DumpFormat {
    /** A folder with a .bson and a .metadata.json file per collection (mongodump --out). */
    BSON_FOLDER("BSON folder"),
    /** One archive file holding all collections (mongodump --archive). */
    BSON_ARCHIVE("BSON archive");

    /** The name shown to the user. */
    public final String userFriendlyString;

    DumpFormat(String userFriendlyString) {
        this.userFriendlyString = userFriendlyString;
    }
}
