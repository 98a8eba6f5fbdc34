package t3.utils.sqlexport.mapping;

import t3.utils.sqlexport.model.ColumnRef;

/**
 * How a table's preview is shown: the column to mark (null for none).
 */
public class DetailOptions {

    private final ColumnRef column;

    public DetailOptions(ColumnRef column) {
        this.column = column;
    }

    public ColumnRef getColumn() {
        return column;
    }
}
