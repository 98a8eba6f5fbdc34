package t3.utils.sqlexport.mapping;

import java.util.List;

/**
 * Gives the tables of a migration, in schema order.
 */
public interface TableSource {

    List<SqlTable> getTables();
}
