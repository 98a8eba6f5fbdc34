/*
 * Renders one ColumnRef's cell for each DataRow of a table: text from the cell value, foreground
 * from the column's flags and background from whether the owner has that column selected.
 */
package t3.eldanex.gui.sqlexport;

import org.apache.commons.codec.binary.Hex;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.veltavio.tosql.SqlValue;
import t3.utils.sqlexport.model.Cell;
import t3.utils.sqlexport.model.ColumnRef;
import t3.utils.sqlexport.model.DataRow;

class CellLabelProvider extends ColumnLabelProvider
{
	private final ColumnRef column;

	private final Color errorColor;

	private final Color nullColor;

	private final Color currentColor;

	/**
	 * Field owner.
	 */
	final UnitDetailPanel owner;

	public CellLabelProvider(final UnitDetailPanel owner, final ColumnRef column, final Color errorColor,
		final Color nullColor, final Color currentColor)
	{
		super();
		this.owner = owner;
		this.column = column;
		this.errorColor = errorColor;
		this.nullColor = nullColor;
		this.currentColor = currentColor;
	}

	/**
	 * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(final Object element)
	{
		if (element instanceof DataRow)
		{
			final DataRow row = (DataRow) element;
			// Cells are looked up by this provider's column.
			final Cell cell = (Cell) row.getCells().get(this.column);
			String result = "(null)";
			// A missing cell and a cell holding no value both display "(null)".
			if ((cell == null) || (cell.getValue() == null))
			{
				return result;
			}

			final SqlValue value = cell.getValue();
			// Byte arrays of up to 64 bytes show as lowercase hex, so 64 bytes become 128
			// characters; longer arrays show only their size, e.g. "(100 bytes)".
			if (value.getValue() instanceof byte[])
			{
				final byte[] buf = (byte[]) value.getValue();
				if (buf.length <= 64)
				{
					result = new String(Hex.encodeHex((byte[]) value.getValue(), true));
				}
				else
				{
					result = "(" + buf.length + " bytes)";
				}
				return result;
			}

			return cell.toString();
		}
		// Elements that are not DataRow use the default label text.
		return super.getText(element);
	}

	/**
	 * @see org.eclipse.jface.viewers.ColumnLabelProvider#getForeground(java.lang.Object)
	 */
	@Override
	public Color getForeground(final Object element)
	{
		// Colour depends on the column, not the row, so the whole column is tinted; an invalid
		// column takes precedence over a null-valued one.
		if (this.column.isInvalid())
		{
			return this.errorColor;
		}
		if (this.column.isNullValue())
		{
			return this.nullColor;
		}
		return super.getForeground(element);
	}

	/**
	 * @see org.eclipse.jface.viewers.ColumnLabelProvider#getBackground(java.lang.Object)
	 */
	@Override
	public Color getBackground(final Object element)
	{
		// Compared by identity with the owner's selectedColumn, so every cell in the selected
		// column gets the highlight colour.
		if (this.owner.selectedColumn == this.column)
		{
			return this.currentColor;
		}
		return super.getBackground(element);
	}
}
