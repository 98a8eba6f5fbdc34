package t3.eldanex.gui.sqlexport;

import com.google.common.base.Strings;

import t3.utils.sqlexport.MigrationUnit;

/**
 * The standard label provider.
 */
class ExportUnitLabelProvider extends ExportUnitColumnBase {

    /** The owner. */
    final ExportUnitsPanel owner;

    /** The column. */
    final ExportUnitColumn column;

    ExportUnitLabelProvider(ExportUnitsPanel owner, ExportUnitColumn column) {
        super(owner);
        this.owner = owner;
        this.column = column;
    }

    /** {@inheritDoc} */
    @Override
    public String getText(Object element) {
        MigrationUnit unit = (MigrationUnit) element;
        // The target database for a server export, the target file otherwise; null names show as
        // empty text.
        return Strings.nullToEmpty(unit.getExportTarget());
    }
}
