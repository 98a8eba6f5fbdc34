package dbtool.utils.export;

/**
 * The text forms documents are written in: the JSON notations of the JSON view, the JSON export
 * and import, and the BSON archive of mongodump. The constant's name is what the usage log and the
 * saved settings record, so names must stay as they are.
 */
public enum ExportFormat {
	/** mongo shell notation on one line per document: ObjectId("..."), ISODate("..."). */
	JSON_MONGO_SHELL("mongo shell"),
	/** mongo shell notation, one field per line. */
	JSON_MONGO_SHELL_MULTILINE("mongo shell, multi-line"),
	/** Plain JSON values without type wrappers, one line per document. */
	JSON_SIMPLE("simple JSON"),
	/** Plain JSON values, one field per line. */
	JSON_SIMPLE_MULTILINE("simple JSON, multi-line"),
	/** MongoDB Extended JSON in its canonical form ($oid, $date...). */
	JSON_STRICT("MongoDB Extended JSON (canonical)"),
	/** A mongodump archive of BSON documents. */
	BSON_ARCHIVE("BSON archive");

	/** The name shown to the user (e.g. in an export's summary). */
	public final String userFriendlyString;

	ExportFormat(String userFriendlyString) {
		this.userFriendlyString = userFriendlyString;
	}
}
