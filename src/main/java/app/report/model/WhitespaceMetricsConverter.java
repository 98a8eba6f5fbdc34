/*
 * Adds a single numWhiteSpace node after the nodes MetricsConverter writes for the Metrics part.
 * On reading, the parent's result is treated as Metrics and copyTo moves its values into a new
 * WhitespaceMetrics. The last child is then read as a Long.
 */
package app.report.model;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class WhitespaceMetricsConverter extends MetricsConverter {

	@Override
	public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
		super.marshal(object, writer, context);
		WhitespaceMetrics whitespaceMetrics = (WhitespaceMetrics)object;
		writer.startNode("numWhiteSpace");
		context.convertAnother(whitespaceMetrics.numWhiteSpace);
		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		Metrics metrics = (Metrics)super.unmarshal(reader, context);
		WhitespaceMetrics whitespaceMetrics = new WhitespaceMetrics();
		// copyTo carries every Metrics field, id included, and shares the samples list.
		metrics.copyTo(whitespaceMetrics);
		reader.moveDown();
		whitespaceMetrics.numWhiteSpace = (java.lang.Long)context.convertAnother(context, java.lang.Long.class);
		reader.moveUp();
		return whitespaceMetrics;
	}

	@Override
	public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
		return type.equals(WhitespaceMetrics.class);
	}
	
}
