package t3.utils.sqlexport.mapping;

import java.util.ArrayList;
import java.util.List;

import t3.utils.sqlexport.model.DataRow;

/**
 * The previewed rows of one table.
 */
public class TableDetails {

    private final List<DataRow> rows = new ArrayList<>();

    public List<DataRow> getRows() {
        return rows;
    }
}
