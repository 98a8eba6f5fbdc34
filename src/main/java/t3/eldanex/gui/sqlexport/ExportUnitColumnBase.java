/*
 * Base label provider for export unit columns that greys out units not included in the job.
 */
package t3.eldanex.gui.sqlexport;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.gui.ColorRegistry;
import t3.utils.sqlexport.MigrationUnit;

abstract class ExportUnitColumnBase extends ColumnLabelProvider
{
	/**
	 * Field owner.
	 */
	final ExportUnitsPanel owner;

	ExportUnitColumnBase(final ExportUnitsPanel owner)
	{
		super();
		this.owner = owner;
	}

	/**
	 * @see org.eclipse.jface.viewers.ColumnLabelProvider#getForeground(java.lang.Object)
	 */
	@Override
	public Color getForeground(final Object element)
	{
		final MigrationUnit unit = (MigrationUnit) element;
		if (!unit.isIncludedInJob())
		{
			// Excluded units are drawn in the table's own foreground colour, adjusted by
			// ColorRegistry.
			return ColorRegistry.adjust(this.owner.model.unitViewer.getTable().getForeground(), 100);
		}
		// Null makes JFace use the default colour for included units.
		return null;
	}
}
