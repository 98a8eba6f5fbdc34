package app.report.model;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Writes and reads Metrics as child nodes in a fixed order: id, minimum, maximum, average, total,
 * count, samples. Subclasses append their own nodes after these.
 */
public class MetricsConverter implements Converter {

	@Override
	public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
		Metrics metrics = (Metrics) object;
		writeNode(writer, context, "id", metrics.id);
		writeNode(writer, context, "minimum", metrics.minimum);
		writeNode(writer, context, "maximum", metrics.maximum);
		writeNode(writer, context, "average", metrics.average);
		writeNode(writer, context, "total", metrics.total);
		writeNode(writer, context, "count", metrics.count);
		writeNode(writer, context, "samples", metrics.samples);
	}

	private static void writeNode(HierarchicalStreamWriter writer, MarshallingContext context, String name, Object value) {
		writer.startNode(name);
		// A missing (or empty) samples list is written as an empty node and read back as null.
		if (value != null) {
			context.convertAnother(value);
		}
		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		Metrics metrics = new Metrics();
		metrics.id = (Integer) readNode(reader, context, Integer.class);
		metrics.minimum = (Double) readNode(reader, context, Double.class);
		metrics.maximum = (Double) readNode(reader, context, Double.class);
		metrics.average = (Double) readNode(reader, context, Double.class);
		metrics.total = (Long) readNode(reader, context, Long.class);
		metrics.count = (Long) readNode(reader, context, Long.class);
		reader.moveDown();
		metrics.samples = reader.hasMoreChildren()
				? (java.util.List) context.convertAnother(metrics, java.util.List.class) : null;
		reader.moveUp();
		return metrics;
	}

	private static Object readNode(HierarchicalStreamReader reader, UnmarshallingContext context, Class<?> type) {
		reader.moveDown();
		Object value = context.convertAnother(null, type);
		reader.moveUp();
		return value;
	}

	@Override
	public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
		return type.equals(Metrics.class);
	}
}
