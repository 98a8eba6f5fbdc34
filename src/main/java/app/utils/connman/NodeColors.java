package app.utils.connman;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * The colours the user gave single nodes of a connection's tree, each kept under the node's path
 * below the connection, e.g. ("shop", "$Collections", "orders", "Indexes"). Only the colour set on
 * exactly that path is answered; a node without one takes the colour of a node above it, which
 * the caller looks up itself.
 */
public final class NodeColors {

	private final Map<List<String>, RGB> colors = new LinkedHashMap<>();

	/** The colour given to the node at path, or null. */
	public synchronized Color getColor(final String... path) {
		final RGB rgb = colors.get(Arrays.asList(path));
		return rgb == null ? null : new Color(rgb);
	}

	/** Gives the node at path a colour; null takes its colour away. */
	public synchronized void setColor(final Color color, final String... path) {
		if (color == null) {
			colors.remove(Arrays.asList(path));
		} else {
			colors.put(List.of(path), color.getRGB());
		}
	}

	synchronized void copyFrom(final NodeColors other) {
		colors.clear();
		colors.putAll(other.colors);
	}

	/** Each colour as {path: [...], rgb: [r, g, b]}, the form the connection store writes. */
	synchronized List<Document> toDocuments() {
		final List<Document> list = new ArrayList<>();
		colors.forEach((path, rgb) -> list.add(new Document("path", path).append("rgb", List.of(rgb.red, rgb.green, rgb.blue))));
		return list;
	}

	synchronized void readFrom(final List<Document> list) {
		colors.clear();
		for (Document d : list) {
			final List<Integer> rgb = d.getList("rgb", Integer.class);
			if (rgb != null && rgb.size() == 3) {
				colors.put(List.copyOf(d.getList("path", String.class)), new RGB(rgb.get(0), rgb.get(1), rgb.get(2)));
			}
		}
	}
}
