package t3.utils.explain.diagram2;

import java.util.Objects;

/**
 * Immutable grid position. equals and hashCode both use column and row, so points work as keys in
 * hash maps and sets.
 */
public class ArrowPoint {
	public final int	column;
	public final int	row;

	public ArrowPoint(int column, int row) {
		this.column = column;
		this.row = row;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		ArrowPoint that = (ArrowPoint)obj;
		return column == that.column && row == that.row;
	}

	@Override
	public int hashCode() {
		return Objects.hash(column, row);
	}
}
