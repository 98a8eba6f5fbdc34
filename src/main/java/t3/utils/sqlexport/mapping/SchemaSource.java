package t3.utils.sqlexport.mapping;

import java.util.Map;

/**
 * Gives the previewed rows of the tables of a migration.
 */
public interface SchemaSource {

    Map<SqlTable, TableDetails> getDetails();
}
