package t3.utils.explain.diagram2;

import java.util.Objects;

/**
 * Immutable point of an arrow's path (text cells or pixels, as the diagram draws). equals and
 * hashCode both use x and y, so points work as keys in hash maps and sets.
 */
public class ArrowPoint {

	public final int	x;
	public final int	y;

	public ArrowPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		ArrowPoint that = (ArrowPoint)obj;
		return x == that.x && y == that.y;
	}

	@Override
	public int hashCode() {
		return Objects.hash(x, y);
	}
}
