/*
 * Abstract base for styled label providers of the export units panel; it keeps the panel both in
 * the base class and in its own field.
 */
package t3.eldanex.gui.sqlexport;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;

abstract class SqlLabelProvider extends ExportUnitColumnBase implements IStyledLabelProvider {
    final ExportUnitsPanel sqlTab;
    SqlLabelProvider(ExportUnitsPanel sqlTab) {
        super(sqlTab);
        this.sqlTab = sqlTab;
    }
}
