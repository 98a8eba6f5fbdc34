package app.report.model;

import java.util.List;
import java.util.Map;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Writes and reads Lookups as child nodes in a fixed order: id, valueCounts, bucketCounts,
 * attributeCounts, labels, buckets.
 */
public class LookupsConverter implements Converter {

	@Override
	public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
		Lookups lookups = (Lookups) object;
		writeNode(writer, context, "id", lookups.id);
		writeNode(writer, context, "valueCounts", lookups.valueCounts);
		writeNode(writer, context, "bucketCounts", lookups.bucketCounts);
		writeNode(writer, context, "attributeCounts", lookups.attributeCounts);
		writeNode(writer, context, "labels", lookups.labels);
		writeNode(writer, context, "buckets", lookups.buckets);
	}

	private static void writeNode(HierarchicalStreamWriter writer, MarshallingContext context, String name, Object value) {
		writer.startNode(name);
		context.convertAnother(value);
		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		Lookups lookups = new Lookups();
		lookups.id = (Integer) readNode(reader, context, Integer.class);
		lookups.valueCounts = (Map) readNode(reader, context, Map.class);
		lookups.bucketCounts = (Map) readNode(reader, context, Map.class);
		lookups.attributeCounts = (Map) readNode(reader, context, Map.class);
		lookups.labels = (Map) readNode(reader, context, Map.class);
		lookups.buckets = (List) readNode(reader, context, List.class);
		return lookups;
	}

	private static Object readNode(HierarchicalStreamReader reader, UnmarshallingContext context, Class<?> type) {
		reader.moveDown();
		Object value = context.convertAnother(null, type);
		reader.moveUp();
		return value;
	}

	@Override
	public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
		return type.equals(Lookups.class);
	}
}
