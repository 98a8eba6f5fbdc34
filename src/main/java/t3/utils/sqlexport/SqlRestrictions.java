/*
 * Builds MappingSettings for a target SQL format, filling in name-length limits and identifier
 * case storage from JDBC metadata when metadata is given.
 */
package t3.utils.sqlexport;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlFormat;
import t3.utils.sqlexport.schema.MappingSettings;

public class SqlRestrictions {

	public static MappingSettings createDefault(SqlFormat targetSqlFormat) {
		return create(targetSqlFormat, null);
	}

	public static MappingSettings create(SqlFormat targetSqlFormat, DatabaseMetaData dmd) {
		MappingSettings settings = new MappingSettings(targetSqlFormat);
		try {
			// With null metadata, as passed by createDefault, the settings keep the
			// MappingSettings defaults for the format.
			if (null != dmd) {
				// identifiers
				settings.setMaxTableNameLength(dmd.getMaxTableNameLength());
				settings.setMaxColumnNameLength(dmd.getMaxColumnNameLength());
				settings.setStoresLowerCaseIdentifiers(dmd.storesLowerCaseIdentifiers());
				settings.setStoresUpperCaseIdentifiers(dmd.storesUpperCaseIdentifiers());
			}

		} catch (SQLException e) {
			Logger.error(e, "Error reading SQL restrictions from database metadata.");
		}
		return settings;
	}
}
