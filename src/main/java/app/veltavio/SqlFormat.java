package app.veltavio;

import java.util.Arrays;
import java.util.List;

/**
 * The SQL dialects the migrations read from and write to, one constant per dialect version whose
 * statements differ. The constant names are stored in saved migrations and shared resources, so
 * they must stay as they are.
 */
public enum SqlFormat {
	MYSQL("MySQL / MariaDB", Family.MYSQL),
	MYSQL_5_7("MySQL 5.7+", Family.MYSQL),
	MSSQL("Microsoft SQL Server", Family.MSSQL),
	MSSQL_2016("Microsoft SQL Server 2016+", Family.MSSQL),
	ORACLE("Oracle Database", Family.ORACLE),
	ORACLE_12C("Oracle Database 12c", Family.ORACLE),
	ORACLE_12_2C_PLUS("Oracle Database 12.2c+", Family.ORACLE),
	POSTGRE("PostgreSQL", Family.POSTGRES),
	POSTGRE_9_2("PostgreSQL 9.2+", Family.POSTGRES),
	SYBASE("SAP Sybase ASE", Family.SYBASE),
	DB2("IBM Db2", Family.DB2);

	private enum Family {
		MYSQL, MSSQL, ORACLE, POSTGRES, SYBASE, DB2
	}

	private final String displayName;
	private final Family family;

	SqlFormat(String displayName, Family family) {
		this.displayName = displayName;
		this.family = family;
	}

	public String getDisplayName() {
		return displayName;
	}

	public boolean isMySQL() {
		return family == Family.MYSQL;
	}

	public boolean isMSSQL() {
		return family == Family.MSSQL;
	}

	public boolean isOracle() {
		return family == Family.ORACLE;
	}

	public boolean isPostgres() {
		return family == Family.POSTGRES;
	}

	public boolean isSybase() {
		return family == Family.SYBASE;
	}

	public boolean isDB2() {
		return family == Family.DB2;
	}

	/**
	 * Whether DROP TABLE takes a CASCADE clause that also drops what depends on the table
	 * (PostgreSQL's CASCADE, Oracle's CASCADE CONSTRAINTS). MySQL parses CASCADE but ignores it.
	 */
	public boolean isCascadeDropTableExplicitlySupported() {
		return family == Family.POSTGRES || family == Family.ORACLE;
	}

	/** Whether a plain DROP TABLE already drops the foreign keys that refer to the table (Db2). */
	public boolean isCascadeDropTableImplicitlySupported() {
		return family == Family.DB2;
	}

	/** A new statement builder of this flavour (the one its dialect's sessions use). */
	public app.veltavio.builder.StatementBuilder createStatementBuilder() {
		return t3.veltavio.dialect.SqlDialect.forFormat(this).createStatementBuilder();
	}

	/** The dialects a migration can write a SQL script in. */
	public static List<SqlFormat> availableExportFormats() {
		return Arrays.asList(values());
	}

	/**
	 * The dialects offered as migration targets, in the order of the target combo; every dialect
	 * can be written to a server as well as to a script.
	 */
	public static List<SqlFormat> availableMigrationExportFormats() {
		return Arrays.asList(values());
	}

	/**
	 * The dialect of a stored name: the constant name (in any case) or the display name.
	 *
	 * @throws IllegalArgumentException for any other text
	 */
	public static SqlFormat fromString(String text) {
		for (SqlFormat format : values()) {
			if (format.name().equalsIgnoreCase(text) || format.displayName.equals(text)) {
				return format;
			}
		}
		throw new IllegalArgumentException("Unknown SQL dialect: " + text);
	}
}
