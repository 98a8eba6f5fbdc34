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
        // The unit list option decides whether units are listed by SQL name or by display name;
        // null names show as empty text.
        if (owner.unitList.options.isUseSqlName()) {
            return Strings.nullToEmpty(unit.getSqlName());
        } else {
            // Display the object name.
            return Strings.nullToEmpty(unit.getDisplayName());
        }
    }
}
