/*
 * Lists the SQL statement kinds a StatementBatch can carry, each with the keyword text it displays
 * as.
 */
package t3.utils.sqlexport;

public enum SqlCommand {
	CREATE_TABLE("CREATE TABLE"), 
	ALTER_TABLE("ALTER TABLE"),
	DROP_TABLE("DROP TABLE"),
	INSERT_INTO("INSERT INTO");

	private final String displayName;

	private SqlCommand(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return this.displayName;
	}
}
