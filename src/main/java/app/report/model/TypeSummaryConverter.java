package app.report.model;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Writes id then the topValues map; reading goes by position and must follow the same order.
 */
public class TypeSummaryConverter implements Converter {

	@Override
	public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
		TypeSummary summary = (TypeSummary)object;
		writer.startNode("id");
		context.convertAnother(summary.id);
		writer.endNode();
		writer.startNode("topValues");
		context.convertAnother(summary.topValues);
		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		TypeSummary summary = new TypeSummary();
		reader.moveDown();
		summary.id = (java.lang.Integer)context.convertAnother(context, java.lang.Integer.class);
		reader.moveUp();
		reader.moveDown();
		// Read as the map type written, so the order of the values is kept.
		summary.topValues = (java.util.Map)context.convertAnother(context, java.util.LinkedHashMap.class);
		reader.moveUp();
		return summary;
	}

	@Override
	public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
		return type.equals(TypeSummary.class);
	}
}
